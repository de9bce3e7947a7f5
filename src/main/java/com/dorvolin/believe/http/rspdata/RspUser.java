/*
 * Carries a single User alongside the inherited err_code and err_msg.
 */
package com.dorvolin.believe.http.rspdata;

import com.dorvolin.believe.entity.User;

public class RspUser extends RspBase {
	public User user;
}
