/*
 * Collects the fields of a new event, a cropped cover image and a picked city, then submits them
 * to the server as one Huodong. Clicks open date and time pickers, the gallery and CitiesActivity.
 * onActivityResult routes their replies by request code, chaining gallery pick, then crop, then a
 * save to an internal file whose path is kept in imgUrl. onCreateHuodong checks the required
 * fields in order, builds the Huodong and sends CreateActivityRequest, whose reply comes back to
 * mHandler to show the server message and close the dialog.
 */
package com.dorvolin.believe.activity.huodong;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.entity.Huodong;
import com.dorvolin.believe.http.callback.CreateActivityRequest;
import com.dorvolin.believe.http.rspdata.RspBase;
import com.dorvolin.believe.util.FileUtil;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.StringUtil;
import com.dorvolin.believe.util.UserLoginUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 创建活动
 */
public class CreateHuoDongActivity extends BaseActivity {
	/**
	 * Message what value that mHandler handles as the create-event reply.
	 */
	public static final int CMD_CREATE_NEW_ACTIVITY = 1;

	private final String IMAGE_TYPE = "image/*";
	/**
	 * Request code for the gallery pick; it must differ from 1 (city) and RESULT_REQUEST_CODE
	 * (crop), because onActivityResult tells the replies apart only by these codes.
	 */
	private final int IMAGE_CODE = 0;         //这里的IMAGE_CODE是自己任意定义的
	private static final String IMAGE_FILE_NAME = "/userhead.jpg";
	private static final int RESULT_REQUEST_CODE = 0x1001;

	@ViewInject(R.id.upload_img_layout)private RelativeLayout upload_img_layout;
	@ViewInject(R.id.huodong_img_will_upload)private ImageView huodong_img_will_upload;
	@ViewInject(R.id.create_hd_page_hd_name_text)	private EditText hd_name_text;
	@ViewInject(R.id.create_hd_page_hd_organizer_text)	private EditText hd_organizer_text;
	@ViewInject(R.id.create_hd_page_hd_shuoming_text)	private EditText hd_shuoming_text;
	@ViewInject(R.id.create_hd_start_date_edit)	private EditText hd_start_date_edit;
	@ViewInject(R.id.create_hd_end_date_edit)	private EditText hd_end_date_edit;
	@ViewInject(R.id.create_hd_address_edit)	private EditText create_hd_address_edit;
	@ViewInject(R.id.create_hd_city_edit)	private EditText create_hd_city_edit;
	@ViewInject(R.id.radioGeren)	private RadioButton radioGeren;
	@ViewInject(R.id.radioGongsi)	private RadioButton radioGongsi;
	@ViewInject(R.id.radioGuanfang)	private RadioButton radioGuanfang;
	@ViewInject(R.id.create_hd_start_time_edit)	private EditText hd_start_time_edit;
	@ViewInject(R.id.create_hd_end_time_edit)	private EditText hd_end_time_edit;

