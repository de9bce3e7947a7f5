/*
 * Lists events from the server and opens the detail screen for a tapped row. qryDataFromServer
 * sends the query with mHandler. mHandler parses the JSON reply, replaces or extends mHuodongs,
 * and notifies mAdapter through updateData; the marker "FF" in msg.obj means a network failure.
 * The first load runs in onCreate behind a loading dialog, and each pull-down repeats it; every
 * reply ends the pull indicator and closes the dialog. Tapping a row passes that event's act_id to
 * HuoDongDetailActivity.
 */
package com.dorvolin.believe.activity.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshListView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.adapter.HuodongListAdapter;
import com.dorvolin.believe.extras.SoundPullEventListener;
import com.dorvolin.believe.http.callback.QryAllHuodongRequest;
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

/**
 * 活动列表页面<br>
 */
public class HuoDongListActivity extends BaseActivity {
    /**
     * handleMessage switches on this value in msg.what to pick out list replies.
     */
    public static final int CMD_GET_HUODONG_LIST = 0x0001;
    @ViewInject(R.id.hd_list_view)
    private PullToRefreshListView hd_list_view;
    private HuodongListAdapter mAdapter;
    private List<RspHuodong> mHuodongs;
    /**
     * When true, a successful reply replaces the list rather than appending to it. It starts true,
     * and each pull sets it again.
     */
    private boolean isPull = true;
    /**
     * Region and nature filters sent with every list query.
     */
    private String act_nature;
    private String act_province;
    private String act_downtown;
    private String act_district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_huodong_list);
        ViewUtils.inject(this);
        showDialog(this, "加载中...");
        qryDataFromServer();
        hd_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = StringUtil.formatDate(new Date());
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Marks the refresh as a full reload so the reply clears the old rows first.
                isPull = true;
                qryDataFromServer();
            }
        });

        ListView actualListView = hd_list_view.getRefreshableView();
        // The handler edits mHuodongs in place and updateData only notifies mAdapter, so no new
        // adapter is built on refresh.
        mHuodongs = new ArrayList<RspHuodong>();
        mAdapter = new HuodongListAdapter(this, mHuodongs);

        // Plays a sound as the pull enters the pull, reset and refreshing states.
        SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
                this);
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING,
                R.raw.refreshing_sound);
        hd_list_view.setOnPullEventListener(soundListener);
        actualListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.btnBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * 刷新列表
     */
    private void updateData() {
        // Also completes the pull indicator, which handleMessage repeats after every list reply.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            hd_list_view.onRefreshComplete();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_GET_HUODONG_LIST:
                    // msg.obj + "" keeps a null obj from throwing; only the exact "FF" text is
                    // treated as a network failure.
                    if ("FF".equals(msg.obj + "")) {
                        Toast.makeText(HuoDongListActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        RspActivities rspActivities =
                                GsonUtil.getGson().fromJson((String) msg.obj, RspActivities.class);
                        if (rspActivities != null && "0".equals(rspActivities.err_code)) {
                            if (isPull) {
                                // With isPull set, 10 shown events and a reply of 8 leave 8 shown;
                                // otherwise the reply's events are added after the old ones.
                                mHuodongs.clear();
                            }
                            // A successful reply must carry a non-null actives list, since it is
                            // handed straight to addAll.
                            mHuodongs.addAll(rspActivities.actives);
                            updateData();
                        } else if (rspActivities != null) {
                            Toast.makeText(HuoDongListActivity.this,
                                    rspActivities.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    // Runs for failures and error codes as well, so the indicator stops after
                    // every list reply.
                    if (hd_list_view != null) {
                        hd_list_view.onRefreshComplete();
                    }
                    break;
            }
            // 关闭dialog
            closeDialog();
        }
    };

    /**
     * 从服务器获取数据
     */
    private void qryDataFromServer() {
        // Sends the fixed "active" type string together with the stored filters; mHandler handles
        // the reply.
        QryAllHuodongRequest qryAllHuodongRequest = new QryAllHuodongRequest("active",
                act_province, act_downtown, act_district, act_nature, mHandler);
        qryAllHuodongRequest.sendReq(this);
    }

    @OnItemClick(R.id.hd_list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the row through the list's own adapter at the clicked position instead of indexing
        // mHuodongs; a null item opens nothing.
        RspHuodong huodong = (RspHuodong) parent.getAdapter().getItem(position);
        if (huodong != null) {
            Intent orderDetailIntent = new Intent(this,
                    HuoDongDetailActivity.class);
            // The detail screen reads this "act_id" extra to query the event.
            orderDetailIntent.putExtra("act_id", huodong.act_id);
            startActivity(orderDetailIntent);
        }
    }
}
