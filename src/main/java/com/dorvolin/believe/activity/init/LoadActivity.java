/*
 * Shows a full-screen splash layout for about two seconds, then opens MainActivity and closes
 * itself. onCreate reads the app version and starts UpdateVersionTask. The task sleeps on a
 * background thread, and its onPostExecute, which runs back on the UI thread, performs the switch.
 */
package com.dorvolin.believe.activity.init;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.main.MainActivity;
import com.dorvolin.believe.util.UpdateAppUtil;

/**
 * 欢迎界面
 *
 */
public class LoadActivity extends BaseActivity {

	/**
	 * 最短显示时间（毫秒）
	 */
	private static final int SHOW_TIME_MIN = 2000;
	private int versionCode = -1;
	private int newVerCode = -1;
	private boolean guideFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature after setContentView makes the platform throw, so both
		// window calls come before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_load);
		
		guideFlag = super.guideFlag;
		versionCode = UpdateAppUtil.getVersion(this);
		
		UpdateVersionTask updateVersionTask = new UpdateVersionTask();
		updateVersionTask.execute();
	}
	
	 public class UpdateVersionTask extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			long start = System.currentTimeMillis();
			// This is measured right after start, so it is close to 0 and the sleep below runs for
			// almost the full 2000 ms.
			long loadingtime = System.currentTimeMillis() - start;
			if (loadingtime < SHOW_TIME_MIN) {
				try {
					Thread.sleep(SHOW_TIME_MIN - loadingtime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return newVerCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			intent.setClass(LoadActivity.this, MainActivity.class);
			// 起动跳转
			LoadActivity.this.startActivity(intent);
			// Finishing removes the splash from the back stack, so Back in MainActivity does not
			// return here.
			LoadActivity.this.finish();
		}
		 
	 }

}
