package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.backend.BackendServer;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.rspdata.RspActivities;
import com.dorvolin.believe.http.rspdata.RspCircle;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.MD5Util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests share: the stand-in backend on 127.0.0.1 (started once, on the port the test run
 * gives HttpUtil.BASE_URL), waiting for replies on the main looper, and seeding data through the
 * backend's own API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {

	public static final String PASSWORD = "secret123";
	protected static BackendServer server;
	private static long phones = System.currentTimeMillis() % 100000000L;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			server = BackendServer.start(Integer.getInteger("believe.port"));
		}
		MyApp.cache.clearUserData();
		ImageLoader.getInstance().clearMemoryCache();
	}

	protected interface Steps {
		void run() throws Exception;
	}

	/** Stops the backend and starts an empty one afterwards, so that requests meanwhile fail. */
	protected static void withBackendDown(Steps steps) throws Exception {
		server.stop();
		try {
			steps.run();
		} finally {
			server = BackendServer.start(Integer.getInteger("believe.port"));
		}
	}

	/**
	 * Runs the steps against a server in the backend's place that answers a path ending in a key of
	 * bodies with its value, and any other with an empty body; an empty backend starts afterwards.
	 */
	protected static void withReplies(Map<String, String> bodies, Steps steps) throws Exception {
		withBackendDown(() -> {
			HttpServer stand = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("believe.port")), 0);
			stand.createContext("/", ex -> {
				String path = ex.getRequestURI().getPath();
				byte[] body = bodies.getOrDefault(path.substring(path.lastIndexOf('/') + 1), "").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			stand.start();
			try {
				steps.run();
			} finally {
				stand.stop(0);
			}
		});
	}

	/** Runs the action against an empty reply, until the app has handed it on (HttpUtil logs it first). */
	protected static void emptyReply(Steps action) throws Exception {
		withReplies(Map.of(), () -> {
			long handled = handledReplies();
			action.run();
			waitFor(() -> handledReplies() > handled);
		});
	}

	private static long handledReplies() {
		return ShadowLog.getLogsForTag("believe").stream().filter(l -> l.msg.startsWith("result:")).count();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the action with the backend down and waits for its 网络异常 toast. */
	protected static void offline(Runnable action) throws Exception {
		ShadowToast.reset();
		withBackendDown(() -> {
			action.run();
			waitForToast("网络异常");
		});
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the activity opened last, checked to be that screen. */
	protected static Intent opened(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A finger dragging the view down past its refresh header and letting go. */
	protected static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 40, 400, 400 };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 100, ys[i], 0));
		}
	}

	/** Plays the gallery and then the cropper; returns the cropped bitmap handed back. */
	protected static Bitmap pickImage(Activity a, int button) {
		a.findViewById(button).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}

	protected static String newPhone() {
		return String.valueOf(13800000000L + (++phones % 100000000L));
	}

	/** A request straight to the backend, parameters in the query string as the app sends them. */
	protected static String call(String path, String... params) throws Exception {
		return send(path, null, params);
	}

	private static String send(String path, HttpEntity body, String... params) throws Exception {
		StringBuilder url = new StringBuilder(System.getProperty("believe.base.url")).append(path).append('?');
		for (int i = 0; i < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setRequestMethod("POST");
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", body.getContentType().getValue());
			try (OutputStream out = conn.getOutputStream()) {
				body.writeTo(out);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		conn.getInputStream().transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** Registers a new user with the SMS code the backend logged. */
	protected static User newUser() throws Exception {
		String phone = newPhone();
		call("vercode/getSmsCode.do", "phone", phone);
		String json = call("user/userRegister.do", "tele", phone, "code", server.smsCode(phone),
				"pass", MD5Util.getMD5(PASSWORD));
		return GsonUtil.json2T(json, RspUser.class).user;
	}

	/** A new user, cached as the logged-in one. */
	protected static User login() throws Exception {
		User user = newUser();
		MyApp.cache.save(user);
		return user;
	}

	private static HttpEntity image() {
		return MultipartEntityBuilder.create().addBinaryBody("file", new byte[] { 1, 2, 3 },
				org.apache.http.entity.ContentType.create("image/jpeg"), "a.jpg").build();
	}

	/** Creates an activity ("active" or "ad") with an image; returns it as the lists send it. */
	protected static RspHuodong newActive(User creator, String locate, String name) throws Exception {
		send("active/addActive.do", image(), "Act_name", name, "Act_nature", "0", "Act_organizer", "主办方",
				"Act_details", name + "的介绍", "Act_startTime", "2026-12-20 09:00", "Act_stopTime",
				"2026-12-20 18:00", "Act_detailed_address", "人民路1号", "locate", locate, "uid", creator.user_id);
		List<RspHuodong> all = GsonUtil.json2T(call("active/findAllActives.do", "locate", locate),
				RspActivities.class).actives;
		return all.get(all.size() - 1);
	}

	/** Creates a circle with an image; returns it as the list sends it. */
	protected static Circle newCircle(User creator, String name) throws Exception {
		send("circle/createCircleAndImage.do", image(), "circle_name", name, "circle_class", "运动",
				"circle_details", name + "的说明", "circle_goalnumber", "10", "circle_peopleNumber", "2",
				"user_id", creator.user_id);
		List<Circle> all = GsonUtil.json2T(call("circle/findAllCircles.do"), RspCircle.class).circles;
		return all.get(all.size() - 1);
	}
}
