/*
 * Shows one event fetched by the act_id extra, and lets the user pull to reload it, join it, and
 * post a message under it. Each server call goes through a request object given mHandler. The
 * reply comes back as a Message whose what is a CMD_ code and whose obj is either the marker "FF"
 * for a network failure or a JSON string parsed with Gson. A successful detail reply fills
 * mActDetail, mIsJoin and messages and then calls updateData; the join, message and more-details
 * actions depend on that reply for the event's fields. Every reply ends the refresh indicator and
 * closes the loading dialog.
 */
package com.dorvolin.believe.activity.huodong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshScrollView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.adapter.ActMsgAdapter;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.callback.JoinHuodongRequest;
import com.dorvolin.believe.http.callback.QryHuodongDetailRequest;
import com.dorvolin.believe.http.callback.ReleaseMsgReq;
import com.dorvolin.believe.http.rspdata.RspActivitieDetail;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.http.rspdata.RspJoinActive;
import com.dorvolin.believe.http.rspdata.RspMessage;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.ImageLoaderUtil;
import com.dorvolin.believe.util.ListViewUtil;
import com.dorvolin.believe.util.StringUtil;
import com.dorvolin.believe.util.UserLoginUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动详情<br>
 */
public class HuoDongDetailActivity extends BaseActivity {
    /**
     * handleMessage switches on these values in msg.what to tell detail, join and message replies
     * apart.
     */
    public static final int CMD_GET_HUODONG_DETAIL = 0x1001;
    public static final int CMD_JOIN_HUODONG = 0x1002;
    public static final int CMD_RELEASE_MSG = 0x1003;

    @ViewInject(R.id.bottom)
    private RelativeLayout bottom;
    @ViewInject(R.id.huodong_item_img)
    private ImageView huodong_item_img;
    @ViewInject(R.id.huodong_item_name)
    private TextView huodong_item_name;
    @ViewInject(R.id.huodong_item_huodong_type)
    private TextView huodong_item_huodong_type;
    @ViewInject(R.id.act_detail_act_time_text)
    private TextView act_detail_act_time_text;
    @ViewInject(R.id.act_detail_act_address_text)
    private TextView act_detail_act_address_text;
    @ViewInject(R.id.act_detail_organizer_text)
    private TextView act_detail_organizer_text;
    @ViewInject(R.id.act_detail_parent_layout)
    private LinearLayout act_detail_parent_layout;
    @ViewInject(R.id.act_detail_join_btn_bg)
    private Button act_detail_join_btn_bg;
    @ViewInject(R.id.text_liuyan)
    private TextView text_liuyan;
    @ViewInject(R.id.act_detail_liuyan_list_view)
    private ListView act_detail_liuyan_list_view;
    @ViewInject(R.id.act_detail_scroll_layout)
    private PullToRefreshScrollView mPullRefreshScrollView;

    private ScrollView mScrollView;

    /**
     * Messages shown under the event. They are set on each successful detail load and appended to
     * when a posted message succeeds.
     */
    private List<com.dorvolin.believe.http.rspdata.Message> messages;
    ActMsgAdapter actMsgAdapter;

