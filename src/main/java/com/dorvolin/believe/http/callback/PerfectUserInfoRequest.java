/*
 * Updates a user's profile. sendReq serializes the User to JSON with Gson and sends it as the
 * request body with PUT, to user/activity/ followed by no. The reply, or "FF" on failure, goes to
 * the handler.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.util.GsonUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 完善用户信息接口
 */

public class PerfectUserInfoRequest implements IOAuthCallBack {

	private User user;
	private String no;
	private Handler mHandler;

	private String requrl = "user/activity/";

	public PerfectUserInfoRequest(String no, User user, Handler mHandler) {
		this.no = no;
		this.user = user;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		String jsonObj = GsonUtil.getGson().toJson(user);
		System.out.println(jsonObj);
		try {
			params.setContentType("application/json");
			// If building the entity throws, the error is only printed, and the request is still
			// sent without the JSON body.
			params.setBodyEntity(new StringEntity(jsonObj, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtil.sendRequest(context, HttpRequest.HttpMethod.PUT, requrl + no, params, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {

		// what is never set, so the handler sees the Message default of 0.
		Message msg = new Message();
		msg.obj = result;
		mHandler.sendMessage(msg);

	}

}
