/*
 * Runs the app once inside Robolectric against the in-process BackendServer, which is stopped in
 * finally even when a step throws. The launcher activity is set up and drawn first. The main
 * looper is then idled until the launcher starts another activity, and that Intent builds
 * MainActivity. shot() draws each decor view into a bitmap, and collectTexts() walks the same view
 * tree for the printed line.
 */
package com.dorvolin.believe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolin.believe.activity.init.LoadActivity;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under its host here, Robolectric (`mvn -q -Pstart test`): starts the stand-in
 * backend, starts the launcher LoadActivity, lets the splash pass into MainActivity and saves a PNG
 * of each screen it reaches in target/, printing its path and the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Integer.getInteger gives null without -Dbelieve.port, and unboxing that null into
		// start(int) throws NullPointerException, so the property must be set.
		BackendServer server = BackendServer.start(Integer.getInteger("believe.port"));
		try {
			Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
			shot(load, "splash");
			Intent next = null;
			// The loop has no bound and ends only once LoadActivity starts an activity. The real
			// sleep lets other threads make progress, and idle() runs what they posted to the main
			// looper.
			while (next == null) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(load).getNextStartedActivity();
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Forty rounds of 50 ms give MainActivity about two seconds of real time, with the
			// looper idled each round, before the home screenshot is taken.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			shot(main, "home");
		} finally {
			server.stop();
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// setup() has already laid out the decor view; a zero width or height here would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String path = "target/" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(activity.getClass().getSimpleName() + ": " + path + "\n  " + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is hidden or fully clipped is skipped together with all its children, so
		// only on-screen texts are printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
