/*
 * Tests the splash screen and the four-page guide, both of which end by opening MainActivity.
 */
package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolin.believe.activity.init.LoadActivity;
import com.dorvolin.believe.activity.init.ViewPagesActivity;
import com.dorvolin.believe.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	/** The splash shows full screen about 2 s, then opens MainActivity and finishes. */
	@Test
	public void splashOpensMainAfterTwoSeconds() throws Exception {
		// Only create() is run, and the clock starts right after it.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).create().get();
		long created = System.currentTimeMillis();
		// The FLAG_FULLSCREEN bit must be set in the window flags.
		assertNotEquals(0, load.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		waitFor(load::isFinishing);
		// The splash must wait at least 1500 ms of real time, which leaves slack under the two
		// seconds.
		assertTrue(System.currentTimeMillis() - created >= 1500);
		opened(load, MainActivity.class);
	}

	/** Four guide pages with their dots; the fourth page's button opens MainActivity. */
	@Test
	public void guidePagesLeadToMain() {
		ViewPagesActivity guide = Robolectric.buildActivity(ViewPagesActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dots_parent);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			// Idling the main looper runs the page-change handling that redraws the dots.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				// Only the dot at the current page uses the focused drawable; on page 2, for
				// example, dots 0, 1 and 3 are unfocused.
				assertEquals(i == page ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
			}
		}
		guide.findViewById(R.id.navigator_to_main).performClick();
		opened(guide, MainActivity.class);
		// The guide finishes once it has opened MainActivity.
		assertTrue(guide.isFinishing());
	}
}
