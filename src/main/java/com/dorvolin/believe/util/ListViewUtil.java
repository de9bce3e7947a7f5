/*
 * Sizes a ListView to show all its rows at once inside a ScrollView. Each adapter row is created
 * and measured and the heights are summed, then one divider is added per gap between rows.
 */
package com.dorvolin.believe.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	/** ScrollView中的ListView: 高度设为所有行加分割线的高度 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// 已布局时按列表宽度测量, 让换行的文字也算进去
		int widthSpec = listView.getWidth() > 0 ? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY) : 0;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 50 px with 2 px dividers give 150 + 2 * 2 = 154; an empty list gives
		// 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
