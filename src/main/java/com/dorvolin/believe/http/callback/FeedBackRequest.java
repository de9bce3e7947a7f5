/*
 * Sends a feedback entry of phone, email and content as a POST through HttpUtil.sendRequest. The
 * server reply, or "FF" on failure, goes to the caller's handler as a Message tagged
 * FeedBackActivity.CMD_FEED_BACK.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.menu.FeedBackActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 意见反馈接口
 */

public class FeedBackRequest implements IOAuthCallBack {

	private String phone;
	private String email;
	private String content;
	private Handler mHandler;
	private String requrl = "user/feedBack.do";

	public FeedBackRequest(String phone, String email, String content,
			Handler mHandler) {
		this.phone = phone;
		this.email = email;
		this.content = content;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("email", email);
		params.addQueryStringParameter("content", content);

		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		// Handler.sendMessage queues the Message on the handler's own thread, so the activity can
		// update views from it.
		Message msg = new Message();
		msg.obj = result;
		msg.what = FeedBackActivity.CMD_FEED_BACK;
		mHandler.sendMessage(msg);
	}
}
