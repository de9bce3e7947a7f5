/*
 * Exercises MainActivity: its four tabs, the home page's ad banner and hot activities, the circles
 * and messages tabs, the sliding and drop-down menus, and the Menu and Back keys. open builds the
 * activity into the shared main field and waits for the ad pager's adapter; every other helper
 * reads views from main, so each test calls open first. click taps a view, runs the tasks already
 * due and returns the container's top child. idle advances the looper clock by a given number of
 * milliseconds, which the timing tests use to land just before or just after a deadline. failing
 * runs an action with the backend down and waits for a set number of toasts, and entries checks
 * that each view in a list opens the screen paired with it.
 */
package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvolin.believe.activity.chaungye.ChuangyeMainActivity;
import com.dorvolin.believe.activity.circle.CircleDetailActivity;
import com.dorvolin.believe.activity.circle.CreateCircleActivity;
import com.dorvolin.believe.activity.huodong.CreateHuoDongActivity;
import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.activity.huodong.HuoDongListActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.activity.menu.AboutUsActivity;
import com.dorvolin.believe.activity.menu.FeedBackActivity;
import com.dorvolin.believe.activity.user.ForgotPswActivity;
import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.activity.user.MyCollectActivity;
import com.dorvolin.believe.activity.user.MyJoinedActivity;
import com.dorvolin.believe.activity.user.MyReleaseActivity;
import com.dorvolin.believe.activity.user.MyScoreActivity;
import com.dorvolin.believe.activity.user.PerfectUserInfoActivity;
import com.dorvolin.believe.activity.user.RegisterActivity;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.rspdata.RspActivities;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {

	/**
	 * Set by open, and read by view, click, key and entries.
	 */
	private MainActivity main;

	private void open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the pager has an adapter, so later pager().getAdapter() calls do not meet
		// null.
		waitFor(() -> pager().getAdapter() != null);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	/** The tab on top of the container, the one the user sees. */
	private View top() {
		ViewGroup container = (ViewGroup) view(R.id.container);
		// Children are drawn in index order, so the last child is the tab that is visible.
		return container.getChildAt(container.getChildCount() - 1);
	}

	private View click(int id) {
		view(id).performClick();
		// idle(0) runs only the tasks already due and does not move the clock.
		idle(0);
		return top();
	}

	private static void idle(long ms) {
		// idleFor moves the main looper clock forward and runs every task that falls due within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Unlike HuodongTest.shows, findViewsWithText matches a TextView whose text contains the
	 * string, ignoring case, rather than an exact match.
	 */
	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private ViewPager pager() {
		return (ViewPager) view(R.id.main_believe_activities_pager);
	}

	private ListView circles() {
		// The pull-to-refresh wrapper holds the ListView that owns the adapter.
		return ((PullToRefreshListView) view(R.id.circle_list_view)).getRefreshableView();
	}

	private Circle lastCircle() {
		// The circles tests expect the circle added most recently to be the last row of the list.
		return (Circle) circles().getAdapter().getItem(circles().getCount() - 1);
	}

	/** Runs action with the backend down until the toasts of its failed requests have come. */
	private static void failing(Runnable action, int toasts) throws Exception {
		withBackendDown(() -> {
			action.run();
			// The wait sits inside withBackendDown so the failures happen while the backend is
			// down; the count must reach toasts exactly.
			waitFor(() -> ShadowToast.shownToastCount() == toasts);
		});
		// The most recent toast must be the network error.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	private static List<RspHuodong> list(String path, String... params) throws Exception {
		return GsonUtil.json2T(call(path, params), RspActivities.class).actives;
	}

	private void key(int code) {
		// Both a down and an up event are sent, so the key counts as a full press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void entries(int[] ids, Class<?>... screens) {
		for (int i = 0; i < ids.length; i++) {
			// ids and screens are paired by index; each click must start the screen at the same
			// index.
			click(ids[i]);
			opened(main, screens[i]);
		}
	}

	/** The four tabs swap their fragments in the container, the home page first. */
	@Test
	public void tabsSwapFragments() throws Exception {
		open();
		// The home tab is the first on top, before any radio has been clicked.
		assertNotNull(top().findViewById(R.id.main_scrollView));
		assertNotNull(click(R.id.radio_sheyishe).findViewById(R.id.btn_sheyishe));
		assertNotNull(click(R.id.radio_believe_quanzi).findViewById(R.id.circle_list_view));
		assertTrue(shows(click(R.id.radio_msg), "暂无消息"));
		assertNotNull(click(R.id.radio_believe).findViewById(R.id.main_scrollView));
		// Going back to sheyishe checks that a tab already shown once comes to the front again and
		// that its radio becomes checked.
		assertNotNull(click(R.id.radio_sheyishe).findViewById(R.id.btn_sheyishe));
		assertTrue(((RadioButton) view(R.id.radio_sheyishe)).isChecked());
		assertFalse(((RadioButton) view(R.id.radio_believe)).isChecked());
	}

	/** A banner of the ad activities and three hot ones; taps open their details; a pull reloads. */
	@Test
	public void homePageShowsAdsAndHotActivities() throws Exception {
		User user = newUser();
		// Three "active" activities are made so the hot section has enough entries to show.
		for (int i = 0; i < 3; i++) {
			newActive(user, "active", "热门" + i);
		}
		RspHuodong ad = newActive(user, "ad", "广告");
		open();
		waitFor(() -> view(R.id.hot_layout).isShown());
		// The expected values are read from the backend rather than fixed, so earlier data does
		// not change the test.
		List<RspHuodong> hot = list("active/findHotActives.do");
		int ads = list("active/findAllActives.do", "locate", "ad").size();
		// Each ad gets one pager page and one indicator dot.
		assertEquals(ads, pager().getAdapter().getCount());
		assertEquals(ads, ((ViewGroup) view(R.id.view_believe_activities_points)).getChildCount());
		// Each row holds a hot item's clickable container, its name view and its address view.
		int[][] items = { { R.id.main_active_item1, R.id.hot_active_item1_name, R.id.hot_active_item1_address },
				{ R.id.main_active_item2, R.id.hot_active_item2_name, R.id.hot_active_item2_address },
				{ R.id.main_active_item3, R.id.hot_active_item3_name, R.id.hot_active_item3_address } };
		for (int i = 0; i < 3; i++) {
			assertEquals(hot.get(i).act_name, text(view(items[i][1])));
			assertEquals(hot.get(i).act_Detailed_Address, text(view(items[i][2])));
			click(items[i][0]);
			assertEquals(hot.get(i).act_id, shadowOf(main).getNextStartedActivity().getStringExtra("act_id"));
		}
		// Jumps to the last page without animation; idle(100) lets the pager settle before its
		// children are read.
		pager().setCurrentItem(ads - 1, false);
		idle(100);
		for (int i = 0; i < pager().getChildCount(); i++) {
			// Only the child whose left edge equals the pager's scroll position is visible, so
			// only that page is clicked; the check below expects it to open the ad just created.
			if (pager().getChildAt(i).getLeft() == pager().getScrollX()) {
				pager().getChildAt(i).performClick();
			}
		}
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(HuoDongDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ad.act_id, detail.getStringExtra("act_id"));
		newActive(user, "ad", "新广告");
		pull(view(R.id.main_scrollView));
		// One more ad after the pull means one more page.
		waitFor(() -> pager().getAdapter().getCount() == ads + 1);
	}

	/** Under three hot activities the hot part hides, no ads gives a placeholder, "FF" toasts. */
	@Test
	public void homePageHidesHotPartAndShowsPlaceholder() throws Exception {
		User user = newUser();
		for (int i = 0; i < 3; i++) {
			newActive(user, "active", "热门" + i);
		}
		open();
		waitFor(() -> view(R.id.hot_layout).isShown());
		withBackendDown(() -> {}); // back empty: no ads, and only the hot ones below
		// A new user with only two activities, which must leave the hot part hidden.
		user = newUser();
		newActive(user, "active", "一");
		newActive(user, "active", "二");
		// The old adapter is kept so the wait can see that the pull installed a new one.
		Object before = pager().getAdapter();
		pull(view(R.id.main_scrollView));
		waitFor(() -> !view(R.id.hot_layout).isShown() && pager().getAdapter() != before);
		assertFalse(view(R.id.main_page_hot_activities_layout).isShown());
		// With no ads the pager holds one placeholder page, and the indicator dots are hidden.
		assertEquals(1, pager().getAdapter().getCount());
		assertFalse(view(R.id.view_believe_activities_points).isShown());
		pager().getChildAt(0).performClick();
		// Tapping the placeholder starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// A third activity makes the hot part show again after the next pull.
		newActive(user, "active", "三");
		pull(view(R.id.main_scrollView));
		waitFor(() -> view(R.id.hot_layout).isShown());
		// A failed pull must give exactly two network toasts and must leave both hot layouts
		// hidden.
		failing(() -> pull(view(R.id.main_scrollView)), 2);
		assertFalse(view(R.id.hot_layout).isShown());
		assertFalse(view(R.id.main_page_hot_activities_layout).isShown());
	}

	/** The home links, the sliding menu button and the drop-down menu's entries. */
	@Test
	public void homeLinksAndDropDownMenu() throws Exception {
		open();
		click(R.id.main_page_activity_text);
		opened(main, HuoDongListActivity.class);
		click(R.id.main_page_chuangyeu_text);
		opened(main, ChuangyeMainActivity.class);
		click(R.id.believe_page_btn_menu);
		assertTrue(view(R.id.menu_layout_user_logout).isShown());
		// Closes the sliding menu, so the drop-down button underneath can take clicks.
		main.menu.showContent();
		// The third and fourth items open no screen; null stands for "nothing started".
		Class<?>[] screens = { CreateHuoDongActivity.class, CreateCircleActivity.class, null, null };
		for (int i = 0; i < 4; i++) {
			click(R.id.believe_page_btn_more);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView items = (ListView) pop.getContentView().findViewById(R.id.area_list);
			// The drop-down list always has four rows.
			assertEquals(4, items.getChildCount());
			items.getChildAt(i).performClick();
			idle(0);
			// Every item closes the popup, including those that open nothing.
			assertFalse(pop.isShowing());
			if (screens[i] == null) {
				assertNull(shadowOf(main).getNextStartedActivity());
			} else {
				opened(main, screens[i]);
			}
		}
	}

	/** 射箭 plays loadingIv's frames, then flies the arrow. */
	@Test
	public void sheyisheShootsArrow() throws Exception {
		open();
		click(R.id.radio_sheyishe);
		long clicked = SystemClock.uptimeMillis();
		click(R.id.btn_sheyishe);
		View arrow = view(R.id.jiantou);
		// The frame animation must already be running right after the click.
		assertTrue(((AnimationDrawable) view(R.id.loadingIv).getBackground()).isRunning());
		// A redraw can move the clock on by a frame, so the 800 ms run from the click.
		idle(790 - (SystemClock.uptimeMillis() - clicked));
		// 790 ms after the click the arrow has no animation yet.
		assertNull(arrow.getAnimation());
		idle(10);
		// At 800 ms the arrow has a TranslateAnimation and is INVISIBLE.
		assertTrue(arrow.getAnimation() instanceof TranslateAnimation);
		assertEquals(View.INVISIBLE, arrow.getVisibility());
	}

	/** The circles tab lists the circles; a pull plays its sounds and reloads; a tap opens the detail. */
	@Test
	public void circlesTabListsPullsAndOpens() throws Exception {
		int[] sounds = { R.raw.pull_event, R.raw.refreshing_sound, R.raw.reset_sound };
		for (int id : sounds) {
			// Each sound is registered under its android.resource URI with a 500 ms duration and
			// no preparation delay, so ShadowMediaPlayer can play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorvolin.believe/" + id),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		List<ShadowMediaPlayer> played = new ArrayList<>();
		// Records each created player in order, so the order of the sounds can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		User user = newUser();
		newCircle(user, "跑步圈");
		open();
		click(R.id.radio_believe_quanzi);
		// Polls until the first circle shows as the last row.
		waitFor(() -> circles().getCount() > 0 && "跑步圈".equals(lastCircle().circle_name));
		Circle added = newCircle(user, "读书圈");
		pull(view(R.id.circle_list_view));
		waitFor(() -> "读书圈".equals(lastCircle().circle_name));
		// The pull must create exactly three players, in the order of sounds, and each must be
		// started.
		assertEquals(3, played.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(sounds[i], played.get(i).getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, played.get(i).getState());
		}
		int last = circles().getCount() - 1;
		// The row is built from the adapter with no convertView, so it exists even when it is
		// scrolled off screen.
		View row = circles().getAdapter().getView(last, null, circles());
		assertEquals("读书圈", text(row.findViewById(R.id.circle_item_name)));
		// The item id passed along is the position itself.
		circles().performItemClick(row, last, last);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(added.circle_id, detail.getStringExtra("circle_id"));
	}

	/** A failed circle list toasts 网络异常. */
	@Test
	public void circlesTabFailureToasts() throws Exception {
		open();
		// Opening the circles tab with the backend down must give exactly one network toast.
		failing(() -> click(R.id.radio_believe_quanzi), 1);
	}

	/** The messages tab shows fragment_message. */
	@Test
	public void messagesTabShowsMessagePage() throws Exception {
		open();
		View messages = click(R.id.radio_msg);
		assertTrue(messages.isShown());
		assertTrue(shows(messages, "暂无消息"));
	}

	/** The logged-in panel and its entries, logout after confirming, the logged-out panel's entries. */
	@Test
	public void slidingMenuPanelsEntriesAndLogout() throws Exception {
		// Logging in before open makes the sliding menu show the logged-in panel.
		User me = login();
		open();
		click(R.id.believe_page_btn_menu);
		assertTrue(view(R.id.menu_layout_user_login).isShown());
		assertFalse(view(R.id.menu_layout_user_logout).isShown());
		// Without a nick name, the menu shows the mobile number.
		assertEquals(me.mobile_no, text(view(R.id.text_user_name)));
		// Some entries lead to the same screen: menu_activity_text and menu_my_joined_layout both
		// open MyJoinedActivity, and menu_score_text and menu_my_score_layout both open
		// MyScoreActivity.
		entries(new int[] { R.id.text_fill_user_info, R.id.menu_activity_text, R.id.menu_score_text,
				R.id.menu_collect_text, R.id.menu_my_fabu_layout, R.id.menu_my_joined_layout, R.id.menu_my_score_layout,
				R.id.menu_my_feedback_layout, R.id.menu_about_layout, R.id.forgot_psw_layout },
				PerfectUserInfoActivity.class, MyJoinedActivity.class, MyScoreActivity.class, MyCollectActivity.class,
				MyReleaseActivity.class, MyJoinedActivity.class, MyScoreActivity.class, FeedBackActivity.class,
				AboutUsActivity.class, ForgotPswActivity.class);
		click(R.id.menu_logout_btn);
		// The positive button confirms the logout, which clears the cached user and swaps the
		// panels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertNull(MyApp.cache.user);
		assertFalse(view(R.id.menu_layout_user_login).isShown());
		assertTrue(view(R.id.menu_layout_user_logout).isShown());
		entries(new int[] { R.id.menu_login_btn, R.id.menu_register_btn, R.id.menu_my_feedback_layout_logout,
				R.id.menu_about_layout_logout }, LoginActivity.class, RegisterActivity.class, FeedBackActivity.class,
				AboutUsActivity.class);
	}

	/** The nick name rather than the phone; 取消 keeps the user; 我的发布 asks to log in first. */
	@Test
	public void slidingMenuNickNameCancelAndLoginFirst() throws Exception {
		User me = newUser();
		// The nick name is set only on the cached copy, which is where the menu reads it.
		me.nick_name = "小明";
		MyApp.cache.save(me);
		open();
		click(R.id.believe_page_btn_menu);
		assertEquals("小明", text(view(R.id.text_user_name)));
		click(R.id.menu_logout_btn);
		// The negative button cancels, so the user and the logged-in panel stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNotNull(MyApp.cache.user);
		assertTrue(view(R.id.menu_layout_user_login).isShown());
		// With the cache cleared, 我的发布 must send the user to LoginActivity.
		MyApp.cache.clearUserData();
		click(R.id.menu_my_fabu_layout);
		opened(main, LoginActivity.class);
	}

	/** Menu opens the sliding menu; Back toasts, and a second Back within 3 s finishes. */
	@Test
	public void menuAndBackKeys() throws Exception {
		open();
		// With no user, the Menu key opens the sliding menu on its logged-out panel.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(view(R.id.menu_layout_user_logout).isShown());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// At 2990 ms the second Back still falls inside the 3 s window, so it finishes the
		// activity.
		idle(2990);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
		idle(10);
	}

	/** A second Back after 3 s only toasts again. */
	@Test
	public void backAfterThreeSecondsStartsOver() throws Exception {
		open();
		key(KeyEvent.KEYCODE_BACK);
		// At exactly 3000 ms the window has closed, so the second Back counts as a first press: it
		// toasts again and gives two toasts in all.
		idle(3000);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		idle(3000);
	}
}
