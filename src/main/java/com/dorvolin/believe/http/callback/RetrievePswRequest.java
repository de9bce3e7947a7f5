/*
 * Posts a phone number and code to requrl and passes the server's reply, unparsed, to the given
 * Handler tagged ForgotPswActivity.CMD_RETRIEVE_PSW. The caller constructs it with both values and
 * a Handler, then calls sendReq. HttpUtil calls back through getIOAuthCallBack.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.ForgotPswActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 校验手机验证码
 * 
 * */

public class RetrievePswRequest implements IOAuthCallBack {

	private String requrl = "user/checkCode.do";
	private String phone, code;
	private Handler mHandler;

	public RetrievePswRequest(String phone, String code, Handler mHandler) {
		super();
		this.phone = phone;
		this.code = code;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		// This request sends the number under the key phone. The registration request sends it
		// under tele.
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("code", code);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = ForgotPswActivity.CMD_RETRIEVE_PSW;
		mHandler.sendMessage(msg);
	}

}
