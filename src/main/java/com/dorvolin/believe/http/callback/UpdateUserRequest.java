/*
 * Sends a User's profile fields to the server and, when a local image path is given, uploads that
 * file in the same request. The reply string goes to the given Handler tagged
 * PerfectUserInfoActivity.CMD_UPDATE_USER. sendReq picks the endpoint by whether imgUrl is null:
 * requrl1 through HttpUtil.uploadFile with the file attached, or requrl2 through a plain POST.
 * Both paths use this object as the callback, so the Handler gets the same tag either way.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.user.PerfectUserInfoActivity;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/**
 * 
 * 更新用户资料，可同时更换头像
 */

public class UpdateUserRequest implements IOAuthCallBack {

	private String requrl1 = "user/updateUserMessageAndHeadImage.do";
	private String requrl2 = "user/updateUserMessage.do";
	private Handler mHandler;
	private User user;
	private String imgUrl;

	public UpdateUserRequest(User user, String imgUrl,
			Handler mHandler) {
		this.user = user;
		this.imgUrl = imgUrl;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		// user must be non-null. Its six fields are read here and sent as query parameters in both
		// branches.
		params.addQueryStringParameter("user_id", user.user_id);
		params.addQueryStringParameter("email", user.email);
		params.addQueryStringParameter("user_name", user.user_name);
		params.addQueryStringParameter("nick_name", user.nick_name);
		params.addQueryStringParameter("sex", user.sex);
		params.addQueryStringParameter("address", user.address);
		System.out.println("user_id :" + user.user_id);

		// Only null selects the plain update. An empty path still takes the upload branch, with a
		// File built from it.
		if (imgUrl != null) {
			params.addBodyParameter("file", new File(imgUrl));
			HttpUtil.uploadFile(requrl1, params, imgUrl, this);
		} else {

			HttpUtil.sendRequest(context, HttpMethod.POST, requrl2, params,
					this);
		}

	}

	@Override
	public void getIOAuthCallBack(String result) {
		Message msg = new Message();
		msg.obj = result;
		msg.what = PerfectUserInfoActivity.CMD_UPDATE_USER;
		mHandler.sendMessage(msg);
	}

}
