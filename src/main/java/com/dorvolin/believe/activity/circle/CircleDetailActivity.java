/*
 * Shows one circle's details, join state and member grid, loaded by the circle_id from the
 * launching intent. The detail and join requests are given mHandler, which handles
 * CMD_GET_CIRCLE_DETAIL and CMD_JOIN_CIRCLE replies and treats what 0 as a click from the
 * top-right popup menu. The handler parses the JSON, updates mCircleDetail, isJoin and users,
 * redraws through updateData, and ends every message by finishing the pull-to-refresh. Pulling
 * down and any successful join both repeat the details request.
 */
package com.dorvolin.believe.activity.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshScrollView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.adapter.CircleUserAdapter;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.callback.JoinCircleRequest;
import com.dorvolin.believe.http.callback.QryCircleDetailRequest;
import com.dorvolin.believe.http.rspdata.RspBase;
import com.dorvolin.believe.http.rspdata.RspCircleDetail;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.ImageLoaderUtil;
import com.dorvolin.believe.util.StringUtil;
import com.dorvolin.believe.util.UserLoginUtil;
import com.dorvolin.believe.weight.CircleMenuPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;
import java.util.List;

public class CircleDetailActivity extends BaseActivity {
	
	/**
	 * Message codes for the two server replies; menu clicks use what 0, so these must stay
	 * distinct from it.
	 */
	public static final int CMD_GET_CIRCLE_DETAIL = 0x1001;
	public static final int CMD_JOIN_CIRCLE = 0x1002;
	@ViewInject(R.id.btn_circle_detail_join)
	private Button btn_circle_detail_join;
	@ViewInject(R.id.gridview)
	private GridView gridview;
	private CircleMenuPop circleMenuPop;
	@ViewInject(R.id.img_circle_detail)
	private ImageView img_circle_detail;
	@ViewInject(R.id.circle_detail_parent_layout)
	private LinearLayout circle_detail_parent_layout;
	@ViewInject(R.id.text_circle_detail_code)
	private TextView text_circle_detail_code;
	@ViewInject(R.id.text_circle_detail_type)
	private TextView text_circle_detail_type;
	@ViewInject(R.id.text_circle_detail_address)
	private TextView text_circle_detail_address;
	@ViewInject(R.id.text_circle_shuoming)
	private TextView text_circle_shuoming;
	@ViewInject(R.id.text_circle_name)
	private TextView text_circle_name;
	@ViewInject(R.id.text_circle_chengyuan_count)
	private TextView text_circle_chengyuan_count;
	
	@ViewInject(R.id.circle_detail_scroll_layout)
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**可刷新的ScrollView**/
	private ScrollView mScrollView;
	/**
	 * Read from the launching intent's "circle_id" extra, and sent with both the detail and the
	 * join requests.
	 */
	private String circle_id;
	/**圈子详情**/
	private Circle mCircleDetail; 
	/**当前用户是否已加入该圈子**/
	private boolean isJoin;
	private List<User> users;
	/**
	 * Last menu item name and number from a what 0 message; menuNo picks the action in
	 * menuClickHandler.
	 */
	private String menuName;
	private int menuNo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		circle_id = getIntent().getStringExtra("circle_id");
		// The loading dialog is closed by the detail reply branch in mHandler.
		showDialog(this, "正在加载中...");
		qryCircleDetail();
		ViewUtils.inject(this);
		
