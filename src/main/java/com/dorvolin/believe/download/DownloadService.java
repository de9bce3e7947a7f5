/*
 * Lazily creates one shared DownloadManager; synchronized so that concurrent first calls cannot
 * create two.
 */
package com.dorvolin.believe.download;

import android.content.Context;

/**
 * 下载管理的入口
 */
public class DownloadService {

	private static DownloadManager mDownloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager();
		}
		return mDownloadManager;
	}
}
