/*
 * Sets up a second popup menu with four fixed entries, ids 1 to 4, using the same layout, window
 * sizing and adapter pattern as the circle menu. Item ids, the list and the caller's Handler all
 * go to one MainMenuAdapter. That adapter is built in the constructor once the ListView is found.
 */
package com.dorvolin.believe.weight;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvolin.believe.R;
import com.dorvolin.believe.adapter.MainMenuAdapter;
import com.dorvolin.believe.entity.MainMenuItems;

import java.util.ArrayList;
import java.util.List;

public class MainMenuPop extends PopupWindow {
	private View mMenuView;
	private List<MainMenuItems> menuItems = new ArrayList<MainMenuItems>();
	private ListView areaList;
	private MainMenuAdapter mAdapter;
	private Activity mContext;
	private Handler mHandler;

	public MainMenuPop(Activity context, Handler handler, int itenHeight) {
		super(context);
		mContext = context;
		mHandler = handler;
		menuItems.add(new MainMenuItems(1, "新建活动"));
		menuItems.add(new MainMenuItems(2, "新建圈"));
		menuItems.add(new MainMenuItems(3, "签到"));
		menuItems.add(new MainMenuItems(4, "搜索"));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.main_menu_pop_win, null);
		this.setContentView(mMenuView);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		this.setHeight(284);
		// The width comes from the display height times 0.15, truncated to an int: a 1280-pixel
		// height gives 192. The height stays 284 on every display.
		this.setWidth((int) (display.getHeight() * 0.15));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// The alpha byte 0xb0 (176 of 255) makes the black backdrop partly see-through.
		ColorDrawable color = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(color);

		areaList = (ListView) mMenuView.findViewById(R.id.area_list);
		updateData();
	}

	private void updateData() {
		// The first call binds the adapter to the list view. Any call after that only refreshes
		// the rows from menuItems.
		if (mAdapter == null) {
			mAdapter = new MainMenuAdapter(mContext, menuItems, mHandler);
			areaList.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

}
