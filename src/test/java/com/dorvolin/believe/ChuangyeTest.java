/*
 * Drives ChuangyeMainActivity under Robolectric. The helper front clicks a tab radio, drains the
 * main looper and returns the last child of the tab container; both tests then search that page
 * for labels or pictures. The first test walks the radios in turn, checks that a tap through the
 * window starts nothing, and checks that back finishes the screen. The second test taps each
 * page's two pictures and builds the started detail activity from the captured Intent to check
 * which image it shows.
 */
package com.dorvolin.believe;

import static android.os.Looper.getMainLooper;
import static com.dorvolin.believe.HuodongTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvolin.believe.activity.chaungye.BusinessDetailActivity;
import com.dorvolin.believe.activity.chaungye.ChuangyeMainActivity;
import com.dorvolin.believe.activity.chaungye.ZhongchouDetailActivity;

import org.junit.Test;

public class ChuangyeTest extends AppTestBase {

	/** The tab page drawn on top of the container, after checking that it hides the pages under it. */
	private static View front(Activity a, int radio) {
		a.findViewById(radio).performClick();
		// Runs the work the click posted to the main looper, so the container's children already
		// reflect the new tab when they are read.
		shadowOf(getMainLooper()).idle();
		ViewGroup box = a.findViewById(R.id.chunagye_ban_container);
		// Children are drawn in index order, so the last child is the page on top.
		View page = box.getChildAt(box.getChildCount() - 1);
		// The page's first child needs an opaque background so the pages beneath cannot show
		// through; a translucent one fails the assertion, and a missing background throws.
		assertEquals(PixelFormat.OPAQUE, ((ViewGroup) page).getChildAt(0).getBackground().getOpacity());
		return page;
	}

	/** Each radio brings its page to the front, hiding and shielding the others; back closes. */
	@Test
	public void tabsSwapPages() {
		ChuangyeMainActivity a = buildActivity(ChuangyeMainActivity.class).setup().get();
		// The shanghu radio comes back last, so the test also checks that returning to a tab it
		// has already shown brings that tab to the front again.
		int[] radios = { R.id.radio_shanghu, R.id.radio_chaungye_zhongchou, R.id.radio_chuangye_xinxi, R.id.radio_shanghu };
		String[] labels = { "爱美家", "众筹项目一", "创业信息", "爱美家" };
		for (int i = 0; i < radios.length; i++) {
			assertTrue(labels[i], shows(front(a, radios[i]), labels[i]));
		}
		front(a, R.id.radio_chuangye_xinxi);
		// The down and up events share one timestamp and one point, (180, 200), so together they
		// make a plain tap on whatever lies on top of the window.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 180, 200, 0));
		}
		shadowOf(getMainLooper()).idle();
		// With the info page in front, the tap must not reach a picture on a hidden page, so no
		// activity may have started.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}

	/** The business and zhongchou pictures open their detail screens with flag 1 / 2, showing that item's image. */
	@Test
	public void picturesOpenDetailsWithFlag() {
		ChuangyeMainActivity a = buildActivity(ChuangyeMainActivity.class).setup().get();
		// Each row holds the radio, the expected detail activity and the drawables expected for
		// flag 1 and flag 2, so tab[1 + flag] picks index 2 or 3.
		Object[][] tabs = { { R.id.radio_shanghu, BusinessDetailActivity.class, R.drawable.aimeijia_detail_img, R.drawable.tangningjie_detail_img },
				{ R.id.radio_chaungye_zhongchou, ZhongchouDetailActivity.class, R.drawable.zhongchou_img1, R.drawable.zhongchou_img2 } };
		int[] pictures = { R.id.test_img1, R.id.test_img2 };
		for (Object[] tab : tabs) {
			View page = front(a, (Integer) tab[0]);
			for (int flag = 1; flag <= 2; flag++) {
				// Flag 1 goes with test_img1 and flag 2 with test_img2.
				page.findViewById(pictures[flag - 1]).performClick();
				Intent detail = opened(a, (Class<?>) tab[1]);
				assertEquals(flag, detail.getIntExtra("flag", 0));
				// The activity is built from the captured Intent, so the flag extra reaches it as
				// it would in a real launch.
				Activity d = buildActivity(((Class<?>) tab[1]).asSubclass(Activity.class), detail).setup().get();
				assertEquals(tab[1 + flag], shadowOf(((ImageView) d.findViewById(R.id.test_img)).getDrawable()).getCreatedFromResId());
			}
		}
	}
}
