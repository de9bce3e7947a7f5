/*
 * Holds one message as Strings: the text, its time, act_id, and the sender's user_name, user_id
 * and head_img_url.
 */
package com.dorvolin.believe.http.rspdata;

public class Message {
	public String head_img_url;
	public String act_id;
	public String mess_time;
	public String user_name;
	public String user_id;
	public String message;
}
