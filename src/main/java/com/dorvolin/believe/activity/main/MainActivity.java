/*
 * Hosts the home screen: four tab fragments shown in one container, and a left sliding menu whose
 * logged-in or logged-out half matches the cached user. Radio-button clicks go to onClickHandler,
 * which asks a FragmentPagerAdapter keyed by those view IDs for the fragment and commits it into
 * mContainer. initSlidingMenu inflates the menu and routes its clicks through MenuOnClickHandler,
 * which opens the matching screen or logs out. onResume refreshes the menu from MyApp.cache.user,
 * and onKeyDown works with mHandler so that Back exits only on a second press within 3000 ms.
 */
package com.dorvolin.believe.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.fragment.FragmentBelieve;
import com.dorvolin.believe.activity.fragment.FragmentBelieveQuanzi;
import com.dorvolin.believe.activity.fragment.FragmentMessage;
import com.dorvolin.believe.activity.fragment.FragmentSheyishe;
import com.dorvolin.believe.activity.menu.AboutUsActivity;
import com.dorvolin.believe.activity.menu.FeedBackActivity;
import com.dorvolin.believe.activity.user.ForgotPswActivity;
import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.activity.user.MyCollectActivity;
import com.dorvolin.believe.activity.user.MyJoinedActivity;
import com.dorvolin.believe.activity.user.MyReleaseActivity;
import com.dorvolin.believe.activity.user.MyScoreActivity;
import com.dorvolin.believe.activity.user.PerfectUserInfoActivity;
import com.dorvolin.believe.activity.user.RegisterActivity;
import com.dorvolin.believe.util.UserLoginUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MainActivity extends BaseActivity implements FragmentBelieve.OnFragmentBelieveListener{

	/**
	 * Whatever injection puts here, initSlidingMenu replaces it with the name view from the menu
	 * layout, which is the one onResume writes to.
	 */
	@ViewInject(R.id.text_user_name)
	private TextView text_user_name;
	
	@ViewInject(R.id.radio_believe)
	private RadioButton radio_believe;
	@ViewInject(R.id.radio_sheyishe)
	private RadioButton radio_sheyishe;
	@ViewInject(R.id.radio_believe_quanzi)
	private RadioButton radio_believe_quanzi;
	@ViewInject(R.id.radio_msg)
	private RadioButton radio_msg;
	
	/**
	 * This is set in initSlidingMenu, and onResume makes exactly one of it and
	 * menu_layout_user_login visible.
	 */
	private ScrollView menu_layout_user_logout;
	
	@ViewInject(R.id.container)
	private FrameLayout mContainer;
	
	//滑动菜单
	public SlidingMenu menu;
	private ScrollView menu_layout_user_login;
	/**
	 * Each tab fragment is created once in initView and is handed out by getItem for its radio
	 * button ID.
	 */
	private FragmentBelieve fragmentBelieve;
	private FragmentSheyishe fragmentSheyishe;
	private FragmentBelieveQuanzi fragmentBelieveQuanzi;
	private FragmentMessage fragmentMessage;
	/**
	 * The adapter's positions are the four radio button IDs, not 0 to 3, and both getItem and
	 * onClickHandler rely on that.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter;
	
	/**
	 * Armed by the first Back press of this screen; mHandler clears it 3000 ms later.
	 */
	private boolean enableExit = false;

	/**
	 * FragmentBelieve calls this through its listener interface to slide the menu open.
	 */
	@Override
	public void operateMenu() {		
		menu.showMenu();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// inject must come before initView, because its performClick reaches onClickHandler and
		// uses the injected radio buttons and mContainer. initSlidingMenu must run before
		// onResume, which needs the menu views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ViewUtils.inject(this);
		initView();
		initSlidingMenu();
	}
	
	@Override
	protected void onResume(){
		super.onResume();		
		// When a user is logged in, this shows the user half of the menu with the nickname, or
		// with the mobile number when no nickname is set; otherwise it shows the logged-out half.
		// logoutHandler calls this again after clearing the user.
		if(MyApp.cache.user != null){
			menu_layout_user_login.setVisibility(View.VISIBLE);
			menu_layout_user_logout.setVisibility(View.GONE);
			if(MyApp.cache.user.nick_name == null){
				text_user_name.setText(MyApp.cache.user.mobile_no);
			}else{
				text_user_name.setText(MyApp.cache.user.nick_name);
			}
		}else{
			menu_layout_user_login.setVisibility(View.GONE);
			menu_layout_user_logout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		fragmentBelieve = new FragmentBelieve();
		fragmentSheyishe = new FragmentSheyishe();
		fragmentBelieveQuanzi = new FragmentBelieveQuanzi();
		fragmentMessage = new FragmentMessage();
		mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {  
            @Override  
            public Fragment getItem(int position) {  
  
                Fragment fragment = null;  
                // position is a view ID here, so any value other than the four radio IDs returns
                // null.
                switch (position) {  
                case R.id.radio_believe:  
                	fragment = fragmentBelieve;
                    break;  
  
                case R.id.radio_sheyishe:  
                	fragment = fragmentSheyishe;
                    break;  
                case R.id.radio_believe_quanzi:  
                	fragment = fragmentBelieveQuanzi;
                    break;  
                case R.id.radio_msg:  
                	fragment = fragmentMessage;
                    break;  
                }  
                return fragment;  
            }  
  
            @Override  
            public int getCount() {  
                // This count of 4 matches the four ID cases in getItem.
                return 4;  
            }  
        };
        
 		// Clicking the first radio button fires the @OnClick binding, so the first tab's fragment
 		// is committed at start.
 		findViewById(R.id.radio_believe).performClick();  //修改默认焦点
	}
	
	private void initSlidingMenu(){

		menu = new SlidingMenu(this);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_menu);
		menu.setMode(SlidingMenu.LEFT);
		menu.setMenu(R.layout.layout_menu);
		long screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// The open menu covers 80% of the screen width, for example 864 px on a display 1080 px
		// wide.
		menu.setBehindWidth((int) (screenWidth * 0.8)); //设置菜单打开状态时的宽度
		// These views live in the menu layout, so they are looked up through menu rather than
		// through the activity.
		menu_layout_user_logout = (ScrollView) menu.findViewById(R.id.menu_layout_user_logout);
		menu_layout_user_login = (ScrollView) menu.findViewById(R.id.menu_layout_user_login);
		text_user_name = (TextView) menu.findViewById(R.id.text_user_name);
		TextView text_fill_user_info = (TextView) menu.findViewById(R.id.text_fill_user_info);
		TextView menuActivity = (TextView)menu.findViewById(R.id.menu_activity_text);
		TextView menuScore = (TextView)menu.findViewById(R.id.menu_score_text);
		TextView menuCollect = (TextView)menu.findViewById(R.id.menu_collect_text);
		
		RelativeLayout menu_my_fabu_layout = (RelativeLayout) menu.findViewById(R.id.menu_my_fabu_layout);
		RelativeLayout menu_my_joined_layout = (RelativeLayout) menu.findViewById(R.id.menu_my_joined_layout);
		RelativeLayout menu_my_score_layout = (RelativeLayout) menu.findViewById(R.id.menu_my_score_layout);
		RelativeLayout menu_my_feedback_layout = (RelativeLayout) menu.findViewById(R.id.menu_my_feedback_layout);
		RelativeLayout menu_about_layout = (RelativeLayout) menu.findViewById(R.id.menu_about_layout);
		RelativeLayout forgot_psw_layout = (RelativeLayout) menu.findViewById(R.id.forgot_psw_layout);
		RelativeLayout menu_my_feedback_layout_logout = (RelativeLayout) menu.findViewById(R.id.menu_my_feedback_layout_logout);
		RelativeLayout menu_about_layout_logout = (RelativeLayout) menu.findViewById(R.id.menu_about_layout_logout);
		Button menu_logout_btn = (Button) menu.findViewById(R.id.menu_logout_btn);
		Button menu_login_btn = (Button) menu.findViewById(R.id.menu_login_btn);
		Button menu_register_btn = (Button) menu.findViewById(R.id.menu_register_btn);
		
		
		// Each listener is a new instance, but the handler keeps no state and dispatches only by
		// the clicked view's ID.
		text_fill_user_info.setOnClickListener(new MenuOnClickHandler());
		menuActivity.setOnClickListener(new MenuOnClickHandler());
		menuScore.setOnClickListener(new MenuOnClickHandler());
		menuCollect.setOnClickListener(new MenuOnClickHandler());
		menu_my_fabu_layout.setOnClickListener(new MenuOnClickHandler());
		menu_my_joined_layout.setOnClickListener(new MenuOnClickHandler());
		menu_my_score_layout.setOnClickListener(new MenuOnClickHandler());
		menu_my_feedback_layout.setOnClickListener(new MenuOnClickHandler());
		menu_about_layout.setOnClickListener(new MenuOnClickHandler());
		forgot_psw_layout.setOnClickListener(new MenuOnClickHandler());
		menu_my_feedback_layout_logout.setOnClickListener(new MenuOnClickHandler());
		menu_about_layout_logout.setOnClickListener(new MenuOnClickHandler());
		menu_logout_btn.setOnClickListener(new MenuOnClickHandler());
		menu_login_btn.setOnClickListener(new MenuOnClickHandler());
		menu_register_btn.setOnClickListener(new MenuOnClickHandler());
	}
	
	/**
	 * The three menu text IDs have no case in this switch and fall through to default.
	 */
	@OnClick({R.id.radio_believe, R.id.radio_sheyishe, R.id.radio_believe_quanzi, R.id.radio_msg,
			R.id.menu_activity_text, R.id.menu_score_text, R.id.menu_collect_text})		
	public void onClickHandler(View view) {
		Fragment fragment = null;  
		
		switch (view.getId()) {
		case R.id.radio_believe:
			radio_believe.setChecked(true);
			radio_sheyishe.setSelected(false);
			radio_believe_quanzi.setSelected(false);
			radio_msg.setSelected(false);
			
			// The view ID serves as the position. FragmentPagerAdapter tags the fragment with the
			// container ID and that position, reuses a fragment already added under that tag, and
			// calls getItem only the first time.
			fragment =(Fragment) mFragmentPagerAdapter
				      .instantiateItem(mContainer, view.getId());
            // setPrimaryItem updates the shown fragment's menu visibility and user-visible hint,
            // and finishUpdate commits the transaction that instantiateItem began.
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);  
            mFragmentPagerAdapter.finishUpdate(mContainer); 
			break;
		case R.id.radio_sheyishe:
			radio_believe.setChecked(false);
			radio_sheyishe.setSelected(true);
			radio_believe_quanzi.setSelected(false);
			radio_msg.setSelected(false);
			
			fragment =(Fragment) mFragmentPagerAdapter
				      .instantiateItem(mContainer, view.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);  
            mFragmentPagerAdapter.finishUpdate(mContainer); 
			break;
		case R.id.radio_believe_quanzi:
			radio_believe.setChecked(false);
			radio_sheyishe.setSelected(false);
			radio_believe_quanzi.setSelected(true);
			radio_msg.setSelected(false);
			
			fragment =(Fragment) mFragmentPagerAdapter
				      .instantiateItem(mContainer, view.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);  
            mFragmentPagerAdapter.finishUpdate(mContainer); 
			break;
		case R.id.radio_msg:
			radio_believe.setChecked(false);
			radio_sheyishe.setSelected(false);
			radio_believe_quanzi.setSelected(false);
			radio_msg.setSelected(true);
			
			fragment =(Fragment) mFragmentPagerAdapter
				      .instantiateItem(mContainer, view.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);  
            mFragmentPagerAdapter.finishUpdate(mContainer); 
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Asks for confirmation before logging out, and only the positive button clears the cached
	 * user.
	 */
	private void logoutHandler(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("您确定要退出登录吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApp.cache.clearUserData();
					dialog.dismiss();
					
					// A dialog does not stop the activity, so onResume would not run on its own;
					// calling it here swaps the menu to its logged-out half right away.
					MainActivity.this.onResume();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
	

	/**
	 * Routes menu clicks by view ID to the matching screen. The logged-in and logged-out copies of
	 * feedback and about share one target, and the text shortcuts open the same screens as the
	 * joined and score rows.
	 */
	private class MenuOnClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_fill_user_info:				
				Intent perfectUserInfo = new Intent(MainActivity.this, PerfectUserInfoActivity.class);
				startActivity(perfectUserInfo);
				break;
			
			case R.id.menu_activity_text:
				Intent joined1 = new Intent(MainActivity.this, MyJoinedActivity.class);
				startActivity(joined1);
				break;
				
			case R.id.menu_score_text:
				Intent score1 = new Intent(MainActivity.this, MyScoreActivity.class);
				startActivity(score1);
				break;
				
			case R.id.menu_collect_text:
				Intent collect = new Intent(MainActivity.this, MyCollectActivity.class);
				startActivity(collect);
				break;
			case R.id.menu_my_fabu_layout:
				// Only this entry checks the cached user; without one, it goes to the login flow
				// instead of the release list.
				if(MyApp.cache.user==null){//未登录
					UserLoginUtil.login(MainActivity.this);
				}else{//已登录
					Intent release = new Intent(MainActivity.this, MyReleaseActivity.class);
					startActivity(release);
				}
				break;
				
			case R.id.menu_my_joined_layout:
				Intent joined = new Intent(MainActivity.this, MyJoinedActivity.class);
				startActivity(joined);
				break;
				
			case R.id.menu_my_score_layout:
				Intent score = new Intent(MainActivity.this, MyScoreActivity.class);
				startActivity(score);
				break;
				
			case R.id.menu_my_feedback_layout:
			case R.id.menu_my_feedback_layout_logout:
				Intent feedBack = new Intent(MainActivity.this, FeedBackActivity.class);
				startActivity(feedBack);
				break;
				
			case R.id.menu_about_layout:
			case R.id.menu_about_layout_logout:
				Intent aboutus = new Intent(MainActivity.this, AboutUsActivity.class);
				startActivity(aboutus);
				break;
				
			case R.id.menu_logout_btn:
				logoutHandler();
				break;
				
			case R.id.forgot_psw_layout:
				Intent forgotPsw = new Intent(MainActivity.this, ForgotPswActivity.class);
				startActivity(forgotPsw);
				break;
				
			// The logged-out half's buttons open login and registration directly, unlike the
			// release row, which goes through UserLoginUtil.
			case R.id.menu_login_btn:
				Intent login = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(login);
				break;
				
			case R.id.menu_register_btn:
				Intent register = new Intent(MainActivity.this, RegisterActivity.class);
				startActivity(register);
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * The Menu key opens the sliding menu, and Back runs the two-press exit. Both return true so
	 * the platform's default handling is skipped, while other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			menu.showMenu();
			break;
		case KeyEvent.KEYCODE_BACK:
			// For example, Back at 0 ms arms the flag and queues message 0 for 3000 ms, and Back
			// at 2000 ms then finishes. Back at 3500 ms instead finds the flag cleared and shows
			// the toast again.
			if (!enableExit) {
				enableExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				finish();
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		return consumed;
	}
	
	/**
	 * The handler is built during activity construction on the main thread, so it uses the main
	 * looper, and its reset runs on the same thread as onKeyDown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 ends the exit window armed in onKeyDown, and other codes are ignored.
				enableExit = false;
				break;
			default:
				break;
			}
		};
	};


}
