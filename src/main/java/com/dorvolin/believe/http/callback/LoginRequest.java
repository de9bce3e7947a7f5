/*
 * Logs in with a phone number and password by POST, then passes the reply string, or "FF" on
 * failure, to the handler as a Message tagged LoginActivity.CMD_LOGIN.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * @Description: 登录 接口
 */
public class LoginRequest implements IOAuthCallBack {

	private String phone;
	private String password;
	private Handler mHandler;
	private String requrl = "user/userLogin.do";

	public LoginRequest(String phone, String password, Handler mHandler) {
		this.phone = phone;
		this.password = password;
		this.mHandler = mHandler;

	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		// The server expects the password under the key pass.
		params.addQueryStringParameter("pass", password);

		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params,this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		// The handler gets the raw reply and must parse it itself; this class reads nothing from
		// it.
		Message msg = new Message();
		msg.obj = result;
		msg.what = LoginActivity.CMD_LOGIN;
		mHandler.sendMessage(msg);
	}

}
