/*
 * Lays a header above a child view in a vertical LinearLayout and moves both by scrolling this
 * layout. Touches go through onInterceptTouchEvent and onTouchEvent. Once a downward drag starts
 * while the child is at its top, pullTo turns the finger distance into a scroll and a State, and
 * setState keeps the header, the scroll position and both listeners in step. On release the state
 * becomes REFRESHING or RESET, and onRefreshComplete ends a refresh. Scrolls other than direct
 * drags run through one ValueAnimator, which each new move cancels.
 */
package com.dorvolin.believe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件: 头部(pull_to_refresh_header_vertical)在上, 可刷新的 View 在下.
 * 内容在顶部时向下拖动把头部拉出来; 头部完全露出后松手即开始刷新, 否则弹回.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** 手指移动距离与头部移动距离之比 */
	private static final float FRICTION = 2.0f;

	private final View mHeader;
	/**
	 * Read from the inflated layout params, so the header layout must declare an exact height. It
	 * is both the pull distance that arms a refresh and the scroll kept while refreshing.
	 */
	private final int mHeaderHeight;
	private final T mRefreshableView;
	private final HeaderLayout mHeaderLayout;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnPullEventListener<T> mOnPullEventListener;
	/**
	 * Set once checkStartDrag accepts a drag and cleared on down, up and cancel; while it is true,
	 * onInterceptTouchEvent takes the gesture from the children.
	 */
	private boolean mIsBeingDragged;
	/**
	 * Where the current gesture went down; every pull distance is measured from this point,
	 * including the slop passed before the drag starts.
	 */
	private float mInitialX, mInitialY;
	/**
	 * At most one animation is held; stopAnimation cancels and clears it.
	 */
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Inflated without attaching so its layout params can be read and changed before addView.
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		mHeaderHeight = lp.height;
		lp.topMargin = -mHeaderHeight; // 头部藏在控件上沿之外, 靠 scrollTo 拉出来
		mHeaderLayout = new HeaderLayout();
		mRefreshableView = createRefreshableView(context);
		// Both children go through the addView override, which passes only these two to
		// LinearLayout.
		addView(mHeader, lp);
		// Height 0 with weight 1 lets the child fill whatever room the layout has below the
		// header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 创建可刷新的 View */
	protected abstract T createRefreshableView(Context context);

	/** 布局里写在控件内的子 View 放进可刷新的 View */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children inflated from XML inside this control arrive here after the constructor and are
		// moved into the refreshable view, which must therefore be a ViewGroup.
		if (child == mHeader || child == mRefreshableView) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) mRefreshableView).addView(child, -1, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	/** 刷新结束: 收起头部 */
	public void onRefreshComplete() {
		// Calling it when nothing is in progress does nothing, so no extra pull event is sent.
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// A new gesture clears any drag left from before.
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later moves reach
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			// When no child takes the down event, accepting it only when a pull is possible keeps
			// the following moves coming to this view.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				pullTo(ev.getY());
			} else {
				checkStartDrag(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Only a release past the header height starts a refresh; a shorter pull springs
				// back to RESET.
				setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
				return true;
			}
			break;
		}
		return false;
	}

	/** 向下拖过 touch slop 且内容在顶部时开始下拉 */
	private void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		// Needs a downward move past the touch slop that is steeper than it is sideways: with slop
		// 16, dy 20 and dx 5 start a drag, while dy 20 and dx 25 do not.
		if (!mIsBeingDragged && dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialX) && isReadyForPull()) {
			mIsBeingDragged = true;
			pullTo(ev.getY());
		}
	}

	private boolean isReadyForPull() {
		// canScrollVertically(-1) is false when the child cannot scroll up any further, meaning
		// its content is at the top; during a refresh no new pull starts.
		return mState != State.REFRESHING && !mRefreshableView.canScrollVertically(-1);
	}

	private void pullTo(float y) {
		// Upward movement counts as 0 and the rest is halved. With a 120 px header, a 300 px drag
		// gives 150, which is past 120, so the state becomes RELEASE_TO_REFRESH.
		int distance = Math.round(Math.max(0, y - mInitialY) / FRICTION);
		stopAnimation();
		// A negative scroll moves the content down and brings the header, kept above the top edge
		// by its negative margin, into view.
		scrollTo(0, -distance);
		State state = distance > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		// setState is only called on a change, so listeners hear each state once per crossing, not
		// once per move.
		if (state != mState) {
			setState(state);
		}
	}

	private void setState(State state) {
		mState = state;
		// The header is updated before any scroll or callback, so listeners see it already
		// matching the new state.
		mHeaderLayout.update();
		if (state == State.RESET) {
			// RESET hides the header again and REFRESHING leaves exactly the header showing; the
			// two pull states keep the scroll that pullTo set.
			smoothScrollTo(0);
		} else if (state == State.REFRESHING) {
			smoothScrollTo(-mHeaderHeight);
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mMode);
		}
		// The pull event listener is told first; onRefresh comes last, after the header is already
		// animating into place.
		if (state == State.REFRESHING && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void smoothScrollTo(int y) {
		stopAnimation();
		// Starts from the current scroll, so an interrupted animation or drag continues without a
		// jump.
		mAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	/** 头部的文字, 箭头和进度圈, 随状态切换 */
	private class HeaderLayout implements ILoadingLayout {
		/**
		 * These fields are read from mHeader when the object is built, so HeaderLayout must be
		 * created after the header is inflated.
		 */
		private final ImageView image = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		private final View progress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		private final TextView text = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		private final TextView subText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_sub_text);
		private CharSequence pullLabel = getContext().getString(R.string.pull_to_refresh_pull_label);
		private CharSequence releaseLabel = getContext().getString(R.string.pull_to_refresh_release_label);
		private CharSequence refreshingLabel = getContext().getString(R.string.pull_to_refresh_refreshing_label);

		HeaderLayout() {
			update();
		}

		void update() {
			// The label follows the state: refreshing, release or pull text, with the pull text
			// also used for RESET.
			boolean refreshing = mState == State.REFRESHING;
			text.setText(refreshing ? refreshingLabel
					: mState == State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
			image.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
			// The arrow is turned over when releasing would refresh, and hidden behind the
			// progress view while refreshing.
			image.setRotation(mState == State.RELEASE_TO_REFRESH ? 180 : 0);
			progress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
			// Each label setter redraws at once, so a change shows even in the current state.
			update();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
			update();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
			update();
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			text.setTypeface(tf);
			subText.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			subText.setText(label);
			// A null or empty label hides the sub text as GONE, so it takes no room.
			subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			image.setImageDrawable(drawable);
		}
	}
}
