/*
 * Holds one participator's name, address, tele, join time, user_id and act_id, all as Strings.
 */
package com.dorvolin.believe.http.rspdata;

public class ParticipatorInfo {
	public String act_id;
	public String participatorName;
	public String join_Time;
	public String participatorAddress;
	public String user_id;
	public String participatorTele;
}
