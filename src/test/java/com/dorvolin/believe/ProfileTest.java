/*
 * Robolectric tests for profile editing, the joined and released activity lists, feedback and
 * three static menu pages, run against the server reached through the base class helpers. Each
 * test first creates users and activities or logs in, then types into fields and clicks, waiting
 * on a finishing flag, a toast or the list contents. listPullTap serves both list screens: its
 * seed callback adds one activity before the screen opens and another before the pull, so a
 * refresh must grow the list from one name to two. The app-wide MyApp.cache user is read back to
 * see what a submit stored.
 */
package com.dorvolin.believe;

import static com.dorvolin.believe.UserTest.check;
import static com.dorvolin.believe.UserTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.activity.menu.AboutUsActivity;
import com.dorvolin.believe.activity.menu.FeedBackActivity;
import com.dorvolin.believe.activity.user.MyCollectActivity;
import com.dorvolin.believe.activity.user.MyJoinedActivity;
import com.dorvolin.believe.activity.user.MyReleaseActivity;
import com.dorvolin.believe.activity.user.MyScoreActivity;
import com.dorvolin.believe.activity.user.PerfectUserInfoActivity;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.rspdata.RspHuodong;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ProfileTest extends AppTestBase {

	/**
	 * Field ids shared by fill and by the step-by-step checks, so both address the same inputs.
	 */
	private static final int NAME = R.id.text_user_name, NICK = R.id.text_nick_name, EMAIL = R.id.text_user_email,
			ADDRESS = R.id.text_user_address, SUBMIT = R.id.submit_btn;

	/**
	 * Fills all four text fields with values that pass every check in completeProfileChecks; the
	 * sex radio buttons are left untouched.
	 */
	private static void fill(Activity a) {
		type(a, NAME, "张三");
		type(a, NICK, "小三");
		type(a, EMAIL, "zs@example.com");
		type(a, ADDRESS, "人民路2号");
	}

	/** The cached user shown, a plain update, then gallery, cropper, saved image and the update with it. */
	@Test
	public void completeProfileWithAndWithoutHeadImage() throws Exception {
		login();
		PerfectUserInfoActivity a = open(PerfectUserInfoActivity.class);
		// Before anything is typed, the man option is the checked default.
		assertTrue(((RadioButton) a.findViewById(R.id.radio_man)).isChecked());
		fill(a);
		((RadioButton) a.findViewById(R.id.radio_woman)).setChecked(true);
		// The submit replies asynchronously, so the toast and cache assertions only hold once
		// waitFor sees the activity finishing.
		a.findViewById(SUBMIT).performClick();
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("女", MyApp.cache.user.sex);
		// No image was picked in this first round, so the cached head image stays null.
		assertNull(MyApp.cache.user.head_img_url);

		// A second screen reads the cached user back into its fields, which shows the first submit
		// was kept.
		PerfectUserInfoActivity b = open(PerfectUserInfoActivity.class);
		assertEquals("张三", text(b, NAME));
		assertEquals("zs@example.com", text(b, EMAIL));
		assertTrue(((RadioButton) b.findViewById(R.id.radio_woman)).isChecked());
		ImageView head = b.findViewById(R.id.uc_user_head_img);
		Bitmap photo = pickImage(b, R.id.uc_user_head_img);
		// assertSame requires the head view to show the very Bitmap object pickImage returned, not
		// a copy.
		assertSame(photo, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// After the crop, exactly one non-empty .jpg must sit in the app files directory.
		File[] saved = b.getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertTrue(saved.length == 1 && saved[0].length() > 0);
		b.findViewById(SUBMIT).performClick();
		waitFor(b::isFinishing);
		// The second submit happens with the saved image, and the cached head image path now
		// starts with /upload/.
		assertTrue(MyApp.cache.user.head_img_url.startsWith("/upload/"));
		// The name was never retyped on screen b, so it came from the prefilled field.
		assertEquals("张三", MyApp.cache.user.user_name);
	}

	/** Name, nick, email, its form and address checked in screen order; a network failure leaves the cached user as it was. */
	@Test
	public void completeProfileChecks() throws Exception {
		login();
		PerfectUserInfoActivity a = open(PerfectUserInfoActivity.class);
		// Each check types one more field, then clicks; the toast names the first field still
		// failing. For example, once NAME holds 张三, the empty nick gives 昵称不能为空. These lines
		// follow the order in which the screen checks.
		check(a, SUBMIT, "用户名不能为空");
		check(a, SUBMIT, "昵称不能为空", NAME, "张三");
		check(a, SUBMIT, "邮箱不能为空", NICK, "小三");
		// zs@example gets past the empty check but is refused by the format check; the next line's
		// address is accepted.
		check(a, SUBMIT, "邮箱格式不正确", EMAIL, "zs@example");
		check(a, SUBMIT, "请输入您的地址", EMAIL, "zs@example.com");
		type(a, ADDRESS, "人民路2号");
		// The submit fails on the network, the screen stays open, and the cached user still has no
		// nick, so a failed reply writes nothing.
		offline(a.findViewById(SUBMIT)::performClick);
		assertFalse(a.isFinishing());
		assertNull(MyApp.cache.user.nick_name);
	}

	/**
	 * Collects each adapter item's act_name in adapter order; the cast expects every item to be an
	 * RspHuodong.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((RspHuodong) list.getAdapter().getItem(i)).act_name);
		}
		return names;
	}

	/** Opens the list, finds the first item, pulls to find the second, taps it: its detail opens. */
	private static void listPullTap(Class<? extends Activity> c, int id, Callable<RspHuodong> seed) throws Exception {
		// The first activity exists before the screen opens, so the first load must show it.
		RspHuodong first = seed.call();
		Activity a = open(c);
		PullToRefreshListView view = a.findViewById(id);
		ListView list = view.getRefreshableView();
		// The list must equal exactly the one name, so another user's activity appearing would
		// fail here.
		waitFor(() -> names(list).equals(List.of(first.act_name)));
		// This one is created after the first load, so only the pull's refresh can bring it in.
		RspHuodong second = seed.call();
		pull(view);
		// The order must be first then second, and nothing else may be present.
		waitFor(() -> names(list).equals(List.of(first.act_name, second.act_name)));
		// Position 1 is the second seeded activity, per the order names just confirmed.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HuoDongDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries that activity's act_id under the act_id extra.
		assertEquals(second.act_id, detail.getStringExtra("act_id"));
	}

	/** My joined lists the activities the user joined; pull reloads; a tap opens the detail. */
	@Test
	public void myJoinedListsJoinedActivities() throws Exception {
		User me = login(), other = newUser();
		// The other user's activity is not joined by me, so the list must leave it out.
		newActive(other, "active", "别人的活动");
		listPullTap(MyJoinedActivity.class, R.id.my_joined_list_view, () -> {
			// The System.nanoTime suffix gives each seed call a distinct name, so the two names
			// differ.
			RspHuodong h = newActive(other, "active", "参加的活动" + System.nanoTime());
			call("user/userAddActive.do", "act_id", h.act_id, "user_id", me.user_id);
			return h;
		});
	}

	/** My released lists the user's own activities; pull reloads; a tap opens the detail. */
	@Test
	public void myReleasedListsOwnActivities() throws Exception {
		User me = login();
		// Another user's activity that must not appear among my releases.
		newActive(newUser(), "active", "别人的活动");
		listPullTap(MyReleaseActivity.class, R.id.my_release_list_view,
				() -> newActive(me, "active", "发布的活动" + System.nanoTime()));
	}

	/** Feedback sends content, email and phone and toasts err_msg. */
	@Test
	public void feedbackToastsReply() throws Exception {
		FeedBackActivity a = open(FeedBackActivity.class);
		type(a, R.id.feed_back_content_edit, "很好用");
		type(a, R.id.fd_page_email_edit, "zs@example.com");
		type(a, R.id.fd_page_phone_edit, newPhone());
		a.findViewById(R.id.feed_submit_btn).performClick();
		waitForToast("感谢您的反馈");
	}

	/** A network failure toasts 网络异常 on my joined, my released and feedback; an empty reply changes nothing. */
	@Test
	public void listsAndFeedbackOffline() throws Exception {
		login();
		offline(() -> open(MyJoinedActivity.class));
		// After the failure, no loading dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		offline(() -> open(MyReleaseActivity.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		FeedBackActivity a = open(FeedBackActivity.class);
		offline(a.findViewById(R.id.feed_submit_btn)::performClick);
		// An empty reply is tried on the list load and on the feedback submit; the helper alone
		// judges the outcome.
		emptyReply(() -> open(MyJoinedActivity.class));
		emptyReply(a.findViewById(R.id.feed_submit_btn)::performClick);
	}

	/** About us, my score and my collect show their pages; back closes them. */
	@Test
	public void staticPagesOpenAndClose() {
		// Each pair is a screen class and a title that must appear exactly once in its view tree.
		Object[][] pages = { { AboutUsActivity.class, "关于我们" }, { MyScoreActivity.class, "我的积分" },
				{ MyCollectActivity.class, "我的收藏" } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) p[0]);
			ArrayList<View> found = new ArrayList<>();
			// FIND_VIEWS_WITH_TEXT collects the views whose text contains the string, ignoring
			// case.
			a.getWindow().getDecorView().findViewsWithText(found, (String) p[1], View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, found.size());
			// The back button must finish the screen at once, with no waiting.
			a.findViewById(R.id.btnBack).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
