/*
 * Fetches ad data with a parameterless POST to active/findOff_Active.do, and forwards the reply,
 * or "FF" on failure, to the handler.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获得广告接口
 */

public class QryAdsRequest implements IOAuthCallBack {

	private Handler mHandler;
	private String requrl = "active/findOff_Active.do";

	public QryAdsRequest(Handler mHandler) {
		this.mHandler = mHandler;

	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params,this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		// A literal code; the receiving handler must switch on 4098 to pick this reply out.
		msg.what = 4098;
		mHandler.sendMessage(msg);
	}

}
