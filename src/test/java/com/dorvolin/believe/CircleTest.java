/*
 * Exercises the circle screens against the backend at HttpUtil.BASE_URL: creating a circle with an
 * image and five text fields, the circle detail with joining, its popup menu and pull-to-refresh,
 * and the failure paths. The helpers shows, bitmap, confirm, waitForImage and assertUploaded come
 * from HuodongTest; detail builds CircleDetailActivity for one circle id. Because the detail loads
 * asynchronously, the tests poll members, the member-count text, with waitFor. Test data is set up
 * through direct backend calls such as newCircle and call, and names get newPhone() appended so
 * that a lookup by name finds this test's circle.
 */
package com.dorvolin.believe;

import static android.os.Looper.getMainLooper;
import static com.dorvolin.believe.HuodongTest.assertUploaded;
import static com.dorvolin.believe.HuodongTest.bitmap;
import static com.dorvolin.believe.HuodongTest.confirm;
import static com.dorvolin.believe.HuodongTest.shows;
import static com.dorvolin.believe.HuodongTest.waitForImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.circle.CircleDetailActivity;
import com.dorvolin.believe.activity.circle.CreateCircleActivity;
import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.rspdata.RspCircle;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.GsonUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CircleTest extends AppTestBase {

	/**
	 * The order matches the screen's checks: the values in the create test and the toasts in the
	 * check test are indexed the same way.
	 */
	private static final int[] FIELDS = { R.id.create_circle_page_circle_name_text, R.id.create_circle_page_circle_type_text,
			R.id.create_circle_page_circle_shuoming_text, R.id.create_circle_page_mubiao_number_text,
			R.id.create_circle_page_everyone_number_text };

	/** Gives the user a head image through the profile upload. */
	private static void headImage(User u) throws Exception {
		// A single "file" part of three bytes labelled image/jpeg is enough for the server to
		// store a head image.
		HttpEntity body = MultipartEntityBuilder.create()
				.addBinaryBody("file", new byte[] { 4, 5, 6 }, ContentType.create("image/jpeg"), "head.jpg").build();
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.BASE_URL + "user/updateUserMessageAndHeadImage.do?user_id=" + u.user_id).openConnection();
		c.setDoOutput(true);
		// The header is taken from the entity because it carries the multipart boundary that the
		// body was written with.
		c.setRequestProperty("Content-Type", body.getContentType().getValue());
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		// The reply is read as UTF-8 JSON into RspUser, and u takes the server's head_img_url,
		// which the join test later expects in the member grid.
		u.head_img_url = GsonUtil.json2T(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), RspUser.class).user.head_img_url;
	}

	private static CircleDetailActivity detail(String circleId) {
		// The circle_id extra is the only input the detail screen gets.
		return buildActivity(CircleDetailActivity.class, new Intent().putExtra("circle_id", circleId)).setup().get();
	}

	private static String members(CircleDetailActivity a) {
		return text(a, R.id.text_circle_chengyuan_count);
	}

	/** Gallery and crop, the five fields and the multipart upload; toasts err_msg. */
	@Test
	public void createUploadsCircleWithImage() throws Exception {
		User me = login();
		CreateCircleActivity a = buildActivity(CreateCircleActivity.class).setup().get();
		Bitmap photo = pickImage(a, R.id.create_cricle_page_add_img);
		assertSame(photo, bitmap(a.findViewById(R.id.circle_img_will_upload)));
		// values[0] is made distinct so that it can find the created circle below. The numbers are
		// typed as strings because the entity fields they are compared with are strings.
		String[] values = { "羽毛球" + newPhone(), "运动", "每周打球", "20", "3" };
		for (int i = 0; i < FIELDS.length; i++) {
			type(a, FIELDS[i], values[i]);
		}
		a.findViewById(R.id.create_circle_page_submit_btn).performClick();
		waitForToast("圈子创建成功");
		Circle c = GsonUtil.json2T(call("circle/findAllCircles.do"), RspCircle.class).circles.stream()
				.filter(x -> values[0].equals(x.circle_name)).findFirst().get();
		// The five typed values must come back in FIELDS order as name, class, details, goal
		// number and people number.
		assertEquals(Arrays.asList(values), Arrays.asList(c.circle_name, c.circle_class, c.circle_details, c.circle_goalnumber, c.circle_peopleNumber));
		assertEquals(me.user_id, c.user_id);
		// The jpg the screen saved must match the bytes the server serves at circle_img_url.
		assertUploaded(a, c.circle_img_url);
	}

	/** The detail with the members' head images; join after the confirm reloads it as joined; the menu items toast; a pull reloads. */
	@Test
	public void detailJoinsMenuAndReloads() throws Exception {
		// The circle belongs to another user, so the logged-in user starts outside it and the
		// count reads 0.
		Circle c = newCircle(newUser(), "读书圈" + newPhone());
		User me = login();
		// The member grid can only show a head image if the user has one, so one is uploaded
		// before the detail opens.
		headImage(me);
		CircleDetailActivity a = detail(c.circle_id);
		waitFor(() -> "圈成员(0)".equals(members(a)));
		assertEquals(Arrays.asList(c.circle_name, c.circle_details, c.circle_id, "运动"), Arrays.asList(text(a, R.id.text_circle_name),
				text(a, R.id.text_circle_shuoming), text(a, R.id.text_circle_detail_code), text(a, R.id.text_circle_detail_type)));
		// waitForImage looks the image up in the loader's cache by URL, so this URL has to match
		// the one the screen loaded exactly; substring(1) drops the first character of the stored
		// path before it is joined to BASE_URL.
		waitForImage(a.findViewById(R.id.img_circle_detail), HttpUtil.BASE_URL + c.circle_img_url.substring(1));
		Button join = a.findViewById(R.id.btn_circle_detail_join);
		join.performClick();
		confirm();
		waitForToast("加入圈子成功");
		waitFor(() -> "圈成员(1)".equals(members(a)));
		assertEquals("已经加入", join.getText().toString());
		assertFalse(join.isEnabled());
		GridView grid = a.findViewById(R.id.gridview);
		// After the join the grid must hold two children, and child 1 is checked for the joining
		// user's head image.
		waitFor(() -> grid.getChildCount() == 2);
		waitForImage(grid.getChildAt(1).findViewById(R.id.circle_circle_user_head_img), HttpUtil.BASE_URL + me.head_img_url.substring(1));

		for (String item : new String[] { "删除圈", "修改圈", "分享圈", "设置通知" }) {
			// The menu is opened again on every round, because picking an item closes it, as the
			// assertion at the end of the round checks.
			a.findViewById(R.id.img_circle_detail_top_right).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Idling after the popup is fetched lets its list lay out its rows before they are
			// searched.
			shadowOf(getMainLooper()).idle();
			ListView items = menu.getContentView().findViewById(R.id.area_list);
			for (int i = 0; i < items.getChildCount(); i++) {
				if (shows(items.getChildAt(i), item)) {
					items.getChildAt(i).performClick();
				}
			}
			shadowOf(getMainLooper()).idle();
			assertEquals(item, ShadowToast.getTextOfLatestToast());
			assertFalse(menu.isShowing());
		}

		// A second member is added straight on the server; the screen only learns of it after the
		// pull, which moves the count to 2.
		call("user/userAddCiecle.do", "circle_id", c.circle_id, "user_id", newUser().user_id);
		pull(a.findViewById(R.id.circle_detail_scroll_layout));
		waitFor(() -> "圈成员(2)".equals(members(a)));
	}

	/** Login first, the five checks in screen order, then a failed upload toasts 网络异常. */
	@Test
	public void createChecksInScreenOrder() throws Exception {
		CreateCircleActivity a = buildActivity(CreateCircleActivity.class).setup().get();
		View submit = a.findViewById(R.id.create_circle_page_submit_btn);
		// With no user logged in, the first submit must go to LoginActivity before any field is
		// checked.
		submit.performClick();
		opened(a, LoginActivity.class);
		login();
		submit.performClick();
		assertEquals("请先选择活动图片", ShadowToast.getTextOfLatestToast());
		pickImage(a, R.id.create_cricle_page_add_img);
		String[] toasts = { "圈子名称不能为空", "圈子类型不能为空", "圈子说明不能为空", "请输入圈子的目标人数", "输入每个成员引进人数" };
		// Each round submits, expects the toast for the first empty field, then fills that field
		// so the next round reaches the next check; after the loop every field is filled.
		for (int i = 0; i < FIELDS.length; i++) {
			submit.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(a, FIELDS[i], "5");
		}
		// With every field filled, the last submit reaches the upload, which runs under offline.
		offline(submit::performClick);
	}

	/** Joining needs a user (after the confirm); a refused join shows err_msg and keeps the button; an unknown circle shows err_msg; a failed request toasts 网络异常 and hides the detail; an empty reply changes nothing. */
	@Test
	public void detailLoginErrMsgAndNetworkFailure() throws Exception {
		Circle c = newCircle(newUser(), "棋社" + newPhone());
		CircleDetailActivity a = detail(c.circle_id);
		waitFor(() -> "圈成员(0)".equals(members(a)));
		Button join = a.findViewById(R.id.btn_circle_detail_join);
		join.performClick();
		// The first click only raises the confirm dialog; nothing starts until it is confirmed.
		assertNull(shadowOf(a).getNextStartedActivity());
		confirm();
		opened(a, LoginActivity.class);
		User gone = new User();
		// User id "0" is one the server answers with 用户不存在, and the button must stay enabled after
		// the refusal.
		gone.user_id = "0";
		MyApp.cache.save(gone);
		join.performClick();
		confirm();
		waitForToast("用户不存在");
		assertTrue(join.isEnabled());
		// An empty reply to the join must leave the button enabled, and an empty reply to the
		// detail load must not break the build.
		emptyReply(() -> {
			join.performClick();
			confirm();
		});
		assertTrue(join.isEnabled());
		emptyReply(() -> detail(c.circle_id));

		// Circle id "0" is unknown to the server, which must produce the 圈子不存在 toast.
		detail("0");
		waitForToast("圈子不存在");
		withBackendDown(() -> {
			CircleDetailActivity b = detail(c.circle_id);
			waitForToast("网络异常");
			// When the load fails, the detail content stays INVISIBLE.
			assertEquals(View.INVISIBLE, b.findViewById(R.id.circle_detail_parent_layout).getVisibility());
		});
	}
}
