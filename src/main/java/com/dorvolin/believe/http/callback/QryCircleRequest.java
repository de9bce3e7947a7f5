/*
 * Posts a request with no parameters to the circle-list endpoint through HttpUtil, passing itself
 * as the callback. It forwards the raw reply string to the given Handler in a Message whose what
 * is FragmentBelieveQuanzi.CMD_QRY_CIRCLE_LIST.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.fragment.FragmentBelieveQuanzi;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 获取所有圈子
 * 
 * */

public class QryCircleRequest implements IOAuthCallBack {

	private Handler mHandler;
	private String requrl = "circle/findAllCircles.do";

	public QryCircleRequest(Handler handler) {
		mHandler = handler;
	}

	public void sendReq(Context context) {

		RequestParams params = new RequestParams();
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {

		// The unparsed reply goes in obj; the receiving handler does any parsing.
		Message msg = new Message();
		msg.obj = result;
		msg.what = FragmentBelieveQuanzi.CMD_QRY_CIRCLE_LIST;
		mHandler.sendMessage(msg);

	}

}
