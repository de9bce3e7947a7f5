/*
 * Carries a single Message alongside the inherited err_code and err_msg.
 */
package com.dorvolin.believe.http.rspdata;

public class RspMessage extends RspBase{
	public Message message;
}
