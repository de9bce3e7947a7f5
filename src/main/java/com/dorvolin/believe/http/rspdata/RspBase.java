/*
 * Carries err_code and err_msg as Strings, which each class here that extends it inherits.
 */
package com.dorvolin.believe.http.rspdata;

public class RspBase {
	public String err_code;
	public String err_msg;
}
