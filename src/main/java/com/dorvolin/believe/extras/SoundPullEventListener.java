/*
 * Keeps a map from pull states to raw sound resources. On each pull event whose state has an
 * entry, it creates a new MediaPlayer, starts it and releases it on completion; states without an
 * entry are ignored.
 */
package com.dorvolin.believe.extras;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshBase.Mode;
import com.dorvolin.believe.PullToRefreshBase.State;

import java.util.HashMap;
import java.util.Map;

/**
 * 下拉状态变化时播放为该状态添加的声音
 */
public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	private final Context mContext;
	private final Map<State, Integer> mSoundMap = new HashMap<State, Integer>();

	public SoundPullEventListener(Context context) {
		mContext = context;
	}

	/** 为某个状态添加 raw 目录下的声音 */
	public void addSoundEvent(State event, int resId) {
		// Registering the same state again replaces its earlier sound.
		mSoundMap.put(event, resId);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction) {
		Integer resId = mSoundMap.get(state);
		if (resId == null) {
			return;
		}
		MediaPlayer player = MediaPlayer.create(mContext, resId);
		// MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
		// plays.
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
