/*
 * Returns the absolute path of the app's private files directory from Context.getFilesDir.
 */
package com.dorvolin.believe.util;

import android.content.Context;

public class FileUtil {

	/** 应用内部可写目录(裁剪后的图片), 末尾没有"/" */
	public static String getInternalDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
