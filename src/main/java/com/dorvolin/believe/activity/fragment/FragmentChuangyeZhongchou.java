/*
 * Shows a crowdfunding page whose two images each open ZhongchouDetailActivity, passing an integer
 * "flag" extra of 1 for test_img1 or 2 for test_img2 so the detail screen knows which was tapped.
 */
package com.dorvolin.believe.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.chaungye.ZhongchouDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FragmentChuangyeZhongchou extends FragmentBase {
	
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call and then reused, and the click bindings are
		// injected into it again on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_chuangye_zhongchou, container, false);
		}
		ViewUtils.inject(this, view);
		return view;
	}

	@OnClick({R.id.test_img1,R.id.test_img2})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.test_img1:
			Intent intent1 = new Intent(getActivity(),ZhongchouDetailActivity.class);
			intent1.putExtra("flag", 1);
			startActivity(intent1);
			break;
		case R.id.test_img2:	
			Intent intent2 = new Intent(getActivity(),ZhongchouDetailActivity.class);
			intent2.putExtra("flag", 2);
			startActivity(intent2);
			break;

		// Only the two bound images reach this method, so this branch does nothing.
		default:
			break;
		}
	}

}
