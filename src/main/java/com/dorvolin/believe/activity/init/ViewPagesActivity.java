/*
 * Builds a full-screen, four-page intro pager with dot indicators, and the button on the last page
 * opens MainActivity and closes the intro. onCreate sets up the window, the layout and the
 * injected views. initDatas then inflates the pages and hands them, with the dot container, to
 * ViewPagerHelper.
 */
package com.dorvolin.believe.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.common.ViewPagerHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class ViewPagesActivity extends BaseActivity {

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.dots_parent)
	private LinearLayout viewPoints;
	
	private List<View> views = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be set before any content is added, so these calls run before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pages);
		// This fills the @ViewInject fields from the layout just set. It must run after
		// setContentView and before initDatas, which passes mViewPager and viewPoints on.
		ViewUtils.inject(this);
		
		initDatas();
	}

	private void initDatas(){

		views = new ArrayList<View>();
		
		View view1 = LayoutInflater.from(this).inflate(R.layout.navigator_page01, null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.navigator_page02, null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.navigator_page03, null);
		View view4 = LayoutInflater.from(this).inflate(R.layout.navigator_page04, null);
		
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		
		// Only the fourth page has this button, so it is looked up in view4 rather than in the
		// activity layout.
		Button btn = (Button) view4.findViewById(R.id.navigator_to_main);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewPagesActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		// The helper instance is not kept. The order of the views list sets the page order, and
		// the two drawables are the unfocused and focused dot images.
		new ViewPagerHelper(false, mViewPager, views, viewPoints, R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused);
	}
	
}
