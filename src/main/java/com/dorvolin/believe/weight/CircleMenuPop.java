/*
 * Builds a focusable popup menu that shows four fixed entries, with ids 1 to 4, in a ListView
 * inflated from the shared menu layout. The constructor fills the item list, then sizes and styles
 * the window. It then passes the list and the caller's Handler to a MainMenuAdapter, which draws
 * the rows.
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

public class CircleMenuPop extends PopupWindow {
	private View mMenuView;
	private List<MainMenuItems> menuItems = new ArrayList<MainMenuItems>();
	private ListView areaList;
	private MainMenuAdapter mAdapter;
	private Activity mContext;
	private Handler mHandler;

	public CircleMenuPop(Activity context, Handler handler, int itenHeight) {
		super(context);
		mContext = context;
		mHandler = handler;
		menuItems.add(new MainMenuItems(1, "删除圈"));
		menuItems.add(new MainMenuItems(2, "修改圈"));
		menuItems.add(new MainMenuItems(3, "分享圈"));
		menuItems.add(new MainMenuItems(4, "设置通知"));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.main_menu_pop_win, null);
		this.setContentView(mMenuView);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		this.setHeight(284);
		// The width is 15% of the display height, truncated, so a 1920-pixel-tall display gives
		// 288. The height is fixed at 284.
		this.setWidth((int) (display.getHeight() * 0.15));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// Black with alpha 0xb0, about 69% opaque.
		ColorDrawable color = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(color);

		// This lookup must come before updateData, which attaches the adapter to this list.
		areaList = (ListView) mMenuView.findViewById(R.id.area_list);
		updateData();
	}

	private void updateData() {
		// The adapter is created once around menuItems. Later calls only notify it, so change the
		// list before calling this.
		if (mAdapter == null) {
			mAdapter = new MainMenuAdapter(mContext, menuItems, mHandler);
			areaList.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

}
