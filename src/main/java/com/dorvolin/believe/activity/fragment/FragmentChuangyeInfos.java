/*
 * A tab fragment that inflates one fixed layout once and keeps it.
 */
package com.dorvolin.believe.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolin.believe.R;

/**
 * 创业信息: the third tab of ChuangyeMainActivity; it only shows its layout.
 */
public class FragmentChuangyeInfos extends FragmentBase {

	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the fragment's view is recreated, so
		// its state carries over.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_chuangye_infos, container, false);
		}
		return view;
	}

}
