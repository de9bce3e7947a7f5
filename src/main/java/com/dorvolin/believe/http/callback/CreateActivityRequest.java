/*
 * Submits a new activity. sendReq copies every Huodong field plus the uid into query parameters,
 * attaches the local image file as the multipart part "file", and posts it through
 * HttpUtil.uploadFile. The server reply, or "FF" on failure, comes back through getIOAuthCallBack,
 * which wraps it in a Message tagged CMD_CREATE_NEW_ACTIVITY and sends it to the handler given at
 * construction. Each instance holds one activity and one handler.
 */
package com.dorvolin.believe.http.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorvolin.believe.activity.huodong.CreateHuoDongActivity;
import com.dorvolin.believe.entity.Huodong;
import com.dorvolin.believe.http.HttpUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 发起活动接口
 */
public class CreateActivityRequest implements IOAuthCallBack {

	private Huodong mHuodong;
	private String uid;
	/**
	 * Local file path of the image; it is also passed to uploadFile as targetUrl.
	 */
	private String imgUrl;
	private Handler mHandler;
	private String requrl = "active/addActive.do";

	public CreateActivityRequest(String uid, Huodong huodong, String imgUrl, Handler mHandler) {
		this.uid = uid;
		this.mHuodong = huodong;
		this.imgUrl = imgUrl;
		this.mHandler = mHandler;
	}

	public void sendReq(Context context) {
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("Act_details", mHuodong.Act_details);
		params.addQueryStringParameter("Act_img_url", mHuodong.Act_img_url);
		params.addQueryStringParameter("Act_nature", mHuodong.Act_nature);
		params.addQueryStringParameter("Act_organizer", mHuodong.Act_organizer);
		params.addQueryStringParameter("Act_state", mHuodong.Act_state);
		params.addQueryStringParameter("Act_startTime", mHuodong.Act_startTime);
		params.addQueryStringParameter("Act_stopTime", mHuodong.Act_stopTime);
		params.addQueryStringParameter("Act_name", mHuodong.Act_name);
		params.addQueryStringParameter("Act_logo", mHuodong.Act_logo);
		params.addQueryStringParameter("is_private", mHuodong.is_private);
		params.addQueryStringParameter("is_check", mHuodong.is_check);
		params.addQueryStringParameter("Act_sum", mHuodong.Act_sum);
		params.addQueryStringParameter("Act_number", mHuodong.Act_number);
		params.addQueryStringParameter("Act_province", mHuodong.Act_province);
		params.addQueryStringParameter("Act_downtown", mHuodong.Act_downtown);
		params.addQueryStringParameter("Act_district", mHuodong.Act_district);
		params.addQueryStringParameter("Act_detailed_address", mHuodong.Act_detailed_address);
		params.addQueryStringParameter("locate", mHuodong.locate);
		params.addQueryStringParameter("uid", uid);
		System.out.println("locate :" + mHuodong.locate);
		// A File is built from imgUrl, so imgUrl must be non-null; new File(null) throws
		// NullPointerException before any request starts.
		params.addBodyParameter("file", new File(imgUrl));
		HttpUtil.uploadFile(requrl, params, imgUrl,this);
	}

	@Override
	public void getIOAuthCallBack(String result) {

		// The handler receives the raw string and must parse it, or detect "FF", itself.
		Message msg = new Message();
		msg.obj = result;
		msg.what = CreateHuoDongActivity.CMD_CREATE_NEW_ACTIVITY;
		mHandler.sendMessage(msg);
	}

}
