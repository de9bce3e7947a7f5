/*
 * Shows the current user's published activities in a pull-to-refresh list and opens an activity's
 * detail screen when a row is tapped. onCreate shows a loading dialog and sends a query built from
 * the cached user id and the filter fields. The reply reaches mHandler as a message whose obj is
 * either the JSON body or the "FF" marker for a network failure. A successful reply refills
 * mHuodongs, the list the adapter was built on, and updateData makes the adapter redraw. Pulling
 * the list down repeats the same query.
 */
package com.dorvolin.believe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshListView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.adapter.HuodongListAdapter;
import com.dorvolin.believe.extras.SoundPullEventListener;
import com.dorvolin.believe.http.callback.QryUserHuodongRequest;
import com.dorvolin.believe.http.rspdata.RspActivities;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 我的发布
 */

public class MyReleaseActivity extends BaseActivity
{
    // 命令
    public static final int CMD_QRY_USER_HUODONG_LIST = 0x1001;

    @ViewInject(R.id.my_release_list_view)
    private PullToRefreshListView my_release_list_view;     // 下拉列表

    /**
     * Backing list shared with mAdapter; it is changed in place and never replaced, so the adapter
     * keeps drawing from the same object.
     */
    private List<RspHuodong> mHuodongs;
    private HuodongListAdapter mAdapter;

    // 查询参数
    private String act_province;            // 省
    private String act_downtown;            // 市
    private String act_district;            // 区
    private String act_nature;              // 活动类型
    private String time;                    // 时间

    /**
     * Chooses between replacing and appending rows when a reply arrives; each pull sets it back to
     * true.
     */
    private boolean isPull = true;

    /**
     * closeDialog runs after every message, so the loading dialog from onCreate is dismissed on
     * success, on server error and on network failure alike.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_QRY_USER_HUODONG_LIST:
                    // Concatenating with "" turns a null obj into "null" instead of throwing, so
                    // only the exact string "FF" counts as a network failure.
                    if ("FF".equals(""+msg.obj)) {
                        Toast.makeText(MyReleaseActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        RspActivities rspActivities = GsonUtil.getGson().fromJson((String)msg.obj, RspActivities.class);
                        // A body that parses to null shows nothing, and an err_code other than "0"
                        // shows the server's err_msg; in both cases the old rows stay.
                        if (rspActivities == null || !"0".equals(rspActivities.err_code)) {
                            if (rspActivities != null) {
                                Toast.makeText(MyReleaseActivity.this, rspActivities.err_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A full reload clears the old rows first; without it each pull would
                            // add the same activities again below the existing ones.
                            if(isPull) {
                                mHuodongs.clear();
                            }
                            mHuodongs.addAll(rspActivities.actives);
                            updateData();
                        }
                    }
                    // Stops the pull header's spinner after any reply, including failures, so a
                    // failed refresh does not leave it spinning.
                    if (my_release_list_view != null) {
                        my_release_list_view.onRefreshComplete();
                    }
                    break;
            }

            closeDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);

        ViewUtils.inject(this);

        // 从服务器查询数据
        showDialog(this, "加载中...");
        qryDataFromServer();

        // 设置下拉列表事件
        my_release_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Stamps the pull header with the time of this refresh, formatted by
                // StringUtil.formatDate.
                String label = StringUtil.formatDate(new Date());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Marks the coming reply as a full reload so the handler clears the old rows
                // before adding the new ones.
                isPull = true;

                // 从服务器查询数据
                qryDataFromServer();
            }
        });

        ListView actualListView = my_release_list_view.getRefreshableView();
        mHuodongs = new ArrayList<RspHuodong>();
        mAdapter  = new HuodongListAdapter(this, mHuodongs);

        // 声音属性
        SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
        // Plays a sound for each pull state: starting the pull, resetting, and entering the
        // refresh.
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
        my_release_list_view.setOnPullEventListener(soundListener);

        actualListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.btnBack})
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnBack:
            {
                finish();
            }
            break;
        }
    }

    /**
     * * 从服务器查询 数据
     */
    private void qryDataFromServer()
    {
        // The user id is read from the shared cache, so a logged-in user must be cached before
        // this screen opens; the province, city, district, type and time filters are passed as the
        // fields hold them.
        QryUserHuodongRequest qryUserHuodongRequest = new QryUserHuodongRequest(
                MyApp.cache.user.user_id,
                act_province,
                act_downtown,
                act_district,
                act_nature,
                time,
                mHandler);

        qryUserHuodongRequest.sendReq(this);
    }

    /***
     * 更新 列表数据
     */
    private void updateData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            my_release_list_view.onRefreshComplete();
        }
    }

    /*** 列表 Item 选择 监听 */
    @OnItemClick(R.id.my_release_list_view)
    public void onItemClick(AdapterView<?> parent, final View view, final int position,
                            final long id) {
        // Reads the row through the parent's adapter, so position is taken the way the list view
        // counts it; a null item opens nothing.
        RspHuodong huodong = (RspHuodong) parent.getAdapter().getItem(position);
        if (huodong != null) {
            Intent orderDetailIntent = new Intent(this, HuoDongDetailActivity.class);
            // Only the activity's act_id is handed to the detail screen.
            orderDetailIntent.putExtra("act_id", huodong.act_id);
            startActivity(orderDetailIntent);
        }
    }
}
