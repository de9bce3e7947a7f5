/*
 * Reads values from the meta-data entries in the app's manifest. Both getters fetch the
 * application meta-data bundle and fall back to the default when the bundle is missing or lacks
 * the key.
 */
package com.dorvolin.believe.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

	/**
	 * 获取配置文件中 配置的字符串属性
	 * @param meta_name
	 * @return
	 */
	public static String getAppMetaDataString(Context context,String meta_name,String defaultValue){
		String result = defaultValue;
		Bundle bundle = getAppMetaDataBundle(context);
		// A key that is present but holds another type yields null from getString, not the
		// default; a numeric manifest value is one such case.
		if(bundle!=null&&bundle.containsKey(meta_name)){
			result = bundle.getString(meta_name);
		}
		return result;
	}
	
	/**
	 * 获取配置文件中 配置的int属性
	 * @param meta_name
	 * @return
	 */
	public static int getAppMetaDataInt(Context context,String meta_name,int defaultValue){
		int result = defaultValue;
		Bundle bundle = getAppMetaDataBundle(context);
		if(bundle!=null&&bundle.containsKey(meta_name)){
			result = bundle.getInt(meta_name);
		}
		
		return result;
	}
	
	/**
	 * 获取applicationInfo元数据包
	 * @param context
	 * @return
	 */
	private static Bundle getAppMetaDataBundle(Context context){
		// Stays null when the manifest declares no meta-data or the package lookup fails.
		Bundle metaData = null;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return metaData;
	}
}
