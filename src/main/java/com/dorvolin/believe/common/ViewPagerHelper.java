/*
 * Shows a list of page views in a ViewPager through an adapter that adds and removes the views
 * themselves, and keeps a row of dot ImageViews in step with the selected page. The constructor
 * creates one dot per page, marks the first, and installs the adapter and a listener that re-marks
 * the dots on each page change. When autoPlay is set, it also schedules a main-thread Runnable
 * that advances one page every 4 seconds. That Runnable keeps rescheduling itself only while the
 * pager still holds this helper's adapter.
 */
package com.dorvolin.believe.common;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * ViewPager的页面和指示点; autoPlay时自动循环翻页(首页banner), 否则只随手势翻页(引导页)
 */
public class ViewPagerHelper {

	/** 自动翻页间隔(毫秒) */
	private static final int AUTO_PLAY_TIME = 4000;

	private final ViewPager mViewPager;
	private final List<View> mPages;
	private final ImageView[] mDots;
	private final int mCurrentDotRes;
	private final int mOtherDotRes;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which isViewFromObject then compares by
			// identity.
			container.addView(mPages.get(position));
			return mPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private final Runnable mAutoPlay = new Runnable() {

		@Override
		public void run() {
			// 下拉刷新时新的ViewPagerHelper接管了这个ViewPager, 旧的停止翻页
			if (mViewPager.getAdapter() != mAdapter) {
				return;
			}
			// With 3 pages, current item 2 gives (2 + 1) % 3 = 0, so playback wraps back to the
			// first page.
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
			mHandler.postDelayed(this, AUTO_PLAY_TIME);
		}
	};

	public ViewPagerHelper(boolean autoPlay, ViewPager viewPager, List<View> pages, LinearLayout dots,
			int otherDotRes, int currentDotRes) {
		mViewPager = viewPager;
		mPages = pages;
		mCurrentDotRes = currentDotRes;
		mOtherDotRes = otherDotRes;

		mDots = new ImageView[pages.size()];
		for (int i = 0; i < mDots.length; i++) {
			mDots[i] = new ImageView(dots.getContext());
			mDots[i].setPadding(5, 0, 5, 0);
			dots.addView(mDots[i]);
		}
		selectDot(0);

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		if (autoPlay) {
			mHandler.postDelayed(mAutoPlay, AUTO_PLAY_TIME);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? mCurrentDotRes : mOtherDotRes);
		}
	}
}
