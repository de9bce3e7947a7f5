/*
 * Downloads a URL to the target file on a new thread for each call, copying the response in
 * 4096-byte chunks. The outcome is posted to a main-looper Handler, so the callback runs on the UI
 * thread. Success passes a ResponseInfo holding the target File. Any exception while connecting,
 * reading or writing is wrapped in an HttpException and passed to onFailure with the exception's
 * message.
 */
package com.dorvolin.believe.download;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台下载文件
 */
public class DownloadManager {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 在后台线程把url下载到target文件; callback不为null时在主线程回调onSuccess/onFailure.
	 * fileName, autoResume, autoRename are not used.
	 */
	public void addNewDownload(final String url, String fileName, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callback) throws DbException {
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					InputStream in = new URL(url).openConnection().getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					// read returns -1 at end of stream, and each write copies only the len bytes
					// actually read.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					if (callback != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(new ResponseInfo<File>(file));
							}
						});
					}
				} catch (final Exception e) {
					if (callback != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(new HttpException(e), e.getMessage());
							}
						});
					}
				}
			}
		}.start();
	}
}
