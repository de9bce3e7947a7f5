/*
 * Joins a user to an activity. sendReq sends the activity id plus the user's id, address, name,
 * sex and phone as POST parameters. The reply, or "FF" on failure, reaches the handler as a
 * Message tagged HuoDongDetailActivity.CMD_JOIN_HUODONG.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 加入活动接口
 */

public class JoinHuodongRequest implements IOAuthCallBack {

	private User user;
	private String act_id;
	private Handler mHandler;
	private String requrl = "user/userAddActive.do";

	public JoinHuodongRequest(String act_id, User user, Handler mHandler) {
		this.act_id = act_id;
		this.user = user;
		this.mHandler = mHandler;

	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		// user must be non-null; its fields are read here, so a null user throws
		// NullPointerException before any request is sent.
		params.addQueryStringParameter("user_id", user.user_id);
		params.addQueryStringParameter("act_id", act_id);
		params.addQueryStringParameter("ParticipatorAddess", user.address);
		// The participator name comes from user_name, not nick_name.
		params.addQueryStringParameter("ParticipatorName", user.user_name);
		params.addQueryStringParameter("ParticipatorSex", user.sex);
		params.addQueryStringParameter("ParticipatorTele", user.mobile_no);
		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.POST, requrl, params,
				this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = HuoDongDetailActivity.CMD_JOIN_HUODONG;
		mHandler.sendMessage(msg);
	}

}
