package com.dorvolin.believe.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dorvolin.believe.activity.base.BaseActivity;

/**
 * 所有Fragment的父类
 */
public class FragmentBase extends Fragment {

	private Dialog loadingDialog;

	/** 显示加载对话框 */
	public void showDialog(Context context, String msg) {
		closeDialog();
		loadingDialog = BaseActivity.createLoadingDialog(context, msg);
		loadingDialog.show();
	}

	/**
	 * The tab screens show a fragment again by making it the pager adapter's primary item, which
	 * only re-attaches an attached fragment; its view is brought to the top of the container here.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible && getView() != null) {
			getView().bringToFront();
		}
	}

	/** 关闭加载对话框, 没有显示时什么也不做 */
	public void closeDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
