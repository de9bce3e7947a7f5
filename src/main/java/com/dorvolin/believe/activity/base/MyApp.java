/*
 * Application entry point that sets up preferences, the image loader, the user cache and the
 * xUtils database in the app's main process only, and exposes them as static fields for the rest
 * of the app.
 */
package com.dorvolin.believe.activity.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dorvolin.believe.database.DbConfig;
import com.dorvolin.believe.util.ImageLoaderUtil;
import com.dorvolin.believe.util.PreferenceUtil;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class MyApp extends Application {

	/**用户数据缓存*/
	public static AppCache cache;
	
	/** 数据库操作 */
	public static DbUtils db = null;
	
	public static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the process check, so context exists in every process, while cache and db
		// stay null outside the main process.
		context = this;
		/*** 判断是否是主进程，防止第三方库启用独立进程导致的应用再次启动 */
		if (shouldInit()) {
			initUtil();
		}
	}
	
	private void initUtil() {
		PreferenceUtil.init(context);
		ImageLoaderUtil.init(context);
		cache = AppCache.init(this);
		db = DbUtils.create(new DbConfig(this));
	}
	
	/**
	 * 判断是否是主进程
	 */
	private boolean shouldInit() {
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        // The main process is the one whose name equals the package name; if no entry matches
	        // this pid, the method returns false.
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}

}