		// Hidden until a reply with err_code "0" and a non-null circle makes it visible.
		circle_detail_parent_layout.setVisibility(View.INVISIBLE);
		/***下拉刷新**/
		// 设置最后更新时间
		String label = StringUtil.formatDate(new Date());
		// The label is set once, from the creation time, and later pulls do not change it.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放刷新...");
		// Only a pull from the top triggers a refresh, which sends the details request again.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				qryCircleDetail();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}
	
	
	@OnClick({R.id.btnBack, R.id.img_circle_detail_top_right, R.id.btn_circle_detail_join})
	public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnBack:
        	finish();
            break;
        case R.id.img_circle_detail_top_right:
        	// A new popup is built on every click; the height of the R.id.top view is passed in,
        	// and the popup drops 5 pixels below the icon.
        	int height = findViewById(R.id.top).getHeight();
        	circleMenuPop = new CircleMenuPop(this, mHandler, height);
        	circleMenuPop.showAsDropDown(findViewById(R.id.img_circle_detail_top_right), 0, 5);
        	//下拉菜单
			break;
        case R.id.btn_circle_detail_join:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您确定要加入该圈子么");
			// The positive button, labelled 取消, only closes the dialog; the join runs from the
			// negative button, labelled 确定.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Without a logged-in user the login flow starts instead, and no join request
					// is sent.
					if(MyApp.cache.user == null){
						UserLoginUtil.login(CircleDetailActivity.this);
					} else {
						JoinCircleRequest joinCircleRequest = new JoinCircleRequest(MyApp.cache.user.user_id, circle_id, mHandler);
						joinCircleRequest.sendReq(CircleDetailActivity.this);
					}
				}
			});
			builder.show();
			break;
		
      
        }
    }
	
	
	/**
	 * 获取圈子详细信息
	 */
	private void qryCircleDetail(){
		// uid stays null for a guest, and the request is still sent with the circle id.
		String uid = null;
		if(MyApp.cache.user != null)
			uid = MyApp.cache.user.user_id;
		QryCircleDetailRequest qryCircleDetailRequest = 
				new QryCircleDetailRequest(uid, circle_id, mHandler);
		qryCircleDetailRequest.sendReq(CircleDetailActivity.this);
	}
	
	
	/**
	 * 更新当前的activity数据
	 */
	private void updateData(){
		if(mCircleDetail != null){
			// substring(1) drops the first character of circle_img_url before it is appended to
			// BASE_URL, so "/a.png" becomes BASE_URL + "a.png"; the path must be non-null and
			// non-empty.
			ImageLoaderUtil.getInstance().displayListItemImage(HttpUtil.BASE_URL + mCircleDetail.circle_img_url.substring(1), img_circle_detail);
			text_circle_name.setText(mCircleDetail.circle_name);
			text_circle_shuoming.setText(mCircleDetail.circle_details);
			// The member count shown is one less than circle_number; for example, 5 displays as
			// 圈成员(4).
			int num = (mCircleDetail.circle_number -1);
			text_circle_chengyuan_count.setText("圈成员(" + num + ")");
			text_circle_detail_code.setText(mCircleDetail.circle_id);
			text_circle_detail_type.setText(mCircleDetail.circle_class);
			text_circle_detail_address.setText(mCircleDetail.circle_name);
			// A user who has joined gets a disabled button, so the join dialog cannot be opened
			// again.
			if(isJoin){
				btn_circle_detail_join.setText("已经加入");
				btn_circle_detail_join.setEnabled(false);
			} else{
				btn_circle_detail_join.setText("立即加入");
				btn_circle_detail_join.setEnabled(true);
			}
			// A null member list keeps whatever adapter the grid already has; otherwise a new
			// adapter replaces it on each update.
			if(users != null){
				CircleUserAdapter adapter = new CircleUserAdapter(this, users);
				gridview.setAdapter(adapter);
				
			}
			
		}
	}
	
	/**
	 * A field initializer, so the handler exists before onCreate passes it to the first request;
	 * it is bound to the looper of the thread that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 菜单点击
			case 0:
				Bundle data = msg.getData();
				menuName = data.getString("name");
				menuNo = data.getInt("no");
				System.out.println("menuName :" + menuName + "   menuNo: " + menuNo);
				// Relies on circleMenuPop having been built by the top-right click that opened the
				// popup.
				circleMenuPop.dismiss();
				//关闭下拉菜单
				menuClickHandler();
				break;
			case CMD_GET_CIRCLE_DETAIL:
				// msg.obj + "" turns a null payload into "null", so only the literal "FF" takes
				// the network-error path; a null payload then parses to null through Gson and
				// shows nothing.
				if("FF".equals(msg.obj + "")){
					Toast.makeText(CircleDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					circle_detail_parent_layout.setVisibility(View.INVISIBLE);
				} else{
					RspCircleDetail rspCircleDetail = GsonUtil.getGson().fromJson((String)msg.obj, RspCircleDetail.class);
					// The fields are replaced only when err_code is "0". Any other reply shows
					// err_msg, an empty one nothing, and the old data stays in place.
					if(rspCircleDetail != null && "0".equals(rspCircleDetail.err_code)){
						mCircleDetail = rspCircleDetail.circle;
						isJoin = rspCircleDetail.isJoin;
						users = rspCircleDetail.users;
						
						if(mCircleDetail != null){
							updateData();
							circle_detail_parent_layout.setVisibility(View.VISIBLE);
						}
					} else if(rspCircleDetail != null){
						Toast.makeText(CircleDetailActivity.this, rspCircleDetail.err_msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Closed whatever the reply, so the loading dialog from onCreate is dismissed.
				closeDialog();
				break;
			case CMD_JOIN_CIRCLE:
				if("FF".equals(msg.obj + "")){
					Toast.makeText(CircleDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				} else{
					RspBase rspBase = GsonUtil.getGson().fromJson((String)msg.obj, RspBase.class);
					// A successful join asks for the details again to refresh the join button and
					// the member list. The server message, if any, is shown either way.
					if(rspBase != null && "0".equals(rspBase.err_code)){
						qryCircleDetail();
					}
					if(rspBase != null){
						Toast.makeText(CircleDetailActivity.this, rspBase.err_msg, Toast.LENGTH_SHORT).show();
					}
				}
				closeDialog();
				
				break;
			default:
				break;
			}
			// Runs after every message, menu clicks included, so a pull in progress ends once any
			// message arrives.
			if(mPullRefreshScrollView != null){
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
	};
	
	private void menuClickHandler(){

		// Numbers 1 to 4 only show a toast naming the action; any other number does nothing.
		switch (menuNo) {
		// 删除圈
		case 1:
			Toast.makeText(this, "删除圈", Toast.LENGTH_SHORT).show();
			break;
		// 编辑圈
		case 2:
			Toast.makeText(this, "修改圈", Toast.LENGTH_SHORT).show();
			break;
		// 分享圈
		case 3:
			Toast.makeText(this, "分享圈", Toast.LENGTH_SHORT).show();
			break;
		// 设置通知
		case 4:
			Toast.makeText(this, "设置通知", Toast.LENGTH_SHORT).show();
			
			break;
		
		default:
			break;
		}
	}

}
