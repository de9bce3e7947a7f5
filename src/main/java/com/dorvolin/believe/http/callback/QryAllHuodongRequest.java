/*
 * Queries activities filtered by locate, act_province, act_downtown, act_district and act_nature.
 * Each filter becomes a POST parameter, and the reply, or "FF" on failure, reaches the handler as
 * a Message with what set to 1.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 查询活动接口
 */
public class QryAllHuodongRequest implements IOAuthCallBack {

	private String locate;
	private String act_province;
	private String act_downtown;
	private String act_district;
	private String act_nature;

	private Handler mHandler;
	private String requrl = "active/findAllActives.do";

	public QryAllHuodongRequest(String locate, String act_province,
			String act_downtown, String act_district, String act_nature, Handler mHandler) {

		this.locate = locate;
		this.act_province = act_province;
		this.act_downtown = act_downtown;
		this.act_district = act_district;
		this.act_nature = act_nature;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
	 
		RequestParams params = new RequestParams();
		// These parameter names are lower-case, unlike the Act_ names that CreateActivityRequest
		// sends.
		params.addQueryStringParameter("locate", locate);
		params.addQueryStringParameter("act_province", act_province);
		params.addQueryStringParameter("act_downtown", act_downtown);
		params.addQueryStringParameter("act_district", act_district);
		params.addQueryStringParameter("act_nature", act_nature);

		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params,this);
	}

	@Override
	public void getIOAuthCallBack(String result) {

		Message msg = new Message();
		msg.obj = result;
		// A literal 1, which the receiving handler must match.
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

}
