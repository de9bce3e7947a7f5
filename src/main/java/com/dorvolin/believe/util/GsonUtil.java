/*
 * Holds one shared Gson instance used for every conversion here: json2T turns a JSON string into
 * the given class and t2Json2 serializes any object.
 */
package com.dorvolin.believe.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

	/** json转对象, 空串或null返回null */
	public static <T> T json2T(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	/** 对象转json */
	public static String t2Json2(Object obj) {
		return gson.toJson(obj);
	}
}
