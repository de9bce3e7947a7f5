/*
 * Asks the server to add a user to a circle with a POST carrying user_id and circle_id. The reply,
 * or "FF" on failure, goes to the handler as a Message tagged
 * CircleDetailActivity.CMD_JOIN_CIRCLE.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.circle.CircleDetailActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 加入圈子接口
 */

public class JoinCircleRequest implements IOAuthCallBack {

	private String user_id;
	private String circle_id;
	private Handler mHandler;
	private String requrl = "user/userAddCiecle.do";

	public JoinCircleRequest(String user_id, String circle_id, Handler mHandler) {
		this.user_id = user_id;
		this.circle_id = circle_id;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("circle_id", circle_id);
		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params,
				this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		// QryCircleDetailRequest tags its replies with CMD_GET_CIRCLE_DETAIL, so a handler serving
		// both requests tells the replies apart by what.
		Message msg = new Message();
		msg.obj = result;
		msg.what = CircleDetailActivity.CMD_JOIN_CIRCLE;
		mHandler.sendMessage(msg);
	}

}
