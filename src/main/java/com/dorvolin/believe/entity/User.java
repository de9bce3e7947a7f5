/*
 * Serializable user record; JoinHuodongRequest reads its fields, and PerfectUserInfoRequest sends
 * it as JSON through Gson.
 */
package com.dorvolin.believe.entity;

import java.io.Serializable;

public class User implements Serializable {

	public String user_id;
	public String user_name;
	public String nick_name;
	public int priv_flag;
	public String password;
	public String email;
	public String mobile_no;
	public String head_img_url;
	public int is_admin;
	public String sex;
	public String address;
	public String register_time;
}
