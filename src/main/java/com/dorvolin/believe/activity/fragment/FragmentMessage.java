/*
 * A fragment showing a fixed message layout, inflated once and kept.
 */
package com.dorvolin.believe.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolin.believe.R;
import com.lidroid.xutils.ViewUtils;

/**
 * 消息页
 */
public class FragmentMessage extends FragmentBase {

	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_message, container, false);
		}
		// Injection runs on every call, including when the cached view is returned again.
		ViewUtils.inject(this, view);
		return view;
	}

}