    /**
     * Event id taken from the launching intent's "act_id" extra and sent with every detail query,
     * including pull refreshes.
     */
    private String act_id;
    /**
     * Event from the last successful detail reply. The join, message and more-details actions read
     * its fields, so they need such a reply to have arrived.
     */
    private RspHuodong mActDetail;
    /**
     * Whether the current user has joined, taken from the detail reply or set after a successful
     * join; true locks the join button as already signed up.
     */
    private boolean mIsJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_huodong_detail);
        act_id = getIntent().getStringExtra("act_id");
        // 显示提示
        showDialog(this, "正在加载中...");
        qryHuoDongDetail();
        ViewUtils.inject(this);
        // Content stays hidden until the handler shows it after a detail reply that carries an
        // event, so a failed first load leaves only the toast.
        act_detail_parent_layout.setVisibility(View.INVISIBLE);
        bottom.setVisibility(View.INVISIBLE);

        String label = StringUtil.formatDate(new Date());
        mPullRefreshScrollView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
        mPullRefreshScrollView.getLoadingLayoutProxy()
                .setRefreshingLabel("正在加载中...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放刷新...");
        // Only pulling down from the top refreshes; it re-runs the same detail query, and
        // handleMessage resets the indicator when the reply arrives.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        qryHuoDongDetail();
                    }
                });
        // Kept so updateData can scroll back to the top after the content is rebuilt.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    @OnClick({R.id.btnBack, R.id.act_detail_liuyan_btn_bg, R.id.act_detail_join_btn_bg, R.id.more_huodong_detail})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.act_detail_liuyan_btn_bg:   // 留言
                // Trimmed so leading and trailing spaces are not sent, and an all-space entry
                // reaches the check below as an empty string.
                String content = text_liuyan.getText().toString().trim();
                // Login is checked before the text, so a user who is not logged in is sent to
                // login even with an empty box.
                if (MyApp.cache.user == null) {
                    UserLoginUtil.login(this);
                    return;
                }

                if (StringUtil.isEmpty(content)) {
                    Toast.makeText(this, "请输入您的留言内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 没有用户名时使用手机号
                String user_name=MyApp.cache.user.user_name;
                // Only null falls back to the mobile number; an empty user name is sent as it is.
                if(user_name==null){
                    user_name=MyApp.cache.user.mobile_no;
                }
                // Posts under mActDetail.act_id, so the event must have loaded; the reply is
                // handled by mHandler under CMD_RELEASE_MSG.
                ReleaseMsgReq releaseMsgReq=new ReleaseMsgReq(mActDetail.act_id,MyApp.cache.user.user_id, user_name,
                        MyApp.cache.user.head_img_url, content, mHandler);
                releaseMsgReq.sendReq(this);
                break;
            case R.id.act_detail_join_btn_bg: // 参加活动
                // After a successful join or a joined detail reply the button is disabled, and
                // this check keeps the confirm dialog from opening.
                if (act_detail_join_btn_bg.isEnabled()) {
                    // 此处弹出提示框
                    joinHuodong();
                }
                break;
            case R.id.more_huodong_detail: // 查看更多活动详情
                Intent activeInfo=new Intent(this,HuoDongInfoActivity.class);
                // Hands the long description and a full image URL to HuoDongInfoActivity under the
                // two extras it reads.
                activeInfo.putExtra("active_info",mActDetail.act_details);
                // substring(1) drops the first character of the stored path before joining it to
                // BASE_URL, e.g. "/a.jpg" becomes BASE_URL + "a.jpg"; the path must be non-empty.
                activeInfo.putExtra("img_url",HttpUtil.BASE_URL+mActDetail.act_img_url.substring(1));
                startActivity(activeInfo);
                break;
        }
    }

    /**
     * 参加活动提示框。。。
     */
    private void joinHuodong() {
        // Login is checked only when the user confirms, not before the dialog opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("您确定要参加活动么");
        // The positive button, labelled cancel, only dismisses the dialog; the negative button,
        // labelled confirm, sends the join request.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MyApp.cache.user == null) {
                    UserLoginUtil.login(HuoDongDetailActivity.this);
                } else {
                    JoinHuodongRequest joinHuodongRequest =
                            new JoinHuodongRequest(mActDetail.act_id, MyApp.cache.user, mHandler);
                    joinHuodongRequest.sendReq(HuoDongDetailActivity.this);
                }

            }
        });
        builder.show();
    }

    /**
     * 获取活动详情
     */
    private void qryHuoDongDetail() {
        // A guest is queried with a null uid, so the detail still loads without login.
        String uid = null;
        if (MyApp.cache.user != null) {
            uid = MyApp.cache.user.user_id;
        }

        QryHuodongDetailRequest qryHuodongDetailRequest =
                new QryHuodongDetailRequest(uid, act_id, mHandler);
        qryHuodongDetailRequest.sendReq(this);
    }

    /**
     * Created on the main thread while the activity is built, so replies run on the UI thread and
     * may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_GET_HUODONG_DETAIL:
                    // msg.obj + "" turns a null obj into the text "null", so only the exact "FF"
                    // marker counts as a network failure.
                    if ("FF".equals(msg.obj + "")) {
                        Toast.makeText(HuoDongDetailActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                        // A failed refresh also hides content that an earlier load had shown.
                        act_detail_parent_layout.setVisibility(View.INVISIBLE);
                        bottom.setVisibility(View.INVISIBLE);
                    } else {
                        RspActivitieDetail activitieDetail =
                                GsonUtil.getGson().fromJson((String) msg.obj, RspActivitieDetail.class);
                        // err_code "0" marks success; any other code shows the server's err_msg,
                        // and a reply that parses to null shows nothing.
                        if (activitieDetail != null && "0".equals(activitieDetail.err_code)) {
                            mActDetail = activitieDetail.active;
                            mIsJoin = activitieDetail.isJoin;
                            // A missing message list becomes an empty one, so later appends and
                            // the adapter always have a list.
                            messages = activitieDetail.message != null ? activitieDetail.message
                                    : new ArrayList<com.dorvolin.believe.http.rspdata.Message>();
                            // A successful reply without an event keeps the content hidden and
                            // shows no message.
                            if (mActDetail != null) {
                                updateData();
                                act_detail_parent_layout.setVisibility(View.VISIBLE);
                                bottom.setVisibility(View.VISIBLE);
                            }
                        } else if (activitieDetail != null) {
                            Toast.makeText(HuoDongDetailActivity.this,
                                    activitieDetail.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                case CMD_JOIN_HUODONG:
                    if ("FF".equals(msg.obj + "")) {
                        Toast.makeText(HuoDongDetailActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        RspJoinActive rspJoinActive =
                                GsonUtil.getGson().fromJson((String) msg.obj, RspJoinActive.class);
                        // On success the server's err_msg is shown as the confirmation text.
                        if (rspJoinActive != null && "0".equals(rspJoinActive.err_code)) {
                            Toast.makeText(HuoDongDetailActivity.this,
                                    rspJoinActive.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                            // Locks the button the same way updateData does for a user who has
                            // already joined.
                            mIsJoin=true;
                            if(mIsJoin){
                                act_detail_join_btn_bg.setText("已报名");
                                act_detail_join_btn_bg.setEnabled(false);
                            }
                        } else if (rspJoinActive != null) {
                            Toast.makeText(HuoDongDetailActivity.this,
                                    rspJoinActive.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                case CMD_RELEASE_MSG:
                    if ("FF".equals(msg.obj + "")) {
                        Toast.makeText(HuoDongDetailActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        RspMessage rspMessage =
                                GsonUtil.getGson().fromJson((String) msg.obj, RspMessage.class);
                        if (rspMessage != null && "0".equals(rspMessage.err_code)) {
                            Toast.makeText(HuoDongDetailActivity.this,
                                    rspMessage.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                            // The new message is appended locally instead of reloading the detail.
                            // This needs messages and actMsgAdapter to have been set by a detail
                            // load, which gives an empty list when the reply carries none.
                            messages.add(rspMessage.message);
                            actMsgAdapter.notifyDataSetChanged();
                            ListViewUtil.setListViewHeight(act_detail_liuyan_list_view);
                        } else if (rspMessage != null) {
                            Toast.makeText(HuoDongDetailActivity.this,
                                    rspMessage.err_msg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
            }
            // Runs after every message, whatever its code or outcome, so the pull indicator and
            // the dialog opened in onCreate end.
            if (mPullRefreshScrollView != null) {
                mPullRefreshScrollView.onRefreshComplete();
            }
            // 关闭dialog
            closeDialog();
        }
    };

    /**
     * 更新数据
     */
    private void updateData() {
        if (mActDetail != null) {
            if(mIsJoin){
                act_detail_join_btn_bg.setText("已报名");
                act_detail_join_btn_bg.setEnabled(false);
            }

            // Uses the same first-character trim of the image path as the more-details link.
            ImageLoaderUtil.getInstance().displayListItemImage(HttpUtil.BASE_URL+mActDetail.act_img_url.substring(1), huodong_item_img);

            huodong_item_name.setText(mActDetail.act_name);
            // Nature codes "0", "1" and "2" map to personal, company and official; any other value
            // leaves the type text as it was.
            if("0".equals(mActDetail.act_nature)){
                huodong_item_huodong_type.setText("个人活动");
            }
            if("1".equals(mActDetail.act_nature)){
                huodong_item_huodong_type.setText("公司活动");
            }
            if("2".equals(mActDetail.act_nature)){
                huodong_item_huodong_type.setText("官方活动");
            }
            // Start and stop times are shown exactly as the server sent them.
            act_detail_act_time_text.setText("活动时间: " + mActDetail.act_starTime
                    + "  —   " + mActDetail.act_stopTime);
            act_detail_act_address_text.setText("活动时地点: "
                    + mActDetail.act_Detailed_Address);
            act_detail_organizer_text.setText("主办方: " + mActDetail.act_organizer);

            // A new adapter is made on each refresh, an empty one when the reply had no list.
            if(messages!=null){
                actMsgAdapter=new ActMsgAdapter(this,messages);
                act_detail_liuyan_list_view.setAdapter(actMsgAdapter);
                ListViewUtil.setListViewHeight(act_detail_liuyan_list_view);
                // Each rebuild returns to the top so a refresh does not leave the view scrolled
                // partway down.
                mScrollView.smoothScrollTo(0, 0);     // 此处滚动到顶部
            }
        }
    }
}
