/*
 * Sends requests to the server by prefixing a relative path with BASE_URL and handing it to an
 * xUtils HttpUtils instance, then reports the outcome through one IOAuthCallBack call. On success
 * the callback gets the response body; on failure it gets the literal "FF", so callers must treat
 * that string as the error marker. uploadFile does the same for multipart POSTs, and downloadFile
 * hands a URL to the download manager.
 */
package com.dorvolin.believe.http;

import android.content.Context;

import com.dorvolin.believe.download.DownloadManager;
import com.dorvolin.believe.download.DownloadService;
import com.dorvolin.believe.http.callback.IOAuthCallBack;
import com.dorvolin.believe.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class HttpUtil {

	
	/**
	 * Read once at class load from the believe.base.url system property, with a built-in default.
	 * The default ends in a slash, so relative paths passed in must not start with one.
	 */
	public static final String BASE_URL = System.getProperty("believe.base.url", "http://203.0.113.10:8088/BELIEVE1/");

	/**
	 * 发送请求
	 * 
	 * @param context
	 * @param method
	 * @param url
	 * @param data
	 * @param iOAuthCallBack
	 */
	public static void sendRequest(Context context, final HttpRequest.HttpMethod method,
			String url, RequestParams data,
			final IOAuthCallBack iOAuthCallBack) {

		String requestUrl = getAbsoluteUrl(url);
		LogUtils.d("requestUrl : " + requestUrl);

		// A new HttpUtils is built per call, so these settings apply to this request only: cached
		// responses expire after 5000 ms, and the connect and socket timeouts are 5000 ms each.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5000);
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		http.send(method, requestUrl, data, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				LogUtil.d(method.name() + " request is onStart.......");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d("result:" + responseInfo.result);
				iOAuthCallBack.getIOAuthCallBack(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(error.getExceptionCode() + " -----> " + msg);
				iOAuthCallBack.getIOAuthCallBack("FF");
			}
		});
	}
	
	
	/**异步下载文件
	 * @param context
	 * @param requestUrl
	 * @param target
	 */
	public static void downloadFile(Context context,String requestUrl,String target){
		
		
		DownloadManager mDownloadManager = DownloadService.getDownloadManager(context);
		// Any exception is only logged, so the caller learns nothing of a failed enqueue.
		try {
			mDownloadManager.addNewDownload(requestUrl, "相信相帮", target, true, false, null);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	
		
	}
	
	

	/**
	 * 异步上传文件
	 * 
	 * @param url
	 * @param data
	 * @param targetUrl
	 * @param iOAuthCallBack
	 */
	public static void uploadFile(String url, final RequestParams data,
			String targetUrl, final IOAuthCallBack iOAuthCallBack) {

		String requestUrl = getAbsoluteUrl(url);
		// No cache or timeout settings are applied here, so the library defaults govern uploads.
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, requestUrl, data,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtil.d("conn.......");

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// isUploading separates the progress of sending the body from the progress
						// of reading the reply.
						if (isUploading) {
							LogUtil.d("upload: " + current + "/" + total);
						} else {
							LogUtil.d("reply: " + current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d("result: " + responseInfo.result);
						iOAuthCallBack.getIOAuthCallBack(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d(msg);
						iOAuthCallBack.getIOAuthCallBack("FF");
					}
				});
	}

	/**
	 * Plain concatenation: for example, "user/userLogin.do" becomes BASE_URL followed by
	 * user/userLogin.do.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
