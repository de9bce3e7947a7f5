/*
 * A static screen showing the about layout. The only handled view is the back button, which
 * finishes the activity.
 */
package com.dorvolin.believe.activity.menu;

import android.os.Bundle;
import android.view.View;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们页面
 * */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ViewUtils.inject(this);
    }

    /**
     * xUtils binds this to btnBack once inject has run in onCreate; any other id falls to the
     * default case and does nothing.
     */
    @OnClick({R.id.btnBack})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }
}
