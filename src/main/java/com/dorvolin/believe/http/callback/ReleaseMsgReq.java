/*
 * Sends a message text for an act, along with the poster's id, name and head image, as a POST to
 * requrl. It then forwards the reply string to a Handler. Its tag,
 * HuoDongDetailActivity.CMD_RELEASE_MSG, comes from the same class as the details request's tag,
 * so a Handler that receives both replies tells them apart by what. Nothing is sent until sendReq
 * is called.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 发表一般留言接口
 * 
 * */

public class ReleaseMsgReq implements IOAuthCallBack {

	private Handler mHandler;
	private String act_id, user_id, user_name, head_image, act_message;
	private String requrl = "active/Act_message.do";

	public ReleaseMsgReq(String act_id, String user_id, String user_name,
			String head_image, String act_message, Handler handler) {

		// The constructor takes its arguments in the order act_id, user_id, user_name, head_image,
		// act_message. All five are Strings, so a swapped argument still compiles and simply sends
		// the wrong value under a key.
		this.act_id = act_id;
		this.user_id = user_id;
		this.user_name = user_name;
		this.head_image = head_image;
		this.act_message = act_message;
		this.mHandler = handler;

	}

	public void sendReq(Context context) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("act_id", act_id);
		params.addQueryStringParameter("user_id", user_id);
		params.addQueryStringParameter("act_message", act_message);
		params.addQueryStringParameter("user_name", user_name);
		params.addQueryStringParameter("head_image", head_image);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);

	}

	@Override
	public void getIOAuthCallBack(String result) {

		Message msg = new Message();
		msg.obj = result;
		msg.what = HuoDongDetailActivity.CMD_RELEASE_MSG;
		mHandler.sendMessage(msg);

	}

}