	/**
	 * Path of the saved cropped JPEG; it is null until a crop is saved and reset to null if
	 * writing fails, which makes submission stop at the image check.
	 */
	private String imgUrl;
	/**
	 * City parts filled from CitiesActivity's reply; they stay empty strings if no city was
	 * picked, and the city is not among the validated fields.
	 */
	private String province = "";
	private String downtown = "";
	private String district = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_huodong);
		ViewUtils.inject(this);
	}

	@OnClick({R.id.btnBack, R.id.create_huodong_page_submit_btn, 
		R.id.create_hd_page_add_img, R.id.create_hd_start_date_edit, R.id.create_hd_start_time_edit, 
		R.id.create_hd_end_date_edit, R.id.create_hd_end_time_edit, R.id.create_hd_city_edit})
	public void onClick(View view) {


		switch (view.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.create_huodong_page_submit_btn:
			// Submitting needs a cached user, whose user_id goes into the request; without one the
			// login flow starts and nothing is sent.
			if(MyApp.cache.user == null){
				UserLoginUtil.login(CreateHuoDongActivity.this);
			}else{
				onCreateHuodong();
			}

			break;
		case R.id.create_hd_page_add_img:
			// 选择图片
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
			startActivityForResult(getAlbum, IMAGE_CODE);

			break;
		case R.id.create_hd_start_date_edit:
			// 活动开始日期
			final Calendar c = Calendar.getInstance();
			// The picker opens on today's date, and the chosen date is written as yyyy-MM-dd;
			// DatePicker counts months from 0 just as Calendar does, so c.set needs no shift.
			DatePickerDialog dialog = new DatePickerDialog(CreateHuoDongActivity.this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					c.set(year, monthOfYear, dayOfMonth);
					hd_start_date_edit.setText(DateFormat.format("yyyy-MM-dd", c));
				}
			},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE));
			dialog.show();
			break;
		case R.id.create_hd_start_time_edit:
			// 开始时间
			final Calendar calendar = Calendar.getInstance();
			TimePickerDialog.OnTimeSetListener OnTimeSetListener=new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					String mHour = "" + hour;
					String mMinute = "" + minute;
					// Zero-pads each part to two digits so the text reads HH:mm; for example, hour
					// 9 and minute 5 become "09:05", and the picker runs in 24-hour mode.
					if (mHour.length() < 2) {
						mHour = "0" + hour;
					}
					if (mMinute.length() < 2) {
						mMinute = "0" + minute;
					}
					String time = mHour + ":" + mMinute;
					hd_start_time_edit.setText(time);
				}
			};
			new TimePickerDialog(CreateHuoDongActivity.this, OnTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true).show();

			break;
		case R.id.create_hd_end_date_edit:

			final Calendar c1 = Calendar.getInstance();
			DatePickerDialog dialog1 = new DatePickerDialog(CreateHuoDongActivity.this,new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					c1.set(year, monthOfYear, dayOfMonth);
					hd_end_date_edit.setText(DateFormat.format("yyyy-MM-dd", c1));
				}
			},c1.get(Calendar.YEAR),c1.get(Calendar.MONTH),c1.get(Calendar.DATE));
			dialog1.show();

			break;
		case R.id.create_hd_end_time_edit:

			final Calendar calendar1 = Calendar.getInstance();
			TimePickerDialog.OnTimeSetListener OnTimeSetListener1=new TimePickerDialog.OnTimeSetListener() {
				@Override 
				public void onTimeSet(TimePicker view, int hour, int minute) {
					String mHour = "" + hour;
					String mMinute = "" + minute;
					if (mHour.length() < 2) {
						mHour = "0" + hour;
					}
					if (mMinute.length() < 2) {
						mMinute = "0" + minute;
					}
					String time = mHour + ":" + mMinute;
					hd_end_time_edit.setText(time);
				}
			};
			new TimePickerDialog(CreateHuoDongActivity.this, OnTimeSetListener1, calendar1.get(Calendar.HOUR_OF_DAY),calendar1.get(Calendar.MINUTE),true).show();


			break;
		case R.id.create_hd_city_edit:
			// Request code 1 is matched in onActivityResult together with result code 2 from
			// CitiesActivity.
			Intent cityIntent = new Intent(this,CitiesActivity.class);
			startActivityForResult(cityIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The area extra is a comma-separated list of up to three parts; for example, "A,B" gives
		// province A, downtown B and an empty district, and the field then shows "A B " with a
		// trailing space.
		if(requestCode == 1 && resultCode == 2){
			String area = data.getStringExtra("area");
			System.out.println("area :" + area);
			String[] addresses = area.split(",");
			if(addresses.length > 0){
				province = addresses[0];
			}else{
				province = "";
			}
			if(addresses.length > 1){
				downtown = addresses[1];
			}else{
				downtown = "";
			}
			if(addresses.length > 2){
				district = addresses[2];
			}else{
				district = "";
			}
			create_hd_city_edit.setText(province+" "+downtown+" "+district);
		}	


		// A cancelled gallery pick returns null data and is ignored; otherwise the picked image
		// goes straight to cropping.
		if(requestCode == IMAGE_CODE && data != null){  
			startPhotoZoom(data.getData());  
		} 

		// The crop reply has no data when the user discards the crop, which leaves any earlier
		// image and imgUrl in place.
		if(requestCode == RESULT_REQUEST_CODE){  
			//有可能点击舍弃  
			if(data != null){  
				getImageToView(data);  
			}  
		} 
	}

	/** 
	 * 裁剪图片方法实现 
	 * @param uri 
	 */  
	public void startPhotoZoom(Uri uri) {  

		// Asks a crop activity for a 1:1 square scaled to 340 × 340, and through return-data for
		// the bitmap itself in the result extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		// 设置裁剪  
		intent.putExtra("crop", "true");  
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 340);  
		intent.putExtra("outputY", 340);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, RESULT_REQUEST_CODE);  
	}  

	/** 
	 * 处理图片裁剪结果 
	 * @param data 
	 */  
	private void getImageToView(Intent data) {  
		Bundle extras = data.getExtras();  
		if (extras != null) {  
			Bitmap photo = extras.getParcelable("data");  
			// The preview shows the bitmap even if saving it below then fails.
			Drawable drawable = new BitmapDrawable(getResources(),photo);  
			huodong_img_will_upload.setImageDrawable(drawable);  


			// A millisecond timestamp name gives each crop its own file, so an earlier crop is not
			// overwritten.
			String imagefilename = "/" + System.currentTimeMillis() + ".jpg";

			imgUrl = FileUtil.getInternalDir(this) + imagefilename;
			System.out.println("imgUrl :" + imgUrl);
			saveBitmapFile(photo, imgUrl);
		}  
	}  

	public void saveBitmapFile(Bitmap bitmap,String path){  
		File file=new File(path);  
		// Try-with-resources closes the stream on both paths; a quality of 100 is the JPEG
		// maximum.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
			bos.flush();  
		} catch (IOException e) {  
			e.printStackTrace();  
			imgUrl = null;  
		}  
	}  

	private void onCreateHuodong() {
		String name = hd_name_text.getText().toString().trim();
		String organizer = hd_organizer_text.getText().toString().trim();
		String shuoming = hd_shuoming_text.getText().toString().trim();

		String startDate = hd_start_date_edit.getText().toString().trim();
		String startTime = hd_start_time_edit.getText().toString().trim();
		String endDate = hd_end_date_edit.getText().toString().trim();
		String endTime = hd_end_time_edit.getText().toString().trim();

		String address = create_hd_address_edit.getText().toString().trim();

		// The checks run in this fixed order and stop at the first empty value with its toast, so
		// only one message shows per tap, and the image is checked first.
		if(StringUtil.isEmpty(imgUrl)){
			Toast.makeText(this, "请先选择活动图片", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(name)){
			Toast.makeText(this, "活动名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(organizer)){
			Toast.makeText(this, "主办方名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(shuoming)){
			Toast.makeText(this, "活动说明不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(startDate)){
			Toast.makeText(this, "活动开始日期不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(startTime)){
			Toast.makeText(this, "活动开始时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(endDate)){
			Toast.makeText(this, "活动结束日期不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(endTime)){
			Toast.makeText(this, "活动结束时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(StringUtil.isEmpty(address)){
			Toast.makeText(this, "活动地点不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// The checked radio maps to a code: radioGeren gives "0", radioGongsi "1" and
		// radioGuanfang "2"; with none checked it stays "0".
		String xingzhi = "0";
		if(radioGeren.isChecked()){
			xingzhi = "0";
		}else if(radioGongsi.isChecked()){
			xingzhi = "1";
		}else if(radioGuanfang.isChecked()){
			xingzhi = "2";
		}

		Huodong huodong = new Huodong();
		huodong.Act_details = shuoming;
		huodong.Act_name = name;
		huodong.Act_organizer = organizer;
		huodong.Act_nature = xingzhi;
		// Date and time are joined with a space, giving the same yyyy-MM-dd HH:mm shape that
		// formatDate parses.
		huodong.Act_startTime = startDate+" "+startTime;
		huodong.Act_stopTime = endDate+" "+endTime;
		huodong.Act_province = province;
		huodong.Act_downtown = downtown;
		huodong.Act_district = district;
		huodong.Act_detailed_address = address;
		huodong.locate = "active";

		// The dialog opened here is closed by mHandler when the reply arrives.
		showDialog(this, "创建中...");
		CreateActivityRequest createActivityReq = new CreateActivityRequest(MyApp.cache.user.user_id, huodong, imgUrl, mHandler);
		createActivityReq.sendReq(CreateHuoDongActivity.this);
	}

	private Handler mHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_CREATE_NEW_ACTIVITY: {
				if ("FF".equals(""+msg.obj)) {
					Toast.makeText(CreateHuoDongActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					// The server's err_msg is shown whether the request succeeded or not, and the
					// screen stays open afterwards.
					RspBase rspBase  = GsonUtil.getGson().fromJson(msg.obj+"", RspBase.class);
					if (rspBase != null) {
						Toast.makeText(CreateHuoDongActivity.this, rspBase.err_msg, Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			default:
				break;
			}
			// This sits outside the switch, so any message closes the dialog, whatever its what
			// value.
			closeDialog();
		}
	};

	/**
	 * Parses a yyyy-MM-dd HH:mm string to epoch milliseconds in the default time zone; a string
	 * that fails to parse logs the error and yields 0.
	 */
	private long formatDate(String dateTime){
		long result = 0;
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			result = dateFormat.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}


}
