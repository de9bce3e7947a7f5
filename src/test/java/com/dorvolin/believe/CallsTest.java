/*
 * Covers app-level calls that no single screen drives: the update check and its dialog, the update
 * service's notifications, file download, the ads and user-info requests, data kept across a
 * simulated restart, and the string, toast, asset, video and manifest helpers. Request classes
 * reply to a main-looper Handler that stores each Message in replies, and tests poll that list's
 * size through waitFor. Restarts are simulated by clearing singletons through reflection. The
 * update download is served by a local HttpServer whose latches hold the transfer midway.
 */
package com.dorvolin.believe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvolin.believe.activity.base.AppCache;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.init.ViewPagesActivity;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.activity.menu.AboutUsActivity;
import com.dorvolin.believe.common.AppSetting;
import com.dorvolin.believe.database.DbConfig;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.callback.PerfectUserInfoRequest;
import com.dorvolin.believe.http.callback.QryAdsRequest;
import com.dorvolin.believe.http.rspdata.AdActivities;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.service.UpdateAppService;
import com.dorvolin.believe.util.ActivityUtil;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.ManifestUtil;
import com.dorvolin.believe.util.StrUtil;
import com.dorvolin.believe.util.StringUtil;
import com.dorvolin.believe.util.UpdateAppUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class CallsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> replies = new ArrayList<>();
	/**
	 * Message.obtain(m) stores a copy, because the looper recycles m after the callback returns
	 * and its fields would be cleared.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));

	/** The versionCode, update.txt's apkurl, and the update dialog's two buttons. */
	@Test
	public void updateAppUtil() throws Exception {
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The installed versionCode is 1 and the server advertises 2, so the server's version is
		// the newer one.
		assertEquals(1, UpdateAppUtil.getVersion(screen));
		JSONObject ver = UpdateAppUtil.getServerVer();
		assertEquals(2, ver.getInt("verCode"));
		// Declining moves on: guideFlag true opens MainActivity, false opens ViewPagesActivity.
		for (boolean guideFlag : new boolean[] { false, true }) {
			UpdateAppUtil.doNewVersionUpdate(screen, guideFlag);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本,是否更新", shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The button's listener runs from a message posted to the main looper, so the looper
			// is idled before the started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals((guideFlag ? MainActivity.class : ViewPagesActivity.class).getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		UpdateAppUtil.doNewVersionUpdate(screen, true);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
		assertEquals(ver.getString("apkurl"), service.getStringExtra("apkurl"));
		// With the backend stopped, getServerVer yields null rather than throwing.
		withBackendDown(() -> assertNull(UpdateAppUtil.getServerVer()));
	}

	/** UpdateAppService notifies 0%, then 正在下载 n%, saves the apk as egoBelieve.apk, then 下载完成; a failure 下载失败; a restart gets the intent again. */
	@Test
	public void updateServiceDownloadsWithProgress() throws Exception {
		byte[] apk = new byte[40960];
		new Random().nextBytes(apk);
		// start lets the server send the first 4096 bytes and rest lets it send the remaining
		// 36864. While the transfer is stalled between them, the notification can be seen
		// mid-download.
		CountDownLatch start = new CountDownLatch(1), rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				start.await();
				out.write(apk, 0, 4096);
				out.flush();
				rest.await();
				out.write(apk, 4096, apk.length - 4096);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		slow.start();
		try {
			Intent intent = new Intent().putExtra("apkurl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/a.apk");
			// START_REDELIVER_INTENT makes the system restart a killed service with the same
			// intent, so the apkurl it needs comes back.
			assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(UpdateAppService.class, intent).create().get().onStartCommand(intent, 0, 1));
			ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			Notification n = nm.getNotification(0);
			assertEquals("开始下载", n.tickerText);
			assertEquals("我的APP应用|0%", text(n));
			start.countDown();
			waitFor(() -> text(n).startsWith("正在下载|"));
			// 4096 of 40960 bytes is 10%, and a read taken before the whole first chunk arrives
			// shows less, so any value from 0 to 10 is accepted.
			assertTrue(text(n).matches("正在下载\\|([0-9]|10)%"));
			rest.countDown();
			waitFor(() -> text(n).equals("我的APP应用|下载完成,点击安装。"));
			File saved = new File(app.getFilesDir(), "egoBelieve.apk");
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// The finished notification's tap intent carries the saved apk's path as its data.
			assertEquals(saved.getPath(), shadowOf(n.contentIntent).getSavedIntent().getData().getPath());
			// Nothing listens on port 1, so this second download fails and replaces notification 0
			// with the failure text.
			Robolectric.buildService(UpdateAppService.class, new Intent().putExtra("apkurl", "http://127.0.0.1:1/a.apk"))
					.create().startCommand(0, 2);
			waitFor(() -> text(nm.getNotification(0)).equals("我的APP应用|下载失败"));
		} finally {
			// Releasing both latches here frees the server's handler thread if an assertion failed
			// while it waited, so stop can return.
			start.countDown();
			rest.countDown();
			slow.stop(0);
		}
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** HttpUtil.downloadFile saves the url's file at target. */
	@Test
	public void downloadFileSavesTarget() throws Exception {
		File target = new File(app.getFilesDir(), "believe.apk");
		String url = UpdateAppUtil.getServerVer().getString("apkurl");
		// The expected bytes are read straight from the same URL, so the check does not depend on
		// the apk's content.
		byte[] want = new URL(url).openStream().readAllBytes();
		HttpUtil.downloadFile(app, url, target.getPath());
		// The download finishes on another thread; waiting for the full length avoids comparing a
		// partly written file.
		waitFor(() -> target.length() == want.length);
		assertArrayEquals(want, Files.readAllBytes(target.toPath()));
	}

	/** QryAdsRequest hands the "ad" activities as what 4098; PerfectUserInfoRequest PUTs the user. */
	@Test
	public void adsAndPerfectUserInfoRequests() throws Exception {
		User user = newUser();
		String name = "广告" + user.mobile_no;
		// The name carries the new user's phone number, so the check below cannot match an ad left
		// from an earlier run.
		newActive(user, "ad", name);
		new QryAdsRequest(handler).sendReq(app);
		waitFor(() -> replies.size() == 1);
		assertEquals(4098, replies.get(0).what);
		AdActivities ads = GsonUtil.json2T((String) replies.get(0).obj, AdActivities.class);
		assertTrue(ads.actives.stream().anyMatch(a -> name.equals(a.act_name)));

		user.nick_name = "新昵称";
		user.email = "a@b.cn";
		new PerfectUserInfoRequest(user.user_id, user, handler).sendReq(app);
		waitFor(() -> replies.size() == 2);
		RspUser reply = GsonUtil.json2T((String) replies.get(1).obj, RspUser.class);
		assertEquals("0", reply.err_code);
		assertEquals("新昵称", reply.user.nick_name);
		assertEquals("a@b.cn", reply.user.email);
	}

	/** The cached user and the guide flag outlive a restart; believe.db opens at version 1; reset drops it. */
	@Test
	public void localData() throws Exception {
		User user = login();
		// Nulling AppCache's static mInstance makes init build a new cache from storage, as a
		// process restart would.
		Field instance = AppCache.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		MyApp.cache = AppCache.init(app);
		assertEquals(user.user_id, MyApp.cache.user.user_id);
		// A second simulated restart that finds no user shows clearUserData removed the stored
		// copy, not only the field.
		MyApp.cache.clearUserData();
		instance.set(null, null);
		MyApp.cache = AppCache.init(app);
		assertNull(MyApp.cache.user);

		assertFalse(AppSetting.getInstance().getGuideFlag());
		AppSetting.getInstance().setGuideFlag(true);
		// BaseActivity's private guideFlag is read by reflection after setup to see the saved
		// flag.
		Field guideFlag = BaseActivity.class.getDeclaredField("guideFlag");
		guideFlag.setAccessible(true);
		assertTrue((Boolean) guideFlag.get(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));

		// Flags 0 opens read-write, so the test can add a table for reset to remove and then look
		// for it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("believe.db").getPath(), null, 0);
		assertEquals(1, db.getVersion());
		db.execSQL("CREATE TABLE note (id INTEGER)");
		DbConfig.reset(MyApp.db);
		Cursor note = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'note'", null);
		assertEquals(0, note.getCount());
		note.close();
		db.close();
	}

	/** The helpers as the screens use them, and ManifestUtil's meta-data and default. */
	@Test
	public void helpers() throws Exception {
		assertTrue(StringUtil.isEmpty("  "));
		assertFalse(StringUtil.isEmpty("a"));
		// formatDate(Date) includes hours and minutes, while formatDate(long) gives the date
		// alone.
		assertTrue(StringUtil.formatDate(new Date()).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(StringUtil.formatDate(System.currentTimeMillis()).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(StringUtil.checkEmail("a.b@c.cn"));
		assertFalse(StringUtil.checkEmail("a@b"));
		// StrUtil accepts dates with or without a time part; a date in 2000 compares below zero.
		assertEquals("2026-12-20", StrUtil.formatDate("2026-12-20 09:30:00"));
		assertTrue(StrUtil.bijiaodate("2000-01-01 00:00:00") < 0);
		assertEquals("2026-12-20", StrUtil.formatDate("2026-12-20"));
		assertTrue(StrUtil.bijiaodate("2000-01-01") < 0);
		assertTrue(StringUtil.checkPhone("17712345678"));
		// A number beginning 12 is rejected, while one beginning 177 passes.
		assertFalse(StringUtil.checkPhone("12712345678"));
		assertEquals(Integer.valueOf(12), StrUtil.toInt("12"));
		// Non-numeric text gives null instead of an exception.
		assertNull(StrUtil.toInt("x"));
		ActivityUtil.showToastShort(app, "电话号码长度不够");
		assertEquals("电话号码长度不够", ShadowToast.getTextOfLatestToast());
		assertTrue(ActivityUtil.loadAsset(app, "cities.json").contains("广东省"));
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		ActivityUtil.openVideo(screen, "http://127.0.0.1:18088/BELIEVE1/upload/a.mp4");
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://127.0.0.1:18088/BELIEVE1/upload/a.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
		// app_db_version is 1 in the manifest meta-data, the same as believe.db's version; a
		// missing key gives the default.
		assertEquals(1, ManifestUtil.getAppMetaDataInt(app, "app_db_version", 9));
		assertEquals("x", ManifestUtil.getAppMetaDataString(app, "missing", "x"));
	}
}
