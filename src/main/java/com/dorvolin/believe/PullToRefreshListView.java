/*
 * Binds the pull-to-refresh frame to a ListView created in code. Item clicks pass straight through
 * to that inner list, which getRefreshableView also exposes.
 */
package com.dorvolin.believe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Built with no attributes, so list settings must be applied through getRefreshableView.
		return new ListView(context);
	}

	/** 点击监听交给里面的 ListView */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
