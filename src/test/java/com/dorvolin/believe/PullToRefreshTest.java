/*
 * Drives the pull-to-refresh list on HuoDongListActivity with synthetic touch events and checks
 * its header text, scroll offset and sounds through the pull, release, loading and reset states.
 * ShadowMediaPlayer hooks record every MediaPlayer the app creates, so played() can report the raw
 * resource ids in creation order. A second activity is added after the first load, so only the
 * refresh can show it.
 */
package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvolin.believe.activity.huodong.HuoDongListActivity;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.rspdata.RspHuodong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PullToRefreshTest extends AppTestBase {

	/**
	 * Filled by the create listener and emptied by each played() call.
	 */
	private final List<MediaPlayer> sounds = new ArrayList<>();
	private PullToRefreshListView list;

	/** A finger on the screen, y measured from the list's top. */
	private void touch(int action, float y) {
		// Turns the list-relative y into window coordinates and sends the event to the root view,
		// so it travels the normal dispatch path. x is fixed at 100 and the down time at 0.
		int[] at = new int[2];
		list.getLocationInWindow(at);
		list.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, at[1] + y, 0));
	}

	private String header() {
		return ((TextView) list.findViewById(R.id.pull_to_refresh_text)).getText().toString();
	}

	/**
	 * Clearing after reading means each assertion sees only the sounds since the previous call.
	 */
	private List<Integer> played() {
		List<Integer> ids = new ArrayList<>();
		for (MediaPlayer p : sounds) {
			ids.add(((ShadowMediaPlayer) Shadow.extract(p)).getSourceResId());
		}
		sounds.clear();
		return ids;
	}

	/**
	 * Linear scan of the adapter for an item with exactly this act_name.
	 */
	private boolean shows(String name) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((RspHuodong) adapter.getItem(i)).act_name)) {
				return true;
			}
		}
		return false;
	}

	/** The pull states on HuoDongListActivity, its sounds, the refresh and its reset. */
	@Test
	public void pullStatesRefreshTheList() throws Exception {
		// Gives every data source an empty MediaInfo, so the shadow can create players for the raw
		// sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		User user = newUser();
		// The mobile_no suffix makes the activity names unique to this user.
		newActive(user, "active", "先有" + user.mobile_no);
		HuoDongListActivity screen = Robolectric.buildActivity(HuoDongListActivity.class).setup().get();
		list = screen.findViewById(R.id.hd_list_view);
		waitFor(() -> shows("先有" + user.mobile_no));
		newActive(user, "active", "后有" + user.mobile_no);
		assertEquals("下拉刷新...", header());

		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 100);
		// A drag from 10 to 100 is 90 px of finger travel but scrolls only -45, so the list moves
		// half the distance, upward in scroll terms to reveal the header.
		assertEquals(-45, list.getScrollY());
		assertEquals("下拉刷新...", header());
		touch(MotionEvent.ACTION_MOVE, 200);
		// Between a travel of 90 and 190, the header switches to the release state.
		assertEquals("释放刷新...", header());
		touch(MotionEvent.ACTION_MOVE, 120);
		// Moving back to 120 restores the pull text, so the state follows the current distance
		// both ways.
		assertEquals("下拉刷新...", header());
		touch(MotionEvent.ACTION_MOVE, 200);
		touch(MotionEvent.ACTION_UP, 200);
		// Releasing past the threshold starts loading and fills the sub text.
		assertEquals("正在加载中...", header());
		assertTrue(((TextView) list.findViewById(R.id.pull_to_refresh_sub_text)).getText().length() > 0);
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 100);
		// A new drag during loading leaves the header in the loading state.
		assertEquals("正在加载中...", header());
		waitFor(() -> shows("后有" + user.mobile_no));
		// 300 ms of main-looper time lets the reset finish before the header and scroll are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("下拉刷新...", header());
		assertEquals(0, list.getScrollY());
		// The exact list shows that the drag during loading created no extra player.
		assertEquals(List.of(R.raw.pull_event, R.raw.pull_event, R.raw.refreshing_sound, R.raw.reset_sound), played());

		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 100);
		// This release comes at a 90 px drag, under the release threshold, so there is no refresh:
		// one pull sound, a reset and a scroll back to 0.
		touch(MotionEvent.ACTION_UP, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, list.getScrollY());
		assertEquals(List.of(R.raw.pull_event, R.raw.reset_sound), played());
	}
}
