/*
 * Sends a phone number and a new password to requrl and relays the reply string to the given
 * Handler tagged SetPswActivity.CMD_SET_NEW_PSW. The flow is to construct the object, call
 * sendReq, then receive the result through getIOAuthCallBack.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.SetPswActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 设置密码或重置密码
 * 
 * */

public class SetPswRequest implements IOAuthCallBack {

	private String requrl = "user/setPsw.do";
	private String phone, password;
	private Handler mHandler;

	public SetPswRequest(String phone, String password, Handler mHandler) {
		super();
		this.phone = phone;
		this.password = password;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("password", password);
		// This request uses PUT, while every other request shown here uses POST. The method passed
		// here must match what the endpoint accepts.
		HttpUtil.sendRequest(context, HttpMethod.PUT, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = SetPswActivity.CMD_SET_NEW_PSW;
		mHandler.sendMessage(msg);
	}

}
