/*
 * Shows a pull-to-refresh list of circles fetched from the server, and opens a circle's detail
 * screen when a row is tapped. onCreateView sends the first query, and each pull sends it again.
 * QryCircleRequest reports back through mHandler, which parses the JSON reply, refills the shared
 * mCircles list behind mAdapter, and ends both the refresh spinner and the loading dialog. A reply
 * of "FF", or an err_code other than "0", leaves the list as it was.
 */
package com.dorvolin.believe.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvolin.believe.PullToRefreshBase;
import com.dorvolin.believe.PullToRefreshListView;
import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.circle.CircleDetailActivity;
import com.dorvolin.believe.adapter.CircleAdapter;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.extras.SoundPullEventListener;
import com.dorvolin.believe.http.callback.QryCircleRequest;
import com.dorvolin.believe.http.rspdata.RspCircle;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentBelieveQuanzi extends FragmentBase {

	/**
	 * Message what value that mHandler handles as the circle-list reply.
	 */
	public static final int CMD_QRY_CIRCLE_LIST = 1;
	@ViewInject(R.id.circle_list_view)
	private PullToRefreshListView circle_list_view;

	private View view = null;
	private CircleAdapter mAdapter;
	private List<Circle> mCircles;
	/**
	 * Never changed in this class, so every successful reply clears mCircles before adding to it,
	 * replacing the list rather than appending a page.
	 */
	private boolean isPull = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so a later onCreateView call reuses it;
		// injection below still runs each time so the fields point at that view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_believe_quanzi, container, false);
		}
		ViewUtils.inject(this, view);

		showDialog(getActivity(), "加载中...");
		// mCircles and mAdapter are only created further down, so this works only if the reply
		// reaches handleMessage after onCreateView has returned.
		qryDataFromServer();
		circle_list_view
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Do work to refresh the list here.
				String label = StringUtil.formatDate(new Date());

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				qryDataFromServer();
			}

		});

		ListView actualListView = circle_list_view.getRefreshableView();
		mCircles = new ArrayList<Circle>();
		mAdapter = new CircleAdapter(getActivity(), mCircles);

		// Set the Sound Listener
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(getActivity());
		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		circle_list_view.setOnPullEventListener(soundListener);

		actualListView.setAdapter(mAdapter);

		return view;
	}

	@OnClick(R.id.add_quanzi)
	public void onClick(View v){
		switch (v.getId()) {
		default:
			break;
		}

	}

	private void qryDataFromServer() {
		QryCircleRequest qryCircleRequest = new QryCircleRequest(mHandler);
		qryCircleRequest.sendReq(getActivity());

	}
	
	private void updateData(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
			circle_list_view.onRefreshComplete();
		}
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_QRY_CIRCLE_LIST: {
				// A reply of "FF" marks a failed request; anything else is parsed as RspCircle
				// JSON, and an err_code of "0" means success.
				if ("FF".equals(""+msg.obj)) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					RspCircle rspCircle  = GsonUtil.getGson()
							.fromJson((String)msg.obj, RspCircle.class);
					if (rspCircle != null && "0".equals(rspCircle.err_code)) {
						if(isPull){
							mCircles.clear();
						}
						// updateData also ends the refresh; the step after this block repeats that
						// for the error and null-list paths.
						if(rspCircle.circles != null){
							mCircles.addAll(rspCircle.circles);
							FragmentBelieveQuanzi.this.updateData();
						}
					} else if (rspCircle != null) {
						Toast.makeText(getActivity(),rspCircle.err_msg,
								Toast.LENGTH_SHORT).show();
					}
				}
				if(circle_list_view != null){
					circle_list_view.onRefreshComplete();
				}
				// Runs for every circle-list reply, success or failure, closing the dialog shown
				// before the first query.
				closeDialog();
				break;
			}
			default:
				break;
			}
		}
	};



	@OnItemClick(R.id.circle_list_view)
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Reads the item through the list view's own adapter and passes only circle_id to
		// CircleDetailActivity; a null item opens nothing.
		Circle circle = (Circle) adapterView.getAdapter().getItem(i);
		if(circle != null){
			Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
			intent.putExtra("circle_id", circle.circle_id);
			startActivity(intent);
		}
	}


}
