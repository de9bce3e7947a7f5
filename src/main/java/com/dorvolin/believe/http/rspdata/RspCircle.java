/*
 * Wraps a list of Circle entities with the inherited err_code and err_msg.
 */
package com.dorvolin.believe.http.rspdata;

import com.dorvolin.believe.entity.Circle;

import java.util.List;

public class RspCircle extends RspBase {
	public List<Circle> circles;
}
