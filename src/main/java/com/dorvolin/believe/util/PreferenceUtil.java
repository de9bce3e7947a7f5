/*
 * Reads and writes booleans and strings in one private SharedPreferences file held in a static
 * field. init must run before any getter or setter, since they all use that field. Setters use
 * commit, which writes synchronously before returning.
 */
package com.dorvolin.believe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写, MyApp启动时init
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "believe_preferences";
	private static SharedPreferences mSharedPreferences;

	public static void init(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreference(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public static void setBooleanPreference(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	/** 未保存时返回"" */
	public static String getStringPreference(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public static void setStringPreference(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
