/*
 * Checks for and offers an app update. getServerVer downloads the version record and stores its
 * download URL in a static field, and getVersion reads the installed version code for comparison.
 * doNewVersionUpdate shows a dialog whose update button passes the stored URL to the update
 * service. getServerVer must therefore run before the user presses update, and because it does
 * blocking network I/O it cannot run on the Android main thread.
 */
package com.dorvolin.believe.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorvolin.believe.activity.init.ViewPagesActivity;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.service.UpdateAppService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAppUtil {

	private static String apkurl = null;

	/**
	 * Holds the context from the last doNewVersionUpdate call so the dialog listeners can start
	 * the service or the activity.
	 */
	private static Context context = null;

	/**
	 * 获取本地版本号
	 */
	public static int getVersion(Context context) {
		PackageInfo packageInfo = null;
		// Stays 0 when the package lookup fails.
		int version = 0;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 发现新版本，提示是否升级
	 * 
	 * @param ct
	 * @param guideFlag
	 */
	public static void doNewVersionUpdate(Context ct, final boolean guideFlag) {
		context = ct;

		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本,是否更新");
		Dialog dialog = new AlertDialog.Builder(context).setTitle("软件更新").setMessage(sb.toString())
		// 设置内容
				.setPositiveButton("立即更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, UpdateAppService.class);
								// Passes whatever getServerVer last stored, which is null if it
								// has never succeeded.
								intent.putExtra("apkurl", UpdateAppUtil.apkurl);
								context.startService(intent);
							}

						}).setNegativeButton("暂不更新",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// guideFlag false opens ViewPagesActivity; true opens
								// MainActivity.
								if(guideFlag==false){
									 intent.setClass(context, ViewPagesActivity.class);
								}else {
									 intent.setClass(context, MainActivity.class);
								}
								context.startActivity(intent);
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * 获取最新版本信息
	 * 
	 * @return
	 */
	public static JSONObject getServerVer() {
		JSONObject jsonObj = null;
		try {
			URL url = new URL(HttpUtil.BASE_URL + "update.txt");
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("GET");
			httpConnection.setConnectTimeout(3000);
			httpConnection.setReadTimeout(3000);
			// 如果是404
			if (httpConnection.getResponseCode() == 404) {
				// A 404 becomes an exception, so the catch returns null. Other error codes fail
				// later, when the input stream is requested.
				throw new Exception("fail!");
			}
			httpConnection.connect();
			InputStreamReader reader = new InputStreamReader(httpConnection.getInputStream());
			BufferedReader bReader = new BufferedReader(reader);
			// Only the first line is read, so the response must be a one-line JSON array whose
			// first element holds "apkurl".
			String json = bReader.readLine();
			bReader.close();
			httpConnection.disconnect();
			JSONArray arry = new JSONArray(json);
			// Once this assignment has run, a record without "apkurl" is still returned through
			// the catch path, and the stored URL keeps its old value.
			jsonObj = arry.getJSONObject(0);
			// 拿到版本更新的URL
			apkurl = jsonObj.getString("apkurl");
		} catch (Exception e) {
			e.printStackTrace();

		}
		return jsonObj;
	}
}
