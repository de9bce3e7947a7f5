/*
 * Builds the home page, with a swiping banner of activities and three fixed hot-activity slots,
 * both loaded from the server when the view is created and again on pull-to-refresh. Results from
 * the two requests and menu picks from MainMenuPop all arrive through mHandler, told apart by
 * msg.what: 0 for a menu pick, 1 for the banner list and 2 for the hot list. The host activity
 * must implement OnFragmentBelieveListener, which onAttach enforces, because the menu button calls
 * it. Clicks on a banner page or a hot slot open the detail screen for that activity; hot-slot
 * clicks read hotHuodongs by index and so rely on a successful hot reply.
 */
package com.dorvolin.believe.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshScrollView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.chaungye.ChuangyeMainActivity;
import com.dorvolin.believe.activity.circle.CreateCircleActivity;
import com.dorvolin.believe.activity.huodong.CreateHuoDongActivity;
import com.dorvolin.believe.activity.huodong.HuoDongDetailActivity;
import com.dorvolin.believe.activity.huodong.HuoDongListActivity;
import com.dorvolin.believe.common.ViewPagerHelper;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.callback.QryAllHuodongRequest;
import com.dorvolin.believe.http.callback.QryHotHuodongRequest;
import com.dorvolin.believe.http.rspdata.RspActivities;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.ImageLoaderUtil;
import com.dorvolin.believe.util.StringUtil;
import com.dorvolin.believe.weight.MainMenuPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 微心愿主页
 * 
 */
public class FragmentBelieve extends FragmentBase {

	// 图片服务器地址前缀
	private static final String IMAGE_CONTEXT = HttpUtil.BASE_URL;

	private ScrollView mScrollView;
	@ViewInject(R.id.main_scrollView)
	private PullToRefreshScrollView mPullRefreshScrollView;

	// 开创活动 banner;
	@ViewInject(R.id.view_believe_activities_points)
	private LinearLayout viewPointsBelieveActivities; // 开创轮播点容器banner
	@ViewInject(R.id.main_believe_activities_pager)
	private ViewPager viewPagerBelieveActivities; // 开创轮播banner
	/**
	 * Replaced by a new list on each setActivitiesBanner call and handed to ViewPagerHelper.
	 */
	private ArrayList<View> pageViewsBelievesActivities;

	@ViewInject(R.id.main_page_hot_activities_layout)
	private LinearLayout main_page_hot_activities_layout; // 热门活动

	// 热门活动
	@ViewInject(R.id.hot_layout)
	private LinearLayout hot_layout;
	@ViewInject(R.id.hot_active_item1_avatar)
	private ImageView hot_active_item1_avatar;
	@ViewInject(R.id.hot_active_item1_name)
	private TextView hot_active_item1_name; // 热门活动活动名称
	@ViewInject(R.id.hot_active_item1_address)
	private TextView hot_active_item1_address; // 热门活动活动地点

	// 热门活动
	@ViewInject(R.id.hot_active_item2_avatar)
	private ImageView hot_active_item2_avatar;
	@ViewInject(R.id.hot_active_item2_name)
	private TextView hot_active_item2_name; // 热门活动活动名称
	@ViewInject(R.id.hot_active_item2_address)
	private TextView hot_active_item2_address; // 热门活动活动地点

	// 热门活动
	@ViewInject(R.id.hot_active_item3_avatar)
	private ImageView hot_active_item3_avatar;
	@ViewInject(R.id.hot_active_item3_name)
	private TextView hot_active_item3_name; // 热门活动活动名称
	@ViewInject(R.id.hot_active_item3_address)
	private TextView hot_active_item3_address; // 热门活动活动地点

	private MainMenuPop mainMenuPop;

	/**
	 * msg.what for the hot-list reply; the banner reply uses the literal 1 and menu picks use 0.
	 */
	public static final int CMD_QRY_HOT_HUODONG = 2;
	/**
	 * Set only by a successful hot reply. Its first three entries back the three hot-slot clicks.
	 */
	private List<RspHuodong> hotHuodongs;
	private List<RspHuodong> mHuodongs;
	/**
	 * Kept across onCreateView calls, so the layout is inflated once and later calls inject into
	 * the same view again.
	 */
	private View mainView = null;
	private String menuName;
	private int menuNo;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Case 0 carries a menu choice as a Bundle with "name" and "no"; menuNo then drives
			// menuClickHandler.
			case 0:
				// 菜单项选择
				Bundle data = msg.getData();
				menuName = data.getString("name");
				menuNo = data.getInt("no");
				System.out.println("menuName :" + menuName + "   menuNo: " + menuNo);
				// mainMenuPop is created by the "more" button, so a menu message can only follow
				// that click.
				mainMenuPop.dismiss();
				menuClickHandler();
				break;

