/*
 * Holds a single AppSetting instance and reads and writes two settings through PreferenceUtil: a
 * boolean first-run guide flag and a cached user-info string. init must run before getInstance,
 * which otherwise returns null.
 */
package com.dorvolin.believe.common;

import android.content.Context;

import com.dorvolin.believe.util.PreferenceUtil;

/**
 * 存储app配置
 */
public class AppSetting {

	private static AppSetting mInstance = null;

	private static final String KEY_GUIDE_ACTIVITY = "guide_activity"; // app第一次运行标记
	private static final String CACHE_USER_INFO = "cache_user_info"; // Shared Preferences缓存的用户信息

	private AppSetting(Context context) {
	}

	/**
	 * Synchronized so two threads cannot both create the instance; later calls return the first
	 * instance and ignore their context.
	 */
	public static synchronized AppSetting init(Context context) {
		if (mInstance == null) {
			mInstance = new AppSetting(context);
		}

		return mInstance;
	}

	public static AppSetting getInstance() {
		return mInstance;
	}

	public boolean getGuideFlag() {
		return PreferenceUtil.getBooleanPreference(KEY_GUIDE_ACTIVITY, false);
	}

	public void setGuideFlag(boolean guideFlag) {
		PreferenceUtil.setBooleanPreference(KEY_GUIDE_ACTIVITY, guideFlag);
	}

	public String getCacheUserInfo() {
		return PreferenceUtil.getStringPreference(CACHE_USER_INFO);
	}

	public void setCacheUserInfo(String value) {
		PreferenceUtil.setStringPreference(CACHE_USER_INFO, value);
	}

}
