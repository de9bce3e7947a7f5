/*
 * Downloads an APK from the start intent's "apkurl" extra and reports progress in one
 * notification. onStartCommand picks the target file, posts the first notification and starts an
 * UpdateRunnable thread, which calls downloadUpdateFile and posts one Message to updateHandler.
 * The handler turns that result into the final notification; on completion it points the
 * notification at an install intent and stops the service. The file, notification and pending
 * intent are fields shared by all three, so onStartCommand must set them before the thread starts.
 */
package com.dorvolin.believe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.init.LoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppService extends Service {
	private String apkurl = null;
	private File updateFile = null;

	/**
	 * The name is fixed, so every download overwrites the same file in whichever directory
	 * onStartCommand picks.
	 */
	private static final String FILENAME = "egoBelieve.apk";
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * Message.what codes sent from UpdateRunnable to updateHandler; any other code makes the
	 * handler only stop the service.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		apkurl = intent.getStringExtra("apkurl");

		// create file,应该在这个地方加一个返回值的判断SD卡是否准备好，文件是否创建成功，等等！
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// External storage root when mounted, otherwise the app's private files directory.
			updateFile = new File(Environment.getExternalStorageDirectory(),
					FILENAME);
		} else {
			updateFile = new File(getFilesDir().getPath(), FILENAME);
		}

		// start notification
		notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		// set intent
		updateIntent = new Intent(this, LoadActivity.class);
		// Until the download completes, tapping the notification opens LoadActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		// set notification
		notification.icon = R.drawable.app_logo;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(this, "我的APP应用", "0%",
				updatePendingIntent);
		// Every notify call here uses id 0, so each update replaces this one notification instead
		// of adding another.
		notificationManager.notify(0, notification);

		// start download thread
		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程

		// Restarted after being killed, the service gets its intent, and so apkurl, again.
		return START_REDELIVER_INTENT;
	}

	// in Handler you can handle the message for download complete or fail
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the service, not on the download thread.
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 1.chmod the file 2.notify to install 3.stop the service
				String command = "chmod +x " + updateFile.getPath();
				try {
					Runtime.getRuntime().exec(command);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Replaces updatePendingIntent so the final notification opens the package
				// installer on the downloaded file instead of LoadActivity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(updateFile),
						"application/vnd.android.package-archive");
				// it is necessary if you do not start a activity
				updatePendingIntent = PendingIntent.getActivity(
						UpdateAppService.this, 0, intent, 0);
				notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				notification.setLatestEventInfo(UpdateAppService.this, "我的APP应用",
						"下载完成,点击安装。", updatePendingIntent);
				notificationManager.notify(0, notification);
				stopSelf();
				break;
			// Failure leaves the service running and the tap target at LoadActivity.
			case DOWNLOAD_FAIL:
				notification.setLatestEventInfo(UpdateAppService.this, "我的APP应用",
						"下载失败", updatePendingIntent);
				notificationManager.notify(0, notification);
				break;
			default:
				stopSelf();
			}
		}
	};

	// thread for Runnable
	private class UpdateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built; run sends it at most once, with what set to
		 * the outcome.
		 */
		Message msg = updateHandler.obtainMessage();

		public void run() {
			msg.what = DOWNLOAD_COMPLETE; // 下载完成
			try {
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(apkurl, updateFile);
				// A zero-byte download throws nothing and sends no message, so the notification
				// keeps its last text and the service is not stopped.
				if (downloadSize > 0) {
					// download success
					updateHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including the one thrown for a 404, switches the pending message
				// to DOWNLOAD_FAIL.
				e.printStackTrace();
				// 下载失败
				msg.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * down the file
	 */
	private long downloadUpdateFile(String urlStr, File newFile)
			throws Exception {
		// Streams the response body into newFile and returns the bytes written; the caller treats
		// a positive count as success and any exception as failure.
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		long totalSize = 0;// 记录下载的大小
		int downloadCount = 0;
		int currentSize = 0;
		try {
			URL url = new URL(urlStr);
			httpConnection = (HttpURLConnection) url.openConnection();

			// 设置User-Agent
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");

			if (currentSize > 0) {
				// 设置断点续传
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			// 设置连接超时
			httpConnection.setConnectTimeout(5000);
			// 设置读取超时
			httpConnection.setReadTimeout(20000);
			// 获取文件总大小
			int updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// append is false, so a file left from an earlier run is truncated before writing.
			fos = new FileOutputStream(newFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;

			// The first chunk always posts progress; after that a post happens once the percentage
			// exceeds downloadCount by more than 10, and each post raises downloadCount by only
			// 10. Example: with downloadCount at 10, a post fires at 21% and sets it to 20; a jump
			// from 21% to 55% is caught up over the following chunks.
			while ((readsize = is.read(buffer)) > 0) {
				// 先写到本地
				fos.write(buffer, 0, readsize);
				// 累计下载大小
				totalSize += readsize;
				/*
				 * 每下载%10更新一下进度条
				 */
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;
					notification.setLatestEventInfo(UpdateAppService.this,
							"正在下载", (int) (totalSize * 100 / updateTotalSize)
									+ "%", updatePendingIntent);
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			// These run even when a read or write throws, and the exception still reaches
			// UpdateRunnable.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;

	}

}
