/*
 * Sends one user's id plus four filter values (province, downtown, district, nature) as a POST to
 * requrl, then relays the server's reply, unparsed, to a Handler. The constructor only stores the
 * values. Nothing goes out until sendReq builds five query parameters and calls HttpUtil, which
 * later calls getIOAuthCallBack to post the string tagged
 * MyJoinedActivity.CMD_QRY_USER_JOINED_HUODONG.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.MyJoinedActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * 根据条件获取我参加的所有活动
 * 
 * */

public class QryJoinedHuodongRequest implements IOAuthCallBack {

	private Handler mHandler;
	private String uid, act_province, act_downtown, act_district, act_nature;
	private String requrl = "user/userInjoinAllActives.do";

	public QryJoinedHuodongRequest(String uid, String act_province,
			String act_downtown, String act_district, String act_nature,
			Handler handler) {
		this.uid = uid;
		this.act_province = act_province;
		this.act_downtown = act_downtown;
		this.act_district = act_district;
		this.act_nature = act_nature;
		this.mHandler = handler;
	}

	public void sendReq(Context context) {

		RequestParams params = new RequestParams();
		// Each filter is sent under the same key as its field name. Only uid is renamed, going out
		// as user_id. No value is checked for null or empty before sending.
		params.addQueryStringParameter("user_id", uid);
		params.addQueryStringParameter("act_province", act_province);
		params.addQueryStringParameter("act_downtown", act_downtown);
		params.addQueryStringParameter("act_district", act_district);
		params.addQueryStringParameter("act_nature", act_nature);
		HttpUtil.sendRequest(context, HttpMethod.POST, requrl, params, this);

	}

	@Override
	public void getIOAuthCallBack(String result) {

		Message msg = new Message();
		msg.obj = result;
		msg.what = MyJoinedActivity.CMD_QRY_USER_JOINED_HUODONG;
		mHandler.sendMessage(msg);

	}

}
