/*
 * Base for the app's activities. It reads the guide flag when created and holds at most one
 * loading dialog, which showDialog replaces and closeDialog dismisses. Its static dialog builder
 * is shared so other screens show the same dialog.
 */
package com.dorvolin.believe.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.common.AppSetting;

/**
 * 所有Activity的父类
 */
public class BaseActivity extends FragmentActivity {

	/** 引导页是否已显示过 */
	protected boolean guideFlag;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from AppSetting on every creation, so subclasses can check it from onCreate onward
		// once they have called super.
		guideFlag = AppSetting.getInstance().getGuideFlag();
	}

	/** 显示加载对话框 */
	public void showDialog(Context context, String msg) {
		// Any dialog already showing is dismissed first, so it is not left open without a
		// reference.
		closeDialog();
		loadingDialog = createLoadingDialog(context, msg);
		loadingDialog.show();
	}

	/** 关闭加载对话框, 没有显示时什么也不做 */
	public void closeDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 加载对话框: a turning image over the text; FragmentBase uses it too.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		// The animation is started on the image before the dialog is shown.
		view.findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_load_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Touching outside does not close it; it stays until it is dismissed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		return dialog;
	}
}
