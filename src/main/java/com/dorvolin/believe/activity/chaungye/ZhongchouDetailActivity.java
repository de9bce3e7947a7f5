/*
 * Shows one of two crowdfunding detail images, chosen by the "flag" extra, with a back button that
 * closes the screen.
 */
package com.dorvolin.believe.activity.chaungye;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 众筹详情: FragmentChuangyeZhongchou opens it with the int extra "flag", 1 or 2, and it
 * shows that item's detail image.
 */
public class ZhongchouDetailActivity extends BaseActivity {

	@ViewInject(R.id.test_img)
	private ImageView test_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chaungye_zc_detail);
		// Injection must follow setContentView so the annotated fields and click handler find
		// their views.
		ViewUtils.inject(this);
		int flag = getIntent().getIntExtra("flag", 1);
		// A missing extra defaults to 1, and any value other than 2 shows the first image.
		test_img.setImageResource(flag == 2 ? R.drawable.zhongchou_img2 : R.drawable.zhongchou_img1);
	}

	/**
	 * Bound to the back button by xUtils injection; finishing returns to the previous screen.
	 */
	@OnClick({R.id.btnBack})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
