/*
 * Process-wide singleton holding the logged-in user. The user is read from AppSetting as JSON when
 * the instance is created, and written back by save or cleared by clearUserData.
 */
package com.dorvolin.believe.activity.base;

import android.content.Context;

import com.dorvolin.believe.common.AppSetting;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.util.GsonUtil;

public class AppCache {
	private static AppCache mInstance = null;
	
	/**当前用户信息**/
	public User user = null;
	
	private AppCache(Context context) {
		AppSetting.init(context);
		// 读取当前登陆用户信息
		String userInfo = AppSetting.getInstance().getCacheUserInfo();
		user = GsonUtil.json2T(userInfo, User.class);
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore the
	 * context and return the existing instance.
	 */
	public synchronized static AppCache init(Context context){
		if(mInstance == null){
			mInstance = new AppCache(context);
		}
		return mInstance;
		
	}
	
	
	/**
	 * 将当前用户信息缓存到AppSetting.java中
	 */
	public void save(User obj) {
		// A null user is ignored, and nothing is changed.
		if(obj != null){
			MyApp.cache.user = obj;
			AppSetting.getInstance().setCacheUserInfo(GsonUtil.t2Json2(user));
		}
	}
	
	/**清空用户数据*/
	public void clearUserData() {
		MyApp.cache.user = null;
		AppSetting.getInstance().setCacheUserInfo("");
	}
}
