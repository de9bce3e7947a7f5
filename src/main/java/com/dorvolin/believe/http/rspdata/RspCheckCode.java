/*
 * Adds an int exist field to the inherited error code and message.
 */
package com.dorvolin.believe.http.rspdata;

public class RspCheckCode extends RspBase {
	public int exist;
}
