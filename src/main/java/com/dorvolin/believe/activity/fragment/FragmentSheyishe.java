/*
 * Plays the frame animation on loadingIv when btn_sheyishe is tapped. Once every frame has had its
 * time, it flies the jiantou arrow image up and to the right, using a delay equal to the summed
 * frame durations.
 */
package com.dorvolin.believe.activity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorvolin.believe.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FragmentSheyishe extends FragmentBase {

	@ViewInject(R.id.loadingIv)
	private ImageView mImageView;
	@ViewInject(R.id.jiantou)
	private ImageView jiantou;
	private View view = null;
	private AnimationDrawable mAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sheyishe, container, false);
		}
		ViewUtils.inject(this, view);
		initData();

		return view;
	}

	private void initData() {}

	@OnClick(R.id.btn_sheyishe)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sheyishe:
			playLoadingAnimation();
			break;

		default:
			break;
		}
	}

	public void playLoadingAnimation() {
		// The background of loadingIv must be an AnimationDrawable in the layout, or this cast
		// throws.
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		// AnimationDrawable.start does nothing while the animation is already running, so stopping
		// it first lets a second tap replay it from the first frame.
		if (mAnimation.isRunning()) {
			mAnimation.stop();
		}
		mAnimation.start();
		// Start the arrow once the frame animation has played through
		int duration = 0;
		// For example, three frames of 100, 100 and 200 ms give a 400 ms delay before the arrow
		// moves.
		for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
			duration += mAnimation.getDuration(i);
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startShejian();
			}
		}, duration);

	}


	private void startShejian() {

		// Moves the arrow 720 px right and 720 px up over 1500 ms; fillAfter keeps it at the end
		// position instead of snapping back.
		Animation anim = new TranslateAnimation(0, 720, 0, -720);
		anim.setDuration(1500);
		anim.setFillAfter(true);
		jiantou.startAnimation(anim);
		jiantou.setVisibility(View.INVISIBLE);

	}

}
