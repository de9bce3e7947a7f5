/*
 * Shows one of three fragments inside a FrameLayout, chosen by three radio buttons, by driving a
 * FragmentPagerAdapter by hand without a ViewPager. The clicked button's view id is passed as the
 * item position, so getItem maps ids, not indexes, to the three fragment instances created in
 * initUI. ViewUtils.inject in onCreate must run before initUI, because the final performClick
 * relies on the injected click binding to show the first fragment.
 */
package com.dorvolin.believe.activity.chaungye;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.fragment.FragmentBusiness;
import com.dorvolin.believe.activity.fragment.FragmentChuangyeInfos;
import com.dorvolin.believe.activity.fragment.FragmentChuangyeZhongchou;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChuangyeMainActivity extends BaseActivity  {
	@ViewInject(R.id.radio_shanghu)
    private RadioButton radio_shanghu;
	@ViewInject(R.id.radio_chaungye_zhongchou)
	private RadioButton radio_chaungye_zhongchou;
	@ViewInject(R.id.radio_chuangye_xinxi)
	private RadioButton radio_chuangye_xinxi;
	@ViewInject(R.id.chunagye_ban_container)
    private FrameLayout mContainer;

    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FragmentBusiness fragmentBusiness;
    private FragmentChuangyeZhongchou fragmentChuangyeZhongchou;
    private FragmentChuangyeInfos fragmentChuangyeInfos;
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuangye_main);
        ViewUtils.inject(this);
        initUI();
    }

    private void initUI() {
    	fragmentBusiness = new FragmentBusiness();
    	fragmentChuangyeZhongchou = new FragmentChuangyeZhongchou();
        fragmentChuangyeInfos = new FragmentChuangyeInfos();
        // getItem is only reached through instantiateItem when no fragment with this position's
        // tag is attached yet; an id other than the three radio ids returns null.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                case R.id.radio_shanghu:
                	fragment = fragmentBusiness;
                    break;
                case R.id.radio_chaungye_zhongchou:
                    fragment = fragmentChuangyeZhongchou;
                    break;
                case R.id.radio_chuangye_xinxi:
                	fragment = fragmentChuangyeInfos;
                    break;
                
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        //设置默认选择首页身份
        radio_shanghu.performClick();
    }
    

    @OnClick({R.id.btnBack, R.id.radio_shanghu, R.id.radio_chaungye_zhongchou, R.id.radio_chuangye_xinxi})
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnBack:
        	finish();
            break;
			// This case and the next fall through to the shared fragment switch below.
			case R.id.radio_shanghu:
				
			case R.id.radio_chaungye_zhongchou:
				
            case R.id.radio_chuangye_xinxi:
            	// instantiateItem reattaches a fragment already tagged for this id or adds the one
            	// from getItem; setPrimaryItem makes it the primary item, and finishUpdate commits
            	// the pending fragment transaction.
            	Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, view.getId());
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
                break;
        }
    }

}
