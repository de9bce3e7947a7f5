package com.dorvolin.believe.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	// Gets items count
    /**
     * 获得item总数
     * @return
     */
	int getItemsCount();
	
	// Gets a view for item by its index
	 /**
	  * 
	  * @param index item位置
	  * @param convertView 用于重绘
	  * @param parent item父View
	  * @return
	  */
	 View getItem(int index, View convertView, ViewGroup parent);
	
	// Gets a view for additional item at the table 
	/**
	 * @param convertView 
	 * @param parent
	 * @return
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	// Register an observer that is called when changes happen to the data used by this adapter
	/**
	 * 注册DataSetObserver监听者
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	// Unregister an observer that has previously been registered with this
	// adapter via {@link #registerDataSetObserver}
	/**
	 * 删除DataSetObserver监听者
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
