package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvolin.believe.activity.init.LoadActivity;
import com.dorvolin.believe.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	/** J1: the splash stays about 2 s, then opens MainActivity and finishes. */
	@Test
	public void splashOpensMainAfterTwoSeconds() throws Exception {
		long start = System.currentTimeMillis();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Thread.sleep(1500);
		assertNull(shadowOf(load).getNextStartedActivity());
		waitFor(() -> load.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 2000);
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