			// Banner list reply; an err_code of "0" means success, and any other parsed reply
			// shows its err_msg.
			case 1:
				if ("FF".equals("" + msg.obj)) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					RspActivities rspActivities = GsonUtil.getGson().fromJson((String) msg.obj, RspActivities.class);
					if (rspActivities != null && "0".equals(rspActivities.err_code)) {
						mHuodongs = rspActivities.actives;
						initActivitiesBanner(mHuodongs);
					} else if (rspActivities != null) {
						Toast.makeText(getActivity(), rspActivities.err_msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Both list replies close the dialog, so whichever arrives first closes it.
				closeDialog();
				break;
			case CMD_QRY_HOT_HUODONG:
				if ("FF".equals("" + msg.obj)) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					// On a network failure the whole hot section is hidden, not just its items.
					main_page_hot_activities_layout.setVisibility(View.GONE);
					hot_layout.setVisibility(View.GONE);
				} else {
					RspActivities rspActivities = GsonUtil.getGson().fromJson((String) msg.obj, RspActivities.class);
					if (rspActivities != null && "0".equals(rspActivities.err_code)) {
						hotHuodongs = rspActivities.actives;
						// onUpdateHotActive shows the slots only if this list has at least three
						// entries.
						onUpdateHotActive(rspActivities.actives);
					} else if (rspActivities != null) {
						Toast.makeText(getActivity(), rspActivities.err_msg, Toast.LENGTH_SHORT).show();
					}
				}
				closeDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lets the host activity act when the menu button is pressed.
	 */
	public interface OnFragmentBelieveListener {
		public void operateMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_believe, container, false);
		}
		ViewUtils.inject(this, mainView);

