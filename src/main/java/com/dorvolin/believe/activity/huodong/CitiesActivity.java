/*
 * Loads a province, city and area tree from a JSON asset and fills three WheelViews with
 * ArrayWheelAdapter. Turning the province wheel rebuilds the city wheel, and turning the city
 * wheel rebuilds the area wheel, each going back to its first item; both cascades go through
 * onChanged. The submit button returns the three selected names joined by commas.
 */
package com.dorvolin.believe.activity.huodong;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolin.believe.OnWheelChangedListener;
import com.dorvolin.believe.R;
import com.dorvolin.believe.WheelView;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.adapters.WheelViewAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 选择地区: 省, 市, 区三个滚轮, 数据来自 assets/cities.json.
 * 确定时以 resultCode 2 返回 "area" = "省,市,区".
 */
public class CitiesActivity extends BaseActivity implements OnWheelChangedListener {

	@ViewInject(R.id.id_province)
	private WheelView mProvinceWheel;
	@ViewInject(R.id.id_city)
	private WheelView mCityWheel;
	@ViewInject(R.id.id_area)
	private WheelView mAreaWheel;

	/** 省列表, 每个省有 name 和 cities, 每个市有 name 和 areas */
	private JSONArray mProvinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citys);
		ViewUtils.inject(this);
		try {
			InputStream in = getAssets().open("cities.json");
			// The \A delimiter matches only the start of the input, so next returns the whole file
			// as one string.
			mProvinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		mProvinceWheel.setViewAdapter(new ArrayWheelAdapter(this, names(mProvinces)));
		// The area wheel gets no listener, since no other wheel depends on it.
		mProvinceWheel.addChangingListener(this);
		mCityWheel.addChangingListener(this);
		// Fills the city and area wheels for the province at item 0.
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvinceWheel) {
			updateCities();
		} else if (wheel == mCityWheel) {
			updateAreas();
		}
	}

	/** 换了省: 市和区都回到第一项 */
	private void updateCities() {
		mCityWheel.setViewAdapter(new ArrayWheelAdapter(this, names(cities())));
		// If the city wheel was already at 0 this sends no change event, so updateAreas is also
		// called directly below; otherwise the areas are rebuilt twice.
		mCityWheel.setCurrentItem(0);
		updateAreas();
	}

	/** 换了市: 区回到第一项 */
	private void updateAreas() {
		// Each city's areas are plain strings, unlike provinces and cities, which are objects with
		// a name.
		JSONArray areas = cities().optJSONObject(mCityWheel.getCurrentItem()).optJSONArray("areas");
		String[] names = new String[areas.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.optString(i);
		}
		mAreaWheel.setViewAdapter(new ArrayWheelAdapter(this, names));
		mAreaWheel.setCurrentItem(0);
	}

	private JSONArray cities() {
		// Looked up from the province wheel's current item on each call, so it always matches that
		// wheel.
		return mProvinces.optJSONObject(mProvinceWheel.getCurrentItem()).optJSONArray("cities");
	}

	private static String[] names(JSONArray array) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			// optString gives an empty string for an entry without a name.
			names[i] = array.optJSONObject(i).optString("name");
		}
		return names;
	}

	@OnClick({ R.id.btnBack, R.id.submit_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.submit_btn:
			Intent data = new Intent();
			data.putExtra("area", selected(mProvinceWheel) + "," + selected(mCityWheel) + ","
					+ selected(mAreaWheel));
			// Returns result code 2 with the "area" extra; the back button finishes without
			// setting a result.
			setResult(2, data);
			finish();
			break;
		}
	}

	private static String selected(WheelView wheel) {
		// Reads the label from the adapter the wheel holds, so it matches what is shown.
		return ((ArrayWheelAdapter) wheel.getViewAdapter()).items[wheel.getCurrentItem()];
	}

	/** 每项一行居中文字 */
	private static class ArrayWheelAdapter implements WheelViewAdapter {
		private final Context context;
		private final String[] items;

		ArrayWheelAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Reuses or creates the row view, then sets its label; getEmptyItem clears the text on
			// recycled views.
			TextView view = (TextView) getEmptyItem(convertView, parent);
			view.setText(items[index]);
			return view;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(context);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				view.setTextColor(context.getResources().getColor(R.color.text_color));
				// A fixed 40 dp row height, which the wheel reads back as its slot height.
				view.setHeight(Math.round(40 * context.getResources().getDisplayMetrics().density));
				view.setMaxLines(1);
				view.setEllipsize(TextUtils.TruncateAt.END);
			}
			view.setText("");
			return view;
		}

		/**
		 * No observers are kept, because each data change installs a new adapter.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
