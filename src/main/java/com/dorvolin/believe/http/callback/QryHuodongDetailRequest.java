/*
 * Asks the server for one record's details by POSTing a user id and an act id, then forwards the
 * reply string, unparsed, to the Handler given at construction. sendReq starts the request, and
 * HttpUtil calls getIOAuthCallBack with the result, which posts it tagged
 * HuoDongDetailActivity.CMD_GET_HUODONG_DETAIL.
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
 * 
 * 获取活动详情
 */

public class QryHuodongDetailRequest implements IOAuthCallBack {

	private String requrl = "active/Active_Details.do";
	private String uid, aid;
	private Handler mHandler;

	public QryHuodongDetailRequest(String uid, String aid, Handler mHandler) {
		super();
		this.uid = uid;
		this.aid = aid;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		// The request carries these values under the keys user_id and act_id, not under the field
		// names uid and aid. Both values are passed unchecked.
		params.addQueryStringParameter("user_id", uid);
		params.addQueryStringParameter("act_id", aid);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = HuoDongDetailActivity.CMD_GET_HUODONG_DETAIL;
		mHandler.sendMessage(msg);

	}

}
