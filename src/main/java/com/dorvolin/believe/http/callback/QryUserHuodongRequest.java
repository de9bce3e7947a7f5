/*
 * Sends one user's id, four filters and a time value as a POST to requrl, then relays the reply
 * string, unparsed, to a Handler. It matches the joined-list request but adds the time parameter
 * and tags its message MyReleaseActivity.CMD_QRY_USER_HUODONG_LIST. The constructor only stores
 * values. sendReq builds six query parameters and calls HttpUtil, which later calls
 * getIOAuthCallBack.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.MyReleaseActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 获取我创建的所有活动
 * 
 * */

public class QryUserHuodongRequest implements IOAuthCallBack {

	private Handler mHandler;
	private String uid, act_province, act_downtown, act_district, act_nature,
			time;
	private String requrl = "user/userCreatedAllActives.do";

	public QryUserHuodongRequest(String uid, String act_province,
			String act_downtown, String act_district, String act_nature,
			String time, Handler handler) {
		this.uid = uid;
		this.act_province = act_province;
		this.act_downtown = act_downtown;
		this.act_district = act_district;
		this.act_nature = act_nature;
		this.time = time;
		this.mHandler = handler;
	}

	public void sendReq(Context context) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", uid);
		params.addQueryStringParameter("act_province", act_province);
		params.addQueryStringParameter("act_downtown", act_downtown);
		params.addQueryStringParameter("act_district", act_district);
		params.addQueryStringParameter("act_nature", act_nature);
		// time is the one parameter beyond the joined-list query. Its text is passed through
		// exactly as the caller gave it.
		params.addQueryStringParameter("time", time);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);

	}

	@Override
	public void getIOAuthCallBack(String result) {

		Message msg = new Message();
		msg.obj = result;
		msg.what = MyReleaseActivity.CMD_QRY_USER_HUODONG_LIST;
		mHandler.sendMessage(msg);

	}

}
