/*
 * Draws a vertical picker from an unattached LinearLayout of adapter views, rebuilt around
 * mCurrentItem on each measure and draw. Drags, flings and snapping all feed pixel deltas into
 * doScroll, which turns them into a new current item plus a leftover mScrollingOffset. The
 * Scroller drives flings and snaps through mScrollRunnable, and justify ends each motion on a
 * whole item. Listeners hear every change of current item, including items passed mid-scroll.
 */
package com.dorvolin.believe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dorvolin.believe.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器: 显示当前项及上下各两项, 拖动或甩动转动, 停下时对准某一项.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	/** 上下各多画一项, 滚动时边缘不留空 */
	private static final int DRAWN_ITEMS = VISIBLE_ITEMS + 2;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	/**
	 * Height of one slot, set by buildItems. It stays 0 until an adapter is measured, and doScroll
	 * does nothing while it is 0.
	 */
	private int mItemHeight;
	/** 当前项偏离中间位置的像素, 正值表示下移 */
	private int mScrollingOffset;
	/**
	 * Scroller position already applied by mScrollRunnable, so each tick passes on only the change
	 * since the last one.
	 */
	private int mLastScrollY;

	/** 不挂到窗口上的项容器, 由 onDraw 画出 */
	private final LinearLayout mItemsLayout;
	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mLinePaint = new Paint();
	/**
	 * Fades from nearly opaque white at the edge to transparent toward the centre, dimming the
	 * outer items.
	 */
	private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so its negation is the
				// finger's downward movement.
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// Starts from 0 with very wide bounds; only the differences between Scroller
				// positions are used, never the position itself.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				// Removing first keeps a single scroll loop running, even if one was already
				// posted.
				removeCallbacks(mScrollRunnable);
				post(mScrollRunnable);
				return true;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
		mLinePaint.setColor(getResources().getColor(R.color.divider_gray));
		mLinePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// Drops the old views so buildItems does not hand them to the new adapter for reuse; the
		// current item and offset stay as they are.
		mItemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 跳到某一项 (超出范围时取最近的一项), 值变化时通知监听者 */
	public void setCurrentItem(int index) {
		// Stops any fling or snap first, so it cannot move the wheel away from the new item.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void changeItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// Clamps to the valid range, e.g. 9 with 5 items becomes 4. With no items nothing changes,
		// and an unchanged index sends no event.
		index = Math.max(0, Math.min(index, count - 1));
		if (count == 0 || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void doScroll(int delta) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		mScrollingOffset += delta;
		// Integer division truncates toward zero and the remainder keeps its sign. With item
		// height 120, current item 5 and offset 250, pos is 3 and 10 pixels remain. A positive
		// offset, from dragging down, moves to earlier items.
		int pos = mCurrentItem - mScrollingOffset / mItemHeight;
		mScrollingOffset %= mItemHeight;
		// 到头或到尾时停住
		if (pos < 0 || pos == 0 && mScrollingOffset > 0 || pos > count - 1 || pos == count - 1 && mScrollingOffset < 0) {
			pos = Math.max(0, Math.min(pos, count - 1));
			mScrollingOffset = 0;
			mScroller.forceFinished(true);
		}
		changeItem(pos);
		invalidate();
	}

	/** 停下时滚到最近的一项 */
	private void justify() {
		if (mScrollingOffset == 0) {
			return;
		}
		// Moves back to the current item unless more than half a slot has passed, in which case it
		// goes on to the next one. With height 120, an offset of 70 gives -70 + 120 = 50, which
		// doScroll turns into one item earlier with offset 0; an offset of 30 gives -30.
		int distance = -mScrollingOffset;
		if (Math.abs(mScrollingOffset) > mItemHeight / 2) {
			distance += mScrollingOffset > 0 ? mItemHeight : -mItemHeight;
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, 200);
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick applies the Scroller's movement since the last tick and reposts itself
			// about every 16 ms until the Scroller finishes.
			mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (!mScroller.isFinished()) {
				postDelayed(this, 16);
			} else {
				// Every fling or snap ends in justify; after a snap the offset is 0, so it returns
				// at once.
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return true;
		}
		int action = event.getActionMasked();
		// On an up or cancel that the detector did not take as a fling, the wheel snaps to the
		// nearest item.
		if (!mGestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/** 用适配器填充当前项前后的项并量好尺寸 */
	private void buildItems(int width) {
		int count = mAdapter.getItemsCount();
		// Slots run from three items before the current one to three after; indices outside the
		// adapter get empty items, so the ends still keep their spacing.
		int first = mCurrentItem - DRAWN_ITEMS / 2;
		for (int i = 0; i < DRAWN_ITEMS; i++) {
			View old = mItemsLayout.getChildAt(i);
			int index = first + i;
			View view = index >= 0 && index < count ? mAdapter.getItem(index, old, mItemsLayout)
					: mAdapter.getEmptyItem(old, mItemsLayout);
			// A view the adapter returns again is kept in place; only a new view replaces the
			// slot.
			if (view != old) {
				if (old != null) {
					mItemsLayout.removeViewAt(i);
				}
				mItemsLayout.addView(view, i);
			}
		}
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
		// Assumes every slot has the same height; seven items of 120 px give 840, so the slot
		// height is 120.
		mItemHeight = mItemsLayout.getMeasuredHeight() / DRAWN_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (mAdapter != null) {
			buildItems(width);
		}
		// Asks for five slots of height, so with 120 px slots the wheel wants 600 px unless the
		// parent fixes another size.
		setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Rebuilt on each draw so the slots follow the current item after scrolling.
		buildItems(getWidth());
		int centerTop = (getHeight() - mItemHeight) / 2;
		canvas.save();
		// Places slot 3, the current item, at centerTop plus the offset. With a height of 600 and
		// 120 px slots, centerTop is 240 and the layout is moved to -120 + offset.
		canvas.translate(0, centerTop - DRAWN_ITEMS / 2 * mItemHeight + mScrollingOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();

		// The shadows cover everything above and below the centre slot, and the two lines frame
		// that slot.
		int shadowHeight = centerTop;
		mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		mBottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
	}
}
