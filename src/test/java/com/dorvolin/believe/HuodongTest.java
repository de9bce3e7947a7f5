/*
 * Exercises the huodong list, detail, info and create screens and the city picker against the
 * backend. It also holds static helpers that CircleTest and ChuangyeTest import: shows looks for a
 * visible TextView with exactly a given text, row scrolls a list until a row showing that text is
 * laid out, and bitmap and waitForImage compare an ImageView's bitmap with what the image loader
 * cached for a URL. confirm presses the dialog button labelled 确定, and assertUploaded compares the
 * jpg the screen saved with the server's copy. Tests create their data through backend calls such
 * as newActive and call, with newPhone() appended to names, then drive the screen and poll with
 * waitFor for the asynchronous results.
 */
package com.dorvolin.believe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolin.believe.activity.huodong.CitiesActivity;
import com.dorvolin.believe.activity.huodong.CreateHuoDongActivity;
import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.activity.huodong.HuoDongInfoActivity;
import com.dorvolin.believe.activity.huodong.HuoDongListActivity;
import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.rspdata.RspActivities;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.util.GsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HuodongTest extends AppTestBase {

	/** Whether a shown TextView under root reads text. */
	static boolean shows(View root, String text) {
		// Any view that is not VISIBLE ends the search of its branch, so text inside a hidden
		// parent never counts, even when the child itself is visible.
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView) {
			// The text must match exactly; a row reading "欢迎你" does not match "欢迎".
			return text.equals(((TextView) root).getText().toString());
		}
		// The instanceof test sits in the loop condition, so a view that is neither a TextView nor
		// a group simply returns false.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (shows(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The list's row that shows text, scrolling the list row by row to find it. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// A ListView only has children for the rows on screen, so every position is scrolled
			// to the top and laid out in turn. When no row matches, the result is null, which lets
			// waitFor keep polling.
			list.setSelection(i);
			shadowOf(getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				if (shows(list.getChildAt(c), text)) {
					return list.getChildAt(c);
				}
			}
		}
		return null;
	}

	static Bitmap bitmap(ImageView v) {
		// Any drawable that is not a BitmapDrawable gives null, so a placeholder never counts as
		// the downloaded image.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** Waits until the view shows the image downloaded from url. */
	static void waitForImage(ImageView v, String url) throws Exception {
		waitFor(() -> {
			// The cache lookup returns the bitmaps stored for this exact URL; the wait ends once
			// the view's bitmap is one of them.
			List<Bitmap> got = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			return got.contains(bitmap(v));
		});
	}

	/** Presses the confirm dialog's 确定, which sits on its negative button. */
	static void confirm() {
		// The assertion makes sure the negative button really is labelled 确定 before it is pressed.
		Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		// Runs the click's work, such as the request the confirm starts, before the caller goes
		// on.
		shadowOf(getMainLooper()).idle();
	}

	/** The file the screen saved is the one the server got. */
	static void assertUploaded(Activity a, String imgUrl) throws Exception {
		// Only .jpg files are listed, and the first one is compared with the served bytes.
		File[] saved = a.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
		byte[] served = new URL(HttpUtil.BASE_URL + imgUrl.substring(1)).openStream().readAllBytes();
		assertTrue(Arrays.equals(Files.readAllBytes(saved[0].toPath()), served));
	}

	private static HuoDongDetailActivity detail(String actId) throws Exception {
		HuoDongDetailActivity a = buildActivity(HuoDongDetailActivity.class, new Intent().putExtra("act_id", actId)).setup().get();
		// The detail content stays INVISIBLE until a load succeeds, so this waits for the loaded
		// screen; the error tests rely on it staying hidden.
		waitFor(() -> a.findViewById(R.id.act_detail_parent_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The list shows the "active" activities; a pull reloads it with its sounds; a tap opens the detail. */
	@Test
	public void listPullsAndOpensDetail() throws Exception {
		User u = newUser();
		String first = "登山" + newPhone(), second = "读书" + newPhone(), ad = "广告" + newPhone();
		newActive(u, "active", first);
		// An "ad" activity is added so the test can check that the list leaves it out.
		newActive(u, "ad", ad);
		HuoDongListActivity a = buildActivity(HuoDongListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.hd_list_view)).getRefreshableView();
		waitFor(() -> row(list, first) != null);
		assertNull(row(list, ad));
		RspHuodong h = newActive(u, "active", second);
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Every data source gets default media info, so any sound the pull plays can be created;
		// the listener records each player, and three are expected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		pull(a.findViewById(R.id.hd_list_view));
		waitFor(() -> row(list, second) != null);
		assertEquals(3, sounds.size());
		View row = row(list, second);
		// The position comes from the row view itself, because the list may have scrolled.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(h.act_id, opened(a, HuoDongDetailActivity.class).getStringExtra("act_id"));
	}

	/** The detail shows the activity and its messages; join after the confirm; a message; more; a pull reloads. */
	@Test
	public void detailJoinsTakesMessageAndReloads() throws Exception {
		User creator = newUser();
		RspHuodong h = newActive(creator, "active", "夜跑" + newPhone());
		// The message's head image is the activity's own image, so the first message row can be
		// checked against the same URL.
		call("active/Act_message.do", "act_id", h.act_id, "user_id", creator.user_id, "user_name", "老张",
				"head_image", h.act_img_url, "act_message", "欢迎");
		User me = login();
		HuoDongDetailActivity a = detail(h.act_id);
		ListView messages = a.findViewById(R.id.act_detail_liuyan_list_view);
		assertEquals(h.act_name, text(a, R.id.huodong_item_name));
		assertEquals("个人活动", text(a, R.id.huodong_item_huodong_type));
		assertEquals("活动时间: 2026-12-20 09:00  —   2026-12-20 18:00", text(a, R.id.act_detail_act_time_text));
		assertEquals("活动时地点: 人民路1号", text(a, R.id.act_detail_act_address_text));
		assertEquals("主办方: 主办方", text(a, R.id.act_detail_organizer_text));
		String img = HttpUtil.BASE_URL + h.act_img_url.substring(1);
		waitForImage(a.findViewById(R.id.huodong_item_img), img);
		waitFor(() -> shows(messages, "欢迎") && shows(messages, "老张"));
		// The first message row's head image is checked against the activity image URL.
		waitForImage(messages.getChildAt(0).findViewById(R.id.act_msg_user_head_img), img);

		Button join = a.findViewById(R.id.act_detail_join_btn_bg);
		join.performClick();
		confirm();
		waitForToast("报名成功");
		// After a successful join the button reads 已报名 and is disabled.
		assertEquals("已报名", join.getText().toString());
		assertFalse(join.isEnabled());

		type(a, R.id.text_liuyan, "我也来");
		a.findViewById(R.id.act_detail_liuyan_btn_bg).performClick();
		waitForToast("留言成功");
		// A new message shows with the user's mobile number as the name.
		waitFor(() -> shows(messages, "我也来") && shows(messages, me.mobile_no));

		a.findViewById(R.id.more_huodong_detail).performClick();
		Intent more = opened(a, HuoDongInfoActivity.class);
		// 更多 passes the description and the full image URL to the info screen.
		assertEquals(h.act_details, more.getStringExtra("active_info"));
		assertEquals(img, more.getStringExtra("img_url"));

		// This message is posted after the load, so it only shows up after the pull.
		call("active/Act_message.do", "act_id", h.act_id, "user_id", creator.user_id, "user_name", "老张",
				"act_message", "明天见");
		pull(a.findViewById(R.id.act_detail_scroll_layout));
		waitFor(() -> shows(messages, "明天见"));
	}

	/** The info screen shows the description and the image it is given; back closes it. */
	@Test
	public void infoShowsDescriptionAndImage() throws Exception {
		RspHuodong h = newActive(newUser(), "active", "画展" + newPhone());
		String img = HttpUtil.BASE_URL + h.act_img_url.substring(1);
		HuoDongInfoActivity a = buildActivity(HuoDongInfoActivity.class,
				new Intent().putExtra("active_info", h.act_details).putExtra("img_url", img)).setup().get();
		assertEquals(h.act_details, text(a, R.id.text_active_info));
		waitForImage(a.findViewById(R.id.img_active_info), img);
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}

	/** Gallery and crop, date and time pickers, the city picker's result and a nature go up with the image. */
	@Test
	public void createSendsFormAndImage() throws Exception {
		User me = login();
		CreateHuoDongActivity a = buildActivity(CreateHuoDongActivity.class).setup().get();
		Bitmap photo = pickImage(a, R.id.create_hd_page_add_img);
		assertSame(photo, bitmap(a.findViewById(R.id.huodong_img_will_upload)));
		String name = "音乐节" + newPhone();
		type(a, R.id.create_hd_page_hd_name_text, name);
		type(a, R.id.create_hd_page_hd_organizer_text, "乐队");
		type(a, R.id.create_hd_page_hd_shuoming_text, "露天演出");
		type(a, R.id.create_hd_address_edit, "湖边草坪");
		// Each row pairs a date field with a day of January 2027.
		int[][] dates = { { R.id.create_hd_start_date_edit, 5 }, { R.id.create_hd_end_date_edit, 6 } };
		for (int[] d : dates) {
			a.findViewById(d[0]).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// The month is zero-based, so 0 with day 5 shows as "2027-01-05".
			picker.updateDate(2027, 0, d[1]);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
		}
		// Each row holds a time field, an hour and a minute; 9 and 5 must show zero-padded as
		// "09:05".
		int[][] times = { { R.id.create_hd_start_time_edit, 9, 5 }, { R.id.create_hd_end_time_edit, 18, 30 } };
		for (int[] t : times) {
			a.findViewById(t[0]).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(t[1], t[2]);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
		}
		assertEquals("2027-01-05", text(a, R.id.create_hd_start_date_edit));
		assertEquals("09:05", text(a, R.id.create_hd_start_time_edit));
		a.findViewById(R.id.create_hd_city_edit).performClick();
		// The city picker's result comes back with code 2 and the area joined by commas; the field
		// shows it joined by spaces.
		shadowOf(a).receiveResult(opened(a, CitiesActivity.class), 2, new Intent().putExtra("area", "浙江省,杭州市,西湖区"));
		assertEquals("浙江省 杭州市 西湖区", text(a, R.id.create_hd_city_edit));
		// The official radio is expected to send act_nature "2" and to make the detail read 官方活动.
		a.findViewById(R.id.radioGuanfang).performClick();
		a.findViewById(R.id.create_huodong_page_submit_btn).performClick();
		waitForToast("活动发布成功");

		List<RspHuodong> all = GsonUtil.json2T(call("active/findAllActives.do", "locate", "active"), RspActivities.class).actives;
		RspHuodong h = all.stream().filter(x -> name.equals(x.act_name)).findFirst().get();
		// The expected values follow the order of the fields listed in the second list.
		assertEquals(Arrays.asList(me.user_id, "乐队", "露天演出", "湖边草坪", "2", "2027-01-05 09:05", "2027-01-06 18:30", "浙江省", "杭州市", "西湖区"),
				Arrays.asList(h.uid, h.act_organizer, h.act_details, h.act_Detailed_Address, h.act_nature, h.act_starTime,
						h.act_stopTime, h.act_province, h.act_downtown, h.act_district));
		assertUploaded(a, h.act_img_url);
		assertEquals("官方活动", text(detail(h.act_id), R.id.huodong_item_huodong_type));
	}

	/** Turning a wheel refreshes the next ones; confirming returns result 2 with "province,city,district". */
	@Test
	public void citiesCascadeAndReturnArea() {
		CitiesActivity a = buildActivity(CitiesActivity.class).setup().get();
		WheelView province = a.findViewById(R.id.id_province), city = a.findViewById(R.id.id_city), area = a.findViewById(R.id.id_area);
		assertEquals("北京市 市辖区 东城区", shown(province) + " " + shown(city) + " " + shown(area));
		// Dragging the area wheel up 5 rows must land on 海淀区.
		turn(area, 5);
		assertEquals("海淀区", shown(area));
		turn(province, 18);
		// Turning the province resets the city and area wheels to their first entries.
		assertEquals("广东省 广州市 市辖区", shown(province) + " " + shown(city) + " " + shown(area));
		turn(city, 2);
		assertEquals("深圳市 市辖区", shown(city) + " " + shown(area));
		turn(area, 3);
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("广东省,深圳市,南山区", shadowOf(a).getResultIntent().getStringExtra("area"));
		assertTrue(a.isFinishing());
	}

	/** The text of the wheel's middle row. */
	private static String shown(WheelView w) {
		// getItem is called with no convertView or parent, so it builds a fresh row for the
		// current index.
		return ((TextView) w.getViewAdapter().getItem(w.getCurrentItem(), null, null)).getText().toString();
	}

	/** A finger dragging the wheel up by that many rows, slowly enough not to fling. */
	private static void turn(View wheel, int rows) {
		// h is rows times a fifth of the wheel's height, which treats the wheel as five rows tall.
		// For example, a height of 500 and rows = 3 give h = 300, so the finger moves from y = 250
		// to y = -50.
		int h = wheel.getHeight() / 5 * rows, y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { y, y - h / 2, y - h, y - h };
		for (int i = 0; i < 4; i++) {
			// Events are 1000 ms apart and share one down time, which keeps the speed low enough
			// that the wheel does not fling.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, actions[i], 50, ys[i], 0));
		}
		// Lets the wheel finish settling on a row before it is read.
		shadowOf(getMainLooper()).idle();
	}

	/** Joining (after the confirm) and leaving a message need a user; an empty message toasts. */
	@Test
	public void detailNeedsLoginAndText() throws Exception {
		HuoDongDetailActivity a = detail(newActive(newUser(), "active", "讲座" + newPhone()).act_id);
		a.findViewById(R.id.act_detail_join_btn_bg).performClick();
		// The first click only raises the confirm dialog; LoginActivity opens only after the
		// confirm.
		assertNull(shadowOf(a).getNextStartedActivity());
		confirm();
		opened(a, LoginActivity.class);
		type(a, R.id.text_liuyan, "你好");
		a.findViewById(R.id.act_detail_liuyan_btn_bg).performClick();
		opened(a, LoginActivity.class);
		login();
		// A message made only of spaces counts as empty and gives the toast.
		type(a, R.id.text_liuyan, "  ");
		a.findViewById(R.id.act_detail_liuyan_btn_bg).performClick();
		assertEquals("请输入您的留言内容", ShadowToast.getTextOfLatestToast());
	}

	/** An unknown act_id shows err_msg; a failed request toasts 网络异常 and keeps the detail hidden; an empty reply changes nothing. */
	@Test
	public void detailErrMsgAndNetworkFailure() throws Exception {
		// Act id "0" is unknown, so the content stays INVISIBLE after the error toast.
		HuoDongDetailActivity a = buildActivity(HuoDongDetailActivity.class, new Intent().putExtra("act_id", "0")).setup().get();
		waitForToast("活动不存在");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.act_detail_parent_layout).getVisibility());
		withBackendDown(() -> {
			buildActivity(HuoDongListActivity.class).setup();
			waitForToast("网络异常");
			// Clears the list's toast, so the next wait sees the detail's own network toast.
			ShadowToast.reset();
			HuoDongDetailActivity b = buildActivity(HuoDongDetailActivity.class, new Intent().putExtra("act_id", "1")).setup().get();
			waitForToast("网络异常");
			assertEquals(View.INVISIBLE, b.findViewById(R.id.act_detail_parent_layout).getVisibility());
		});
		// Each screen is built while the backend answers with empty replies.
		emptyReply(() -> buildActivity(HuoDongListActivity.class).setup());
		emptyReply(() -> buildActivity(HuoDongDetailActivity.class, new Intent().putExtra("act_id", "1")).setup());
	}

	/** An empty reply to the join or to a message changes nothing; a detail with no message list still takes a message. */
	@Test
	public void detailEmptyRepliesAndNoMessageList() throws Exception {
		HuoDongDetailActivity a = detail(newActive(newUser(), "active", "茶会" + newPhone()).act_id);
		login();
		Button join = a.findViewById(R.id.act_detail_join_btn_bg);
		emptyReply(() -> {
			join.performClick();
			confirm();
		});
		assertTrue(join.isEnabled());
		type(a, R.id.text_liuyan, "你好");
		emptyReply(a.findViewById(R.id.act_detail_liuyan_btn_bg)::performClick);
		// The canned detail has only an id and an image and no message list, while the message
		// reply carries the new message; the screen must still add it to the list.
		withReplies(Map.of("Active_Details.do", "{\"err_code\":\"0\",\"active\":{\"act_id\":\"9\",\"act_img_url\":\"/a.jpg\"}}",
				"Act_message.do", "{\"err_code\":\"0\",\"err_msg\":\"留言成功\",\"message\":{\"user_name\":\"小王\",\"message\":\"我也来\"}}"), () -> {
			HuoDongDetailActivity b = detail("9");
			type(b, R.id.text_liuyan, "我也来");
			b.findViewById(R.id.act_detail_liuyan_btn_bg).performClick();
			waitForToast("留言成功");
			waitFor(() -> shows(b.findViewById(R.id.act_detail_liuyan_list_view), "我也来"));
		});
	}

	/** Login first, then the checks in screen order, then a failed upload toasts 网络异常. */
	@Test
	public void createChecksInScreenOrder() throws Exception {
		CreateHuoDongActivity a = buildActivity(CreateHuoDongActivity.class).setup().get();
		View submit = a.findViewById(R.id.create_huodong_page_submit_btn);
		submit.performClick();
		opened(a, LoginActivity.class);
		login();
		submit.performClick();
		assertEquals("请先选择活动图片", ShadowToast.getTextOfLatestToast());
		pickImage(a, R.id.create_hd_page_add_img);
		// The fields follow the screen's check order; filling each one with "1" lets the next
		// submit reach the next check.
		int[] fields = { R.id.create_hd_page_hd_name_text, R.id.create_hd_page_hd_organizer_text, R.id.create_hd_page_hd_shuoming_text,
				R.id.create_hd_start_date_edit, R.id.create_hd_start_time_edit, R.id.create_hd_end_date_edit,
				R.id.create_hd_end_time_edit, R.id.create_hd_address_edit };
		String[] toasts = { "活动名称不能为空", "主办方名称不能为空", "活动说明不能为空", "活动开始日期不能为空", "活动开始时间不能为空",
				"活动结束日期不能为空", "活动结束时间不能为空", "活动地点不能为空" };
		for (int i = 0; i < fields.length; i++) {
			submit.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(a, fields[i], "1");
		}
		// With every field filled, this last submit reaches the upload.
		offline(submit::performClick);
	}
}
