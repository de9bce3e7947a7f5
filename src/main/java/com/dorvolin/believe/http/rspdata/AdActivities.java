/*
 * Same shape as RspActivities: a list of RspHuodong records plus the inherited error fields.
 */
package com.dorvolin.believe.http.rspdata;

import java.util.List;

public class AdActivities extends RspBase {
	public List<RspHuodong> actives;
}