		// The dialog shown here is closed by reply 1 or 2; a pull-to-refresh sends the same
		// requests without showing it.
		showDialog(getActivity(), "正在加载中···");
		qryDataFromServer();
		// 下拉控件
		String label = StringUtil.formatDate(System.currentTimeMillis());// 更新时间
		// The timestamp label is set once, when the view is created.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放刷新...");
		// Only a downward pull from the top starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新
				qryDataFromServer();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		return mainView;
	}

	@OnClick({ R.id.believe_page_btn_menu, R.id.believe_page_btn_more, R.id.main_active_item1, R.id.main_active_item2, R.id.main_active_item3, R.id.main_page_activity_text,
			R.id.main_page_chuangyeu_text })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.believe_page_btn_menu:
			// Set in onAttach from the host activity and cleared in onDetach.
			mBelieveListener.operateMenu();
			break;
		case R.id.believe_page_btn_more:

			// Read at click time, after layout has given the title bar its height, and passed to
			// MainMenuPop.
			int titleLayoutH = mainView.findViewById(R.id.main_page_title).getHeight();// 获取标题布局高度
			mainMenuPop = new MainMenuPop(getActivity(), mHandler, titleLayoutH);
			mainMenuPop.showAsDropDown(mainView.findViewById(R.id.believe_page_btn_more), 0, 5);

			break;
		case R.id.main_page_activity_text:
			Intent hdList = new Intent(getActivity(), HuoDongListActivity.class);
			startActivity(hdList);
			break;
		case R.id.main_page_chuangyeu_text:
			Intent chuangye = new Intent(getActivity(), ChuangyeMainActivity.class);
			startActivity(chuangye);
			break;
		case R.id.main_active_item1:
			Intent orderDetailIntent0 = new Intent(getActivity(), HuoDongDetailActivity.class);
			// Slot n reads index n-1. A click before any successful hot reply finds hotHuodongs
			// still null.
			orderDetailIntent0.putExtra("act_id", hotHuodongs.get(0).act_id);
			startActivity(orderDetailIntent0);
			break;
		case R.id.main_active_item2:
			Intent orderDetailIntent1 = new Intent(getActivity(), HuoDongDetailActivity.class);
			orderDetailIntent1.putExtra("act_id", hotHuodongs.get(1).act_id);
			startActivity(orderDetailIntent1);
			break;
		case R.id.main_active_item3:
			Intent orderDetailIntent2 = new Intent(getActivity(), HuoDongDetailActivity.class);
			orderDetailIntent2.putExtra("act_id", hotHuodongs.get(2).act_id);
			startActivity(orderDetailIntent2);
			break;
		default:
			break;
		}
	}

	private void initActivitiesBanner(List<RspHuodong> mHuodongs) {
		// 开创活动
		setActivitiesBanner(mHuodongs);
		// Clears the dots of any earlier load before a new ViewPagerHelper is built over the same
		// container.
		viewPointsBelieveActivities.removeAllViews();
		// setActivitiesBanner always yields at least one page, a placeholder when there is no
		// data, so the size check below always passes; with fewer than two pages the indicator
		// dots are hidden, and a later reload with more pages shows them again.
		if (pageViewsBelievesActivities.size() < 2) { // BANNER图小于2张
			viewPointsBelieveActivities.setVisibility(View.GONE);
		} else {
			viewPointsBelieveActivities.setVisibility(View.VISIBLE);
		}
		if (pageViewsBelievesActivities.size() > 0) {
			new ViewPagerHelper(true, viewPagerBelieveActivities, pageViewsBelievesActivities, viewPointsBelieveActivities,
					R.drawable.main_page_product_type_point_indicator_c, R.drawable.main_page_product_type_point_indicator);
		}
	}

	/**
	 * Binds one banner page to its activity, so a tap opens the detail screen with that activity's
	 * act_id.
	 */
	private class BannerOnClickListener implements View.OnClickListener {
		private RspHuodong huodong = null;

		public BannerOnClickListener(RspHuodong huodong) {
			this.huodong = huodong;
		}

		@Override
		public void onClick(View v) {
			Intent orderDetailIntent = new Intent(getActivity(), HuoDongDetailActivity.class);
			System.out.println("act_id:  " + huodong.act_id);
			orderDetailIntent.putExtra("act_id", huodong.act_id);
			startActivity(orderDetailIntent);
		}

	}

	// 开创活动
	private void setActivitiesBanner(List<RspHuodong> mHuodongs) {

		pageViewsBelievesActivities = new ArrayList<View>();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (null != mHuodongs && mHuodongs.size() > 0) {
			for (int i = 0; i < mHuodongs.size(); i++) {
				ImageView image = new ImageView(getActivity());
				image.setLayoutParams(params);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// The first character of act_img_url is dropped before BASE_URL is prefixed, so
				// "/up/a.jpg" becomes BASE_URL + "up/a.jpg".
				String act_img_url = IMAGE_CONTEXT + mHuodongs.get(i).act_img_url.substring(1);
				ImageLoaderUtil.getInstance().displayListItemImage(act_img_url, image);
				image.setOnClickListener(new BannerOnClickListener(mHuodongs.get(i)));
				pageViewsBelievesActivities.add(image);
			}
		} else {// 默认banner图，未请求到数据
			ImageView image = new ImageView(getActivity());
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderUtil.getInstance().displayListItemImage("", image);
			pageViewsBelievesActivities.add(image);
		}
	}

	// 更新热门活动
	private void onUpdateHotActive(List<RspHuodong> rspHuodongs) {
		// Entries past the third are ignored, and fewer than three hides the section entirely.
		if (rspHuodongs != null && rspHuodongs.size() >= 3) {
			main_page_hot_activities_layout.setVisibility(View.VISIBLE);
			hot_layout.setVisibility(View.VISIBLE);
			// Each slot is filled separately, and a null entry leaves that slot's earlier content
			// in place.
			if (rspHuodongs.get(0) != null) {
				hot_active_item1_name.setText(rspHuodongs.get(0).act_name);
				hot_active_item1_address.setText(rspHuodongs.get(0).act_Detailed_Address);

				ImageLoaderUtil.getInstance().displayListItemImage(IMAGE_CONTEXT + rspHuodongs.get(0).act_img_url.substring(1), hot_active_item1_avatar);
			}
			if (rspHuodongs.get(1) != null) {
				hot_active_item2_name.setText(rspHuodongs.get(1).act_name);
				hot_active_item2_address.setText(rspHuodongs.get(1).act_Detailed_Address);

				ImageLoaderUtil.getInstance().displayListItemImage(IMAGE_CONTEXT + rspHuodongs.get(1).act_img_url.substring(1), hot_active_item2_avatar);
			}
			if (rspHuodongs.get(2) != null) {
				hot_active_item3_name.setText(rspHuodongs.get(2).act_name);
				hot_active_item3_address.setText(rspHuodongs.get(2).act_Detailed_Address);

				ImageLoaderUtil.getInstance().displayListItemImage(IMAGE_CONTEXT + rspHuodongs.get(2).act_img_url.substring(1), hot_active_item3_avatar);
			}
		} else {
			main_page_hot_activities_layout.setVisibility(View.GONE);
			hot_layout.setVisibility(View.GONE);
		}

	}

	private void menuClickHandler() {
		// Pick 1 opens the create-activity screen and pick 2 opens CreateCircleActivity; any other
		// number does nothing.
		switch (menuNo) {
		case 1:
			Intent createHuodong = new Intent(getActivity(), CreateHuoDongActivity.class);
			startActivity(createHuodong);
			break;
		case 2:
			Intent createCircle = new Intent(getActivity(), CreateCircleActivity.class);
			startActivity(createCircle);
			break;
		default:
			break;
		}
	}

	// 从远程服务器加载数据
	private void qryDataFromServer() {
		// The pull indicator is ended straight away, before the requests are sent, rather than
		// when the replies arrive.
		mPullRefreshScrollView.onRefreshComplete();

		// Both requests report back through mHandler, as messages 1 and 2.
		QryAllHuodongRequest qryAllHuodongRequest = new QryAllHuodongRequest("ad", null, null, null, null, mHandler);
		qryAllHuodongRequest.sendReq(getActivity());

		QryHotHuodongRequest qryHotHuodongRequest = new QryHotHuodongRequest(mHandler);
		qryHotHuodongRequest.sendReq(getActivity());
	}

	private OnFragmentBelieveListener mBelieveListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here at attach time, not later
			// when the menu button is pressed.
			mBelieveListener = (OnFragmentBelieveListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mBelieveListener = null;
	}

}
