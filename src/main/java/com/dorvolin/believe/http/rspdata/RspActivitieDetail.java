/*
 * Combines one RspHuodong, its list of Message records and an isJoin flag with the inherited error
 * fields.
 */
package com.dorvolin.believe.http.rspdata;

import java.util.List;

public class RspActivitieDetail extends RspBase {
	public RspHuodong active;
	public List<Message> message;
	public boolean isJoin;
}
