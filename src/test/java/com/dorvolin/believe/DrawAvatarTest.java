package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.dorvolin.believe.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** ActivityUtil.DrawAvatar, drawn for real (it needs no backend, so it has a sandbox of its own). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawAvatarTest {

	/** The members go on a copy of a decoded (immutable) background, which stays as it was. */
	@Test
	public void drawsOnACopyOfTheBackground() {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap background = BitmapFactory.decodeResource(app.getResources(), R.drawable.app_logo);
		int corner = background.getPixel(10, 10);
		Bitmap red = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap avatar = ((BitmapDrawable) ActivityUtil.DrawAvatar(List.of(red), app, background)).getBitmap();
		assertEquals(Color.RED, avatar.getPixel(10, 10));
		assertEquals(corner, background.getPixel(10, 10));
	}
}
