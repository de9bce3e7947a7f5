/*
 * Creates a circle. sendReq puts the Circle's fields and user_id into query parameters, attaches
 * the image at imgUrl as the "file" part, and posts through HttpUtil.uploadFile. The reply string,
 * or "FF" on failure, is forwarded to the handler as a Message tagged CMD_CREATE_NEW_CIRCLE.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.circle.CreateCircleActivity;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 创建圈子接口
 */

public class CreateCircleRequest implements IOAuthCallBack {

	private Circle circle;
	private String uid;
	private String imgUrl;
	private Handler mHandler;
	private String requrl = "circle/createCircleAndImage.do";

	public CreateCircleRequest(String uid, Circle circle, String imgUrl, Handler mHandler) {
		this.uid = uid;
		this.circle = circle;
		this.imgUrl = imgUrl;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("circle_name", circle.circle_name);
		params.addQueryStringParameter("circle_class", circle.circle_class);
		params.addQueryStringParameter("circle_details", circle.circle_details);
		params.addQueryStringParameter("circle_img_url", circle.circle_img_url);
		// circle_number is an int, so +"" turns it into text; for example, 0 is sent as "0".
		params.addQueryStringParameter("circle_number",circle.circle_number+"");
		params.addQueryStringParameter("circle_goalnumber",circle.circle_goalnumber);
		params.addQueryStringParameter("circle_peopleNumber",circle.circle_peopleNumber);
		params.addQueryStringParameter("circle_share",circle.circle_share);
		params.addQueryStringParameter("circle_shareAct",circle.circle_shareAct);
		params.addQueryStringParameter("circle_id",circle.circle_id);
		// The owner id comes from the constructor's uid, not from circle.user_id, which is never
		// sent.
		params.addQueryStringParameter("user_id", uid);

		// new File throws NullPointerException if imgUrl is null, before any request starts.
		params.addBodyParameter("file", new File(imgUrl));
		HttpUtil.uploadFile(requrl, params, imgUrl, this);
	}

	@Override
	public void getIOAuthCallBack(String result) {
		
		Message msg = new Message();
		msg.obj = result;
		msg.what = CreateCircleActivity.CMD_CREATE_NEW_CIRCLE;
		mHandler.sendMessage(msg);
	}

}
