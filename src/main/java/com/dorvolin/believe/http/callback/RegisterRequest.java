/*
 * Posts a phone number, code and password to requrl and returns the server's reply, unparsed, to
 * the given Handler as a message tagged RegisterActivity.CMD_REGISTER_USER. The caller constructs
 * it with the three values and a Handler, then calls sendReq. The reply comes back through
 * getIOAuthCallBack.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.RegisterActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 
 * 注册
 */

public class RegisterRequest implements IOAuthCallBack {

	private String requrl = "user/userRegister.do";
	private String phone, code, password;
	private Handler mHandler;

	public RegisterRequest(String phone, String code, String password,
			Handler mHandler) {
		super();
		this.phone = phone;
		this.code = code;
		this.password = password;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", code);
		// The keys differ from the field names: phone goes out as tele and password as pass. The
		// keys here, not the field names, are what the request carries.
		params.addQueryStringParameter("tele", phone);
		params.addQueryStringParameter("pass", password);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = RegisterActivity.CMD_REGISTER_USER;
		mHandler.sendMessage(msg);
	}

}
