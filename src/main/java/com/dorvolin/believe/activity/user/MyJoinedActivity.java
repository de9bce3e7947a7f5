/*
 * Shows the activities the signed-in user has joined, loaded from the server with
 * QryJoinedHuodongRequest for MyApp.cache.user.user_id. onCreate shows a loading dialog and starts
 * the first query, and each pull-to-refresh starts another. Every reply reaches mHandler, which
 * parses RspActivities, refills mHuodongs (isPull is true, so the list is cleared first), notifies
 * the adapter built on that list and ends the refresh animation. Tapping a row opens
 * HuoDongDetailActivity with that row's act_id.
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
import com.dorvolin.believe.http.callback.QryJoinedHuodongRequest;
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
 * 我参与的活动页面
 * */
public class MyJoinedActivity extends BaseActivity {

    //我参与的活动列表
    @ViewInject(R.id.my_joined_list_view)
    private PullToRefreshListView my_joined_list_view;

    // 活动列表适配器
    private HuodongListAdapter mAdapter;

     // 活动消息列表
    private List<RspHuodong> mHuodongs;

    /**
     * Filter values passed with every query; nothing in this class assigns them, so each request
     * sends them as null.
     */
    private String act_province;
    private String act_downtown;
    private String act_district;
    private String act_nature;
    private String time;

    public static final int CMD_QRY_USER_JOINED_HUODONG = 0x1001;

    /**
     * 是否 下拉刷新
     */
    private boolean isPull = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_joined);
        ViewUtils.inject(this);

        showDialog(this,"加载中...");
        qryDataFromServer();

        my_joined_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The pull's "last updated" label is set to the time the refresh began, before the
                // query is sent.
                String s = StringUtil.formatDate(new Date());
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(s);
                qryDataFromServer();
            }
        });

        ListView actualListView = my_joined_list_view.getRefreshableView();
        mHuodongs = new ArrayList<RspHuodong>();
        // The adapter is built once from mHuodongs; later replies change that list in place and
        // call notifyDataSetChanged rather than building a new adapter.
        mAdapter = new HuodongListAdapter(this, mHuodongs);

        // 在拉动，松开时使用声音提示
        SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
        // Plays a different sound for each pull state: while pulling, while refreshing and when
        // the list resets.
        soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
        soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
        soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
        my_joined_list_view.setOnPullEventListener(soundListener);

        actualListView.setAdapter(mAdapter);

    }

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

    private void qryDataFromServer()
    {
        // 访问服务器，更新 我参与的活动 页面
        QryJoinedHuodongRequest qryUserHuodongReq = new QryJoinedHuodongRequest(MyApp.cache.user.user_id,act_province,
                                                    act_downtown,act_district,act_nature,mHandler);
        qryUserHuodongReq.sendReq(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_QRY_USER_JOINED_HUODONG:
                    if ("FF".equals("" + msg.obj)) {
                        Toast.makeText(MyJoinedActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Casts obj straight to String, so the payload has to be a String. A null
                        // obj passes the "FF" test as "null", and Gson returns null for a null
                        // string, so nothing is shown.
                        RspActivities rspActivities = GsonUtil.getGson().fromJson((String) msg.obj, RspActivities.class);
                        if (rspActivities != null && "0".equals(rspActivities.err_code)) {
                            // Clearing first makes each reply replace the list; without it, every
                            // refresh would append a second copy of the activities.
                            if (isPull) {
                                mHuodongs.clear();
                            }
                            // updateData runs only when the reply includes an actives array.
                            if(rspActivities.actives != null) {
                                mHuodongs.addAll(rspActivities.actives);
                                updateData();
                            }
                        } else if (rspActivities != null) {
                            Toast.makeText(MyJoinedActivity.this, rspActivities.err_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    // 调用刷新完成方法
                    if (my_joined_list_view != null) {
                        // Called for every reply, errors included, so the pull spinner always
                        // stops. The null check covers a reply that arrives when no view was
                        // injected.
                        my_joined_list_view.onRefreshComplete();
                    }
                    closeDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private void updateData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Also ends the refresh on success; the handler calls onRefreshComplete again right
            // after, which only repeats the same request.
            my_joined_list_view.onRefreshComplete();
        }
    }

    @OnItemClick(R.id.my_joined_list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the list view's own adapter, so the position is resolved by the view
        // rather than by indexing mHuodongs; a null item opens nothing.
        RspHuodong rspHuodong = (RspHuodong) parent.getAdapter().getItem(position);

        if (rspHuodong != null) {
            Intent orderDetailIntent = new Intent(MyJoinedActivity.this, HuoDongDetailActivity.class);
            orderDetailIntent.putExtra("act_id", rspHuodong.act_id);
            startActivity(orderDetailIntent);
        }
    }
}
