/*
 * Sends a POST with no parameters to requrl and hands the server's reply, unparsed, to the Handler
 * given at construction. The caller calls sendReq, and HttpUtil later calls getIOAuthCallBack,
 * which posts the string as msg.obj.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.fragment.FragmentBelieve;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 获取热门活动
 * 
 * */

public class QryHotHuodongRequest implements IOAuthCallBack {

	private String requrl = "active/findHotActives.do";
	private Handler mHandler;

	public QryHotHuodongRequest(Handler mHandler) {
		super();
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = FragmentBelieve.CMD_QRY_HOT_HUODONG;
		// sendMessage only queues the message, so the reply is read later on the Handler's own
		// thread, where the receiver tells it apart from other replies by what.
		mHandler.sendMessage(msg);
	}

}
