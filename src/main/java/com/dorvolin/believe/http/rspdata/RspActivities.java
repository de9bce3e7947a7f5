/*
 * Wraps a list of RspHuodong records with the inherited err_code and err_msg.
 */
package com.dorvolin.believe.http.rspdata;

import java.util.List;

public class RspActivities extends RspBase {
	public List<RspHuodong> actives;
}
