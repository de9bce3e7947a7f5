/*
 * Opens the login screen by starting LoginActivity with an explicit intent from the given context.
 */
package com.dorvolin.believe.util;

import android.content.Context;
import android.content.Intent;

import com.dorvolin.believe.activity.user.LoginActivity;

public class UserLoginUtil {

	/** 打开登录界面 */
	public static void login(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
