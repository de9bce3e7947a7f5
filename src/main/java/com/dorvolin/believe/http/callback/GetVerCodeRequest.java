/*
 * Requests an SMS verification code for a phone number by POST, and forwards the reply string, or
 * "FF" on failure, to the handler.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获得验证码接口
 */

public class GetVerCodeRequest implements IOAuthCallBack {

	private String phone;
	private String password;
	private Handler mHandler;
	private String requrl = "vercode/getSmsCode.do";

	public GetVerCodeRequest(String phone, Handler mHandler) {
		this.phone = phone;
		this.mHandler = mHandler;

	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);

		HttpUtil
				.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {

		Message msg = new Message();
		msg.obj = result;
		// This is a literal code, not an activity constant, so the receiving handler must switch
		// on 0x1001 to catch this reply.
		msg.what = 0x1001;
		mHandler.sendMessage(msg);
	}

}
