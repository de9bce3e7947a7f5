package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), as
 * MainActivity uses it: it takes the place of the activity's content and holds that content with a
 * left menu. showMenu() shows the menu (behind width wide, the shadow beside its right edge, the
 * rest of the content dimmed by the fade degree); showContent(), or a touch on the dimmed content,
 * hides it. No sliding, no drag gestures.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private final View fade;
	private final View shadow;
	private final FrameLayout menu;
	private int shadowWidth;
	private int behindWidth;

	public SlidingMenu(Activity activity) {
		super(activity);
		fade = new View(activity);
		fade.setBackgroundColor(Color.BLACK);
		fade.setOnClickListener(v -> showContent());
		shadow = new View(activity);
		menu = new FrameLayout(activity);
		// touches on the menu's empty parts do not reach the content below
		menu.setClickable(true);
		addView(fade);
		addView(shadow);
		addView(menu);
		showContent();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setFadeDegree(float degree) {
		fade.setAlpha(degree);
	}

	/** Puts this in the place of the activity's content view, which it then holds (SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, 0);
		parent.addView(this);
	}

	/** Inflates the menu layout, replacing the previous one. */
	public void setMenu(int layoutResId) {
		menu.removeAllViews();
		inflate(getContext(), layoutResId, menu);
	}

	/** Only LEFT is used: the menu is always on the left. */
	public void setMode(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutBehind();
	}

	public void showMenu() {
		setBehindVisibility(View.VISIBLE);
	}

	public void showContent() {
		setBehindVisibility(View.GONE);
	}

	private void setBehindVisibility(int visibility) {
		fade.setVisibility(visibility);
		shadow.setVisibility(visibility);
		menu.setVisibility(visibility);
	}

	private void layoutBehind() {
		menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		LayoutParams params = new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT);
		params.leftMargin = behindWidth;
		shadow.setLayoutParams(params);
	}
}
