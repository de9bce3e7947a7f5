/*
 * Bundles one Circle, a list of User records and an isJoin flag with the inherited error fields.
 */
package com.dorvolin.believe.http.rspdata;

import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;

import java.util.List;

public class RspCircleDetail extends RspBase {
	public Circle circle;
	public List<User> users;
	// 判断是否是本圈加入者
	public boolean isJoin;
}
