/*
 * Shows an event's full description and image from the "active_info" and "img_url" extras that the
 * detail screen puts on its intent. The back button closes it.
 */
package com.dorvolin.believe.activity.huodong;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.util.ImageLoaderUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HuoDongInfoActivity extends BaseActivity {

    @ViewInject(R.id.text_active_info)
    private TextView text_active_info;
    @ViewInject(R.id.img_active_info)
    private ImageView img_active_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong_info);
        ViewUtils.inject(this);
        // A launch without these extras passes null to both the text view and the image loader.
        String activeInfo=getIntent().getStringExtra("active_info");
        String imgUrl=getIntent().getStringExtra("img_url");
        text_active_info.setText(activeInfo);
        ImageLoaderUtil.getInstance().displayListItemImage(imgUrl, img_active_info);
    }

    @OnClick({R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
