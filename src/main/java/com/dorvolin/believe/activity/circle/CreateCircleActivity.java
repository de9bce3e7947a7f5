/*
 * Lets a logged-in user pick an image, crop it to a square, save it as a JPEG in the app's
 * internal directory and submit it with five text fields as a new circle. Choosing an image starts
 * the system picker under IMAGE_CODE; onActivityResult passes the chosen image to startPhotoZoom,
 * and the crop result comes back under RESULT_REQUEST_CODE to getImageToView. That method shows a
 * preview and writes the file through saveBitmapFile, which leaves the file path in imgUrl.
 * Submitting needs a cached user and a non-empty imgUrl before onCreateCircle sends the request.
 * The reply reaches mHandler, which closes the progress dialog.
 */
package com.dorvolin.believe.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.http.callback.CreateCircleRequest;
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

public class CreateCircleActivity extends BaseActivity {

	@ViewInject(R.id.circle_img_will_upload)
	private ImageView circle_img_will_upload;// 即将上传的图像

	@ViewInject(R.id.create_circle_page_circle_name_text)
	private EditText create_circle_page_circle_name_text;// 圈子名称

	@ViewInject(R.id.create_circle_page_circle_type_text)
	private EditText create_circle_page_circle_type_text;// 圈子类型

	@ViewInject(R.id.create_circle_page_circle_shuoming_text)
	private EditText create_circle_page_circle_shuoming_text;// 圈子说明

	@ViewInject(R.id.create_circle_page_mubiao_number_text)
	private EditText create_circle_page_mubiao_number_text;// 目标人数

	@ViewInject(R.id.create_circle_page_everyone_number_text)
	private EditText create_circle_page_everyone_number_text;// 引进人数

	/* 请求识别码，在指定方法中request为识别码 */
	private static final int RESULT_REQUEST_CODE = 0x1001;

	private static final String IMAGE_FILE_NAME = "/userhead.jpg";

	/**
	 * Path of the saved crop. It is set in getImageToView and cleared again if saveBitmapFile
	 * fails to write. onCreateCircle checks it before any other field.
	 */
	private String imgUrl;

	/**
	 * The only msg.what that mHandler decodes; any other message just closes the dialog.
	 */
	public static final int CMD_CREATE_NEW_CIRCLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.create_circle_page_submit_btn, R.id.create_cricle_page_add_img, R.id.btnBack })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.create_circle_page_submit_btn:
			// onCreateCircle reads MyApp.cache.user.user_id, so it must only run once a user is
			// cached; otherwise the login flow is started instead.
			if (MyApp.cache.user == null) {
				UserLoginUtil.login(this);
			} else {
				onCreateCircle();
			}
			break;
		case R.id.create_cricle_page_add_img:
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			// The picker's result returns to onActivityResult tagged with IMAGE_CODE.
			startActivityForResult(getAlbum, IMAGE_CODE);
			break;
		default:
			break;
		}
	}

	private final String IMAGE_TYPE = "image/*";

	/**
	 * It must differ from RESULT_REQUEST_CODE (0x1001) so onActivityResult can tell a picker
	 * result from a crop result.
	 */
	private final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消选择图片时 data 为空
		if (requestCode == IMAGE_CODE && data != null) {
			// The picked image goes straight on to cropping; only a non-null intent is acted on,
			// and resultCode is not consulted.
			startPhotoZoom(data.getData());
		}
		// This check is independent of the one above, and since the two codes differ only one
		// branch runs per result.
		if (requestCode == RESULT_REQUEST_CODE) {
			// 有可能点击舍弃
			if (data != null) {
				getImageToView(data);
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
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
		// return-data asks for the cropped bitmap in the result extras under "data", the key
		// getImageToView reads; 1:1 aspect at 340 by 340 gives a square image.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			circle_img_will_upload.setImageDrawable(drawable);
			// 保存文件
			String imagefilename = IMAGE_FILE_NAME.substring(0, 1) + System.currentTimeMillis() + ".jpg";
			imgUrl = FileUtil.getInternalDir(this) + imagefilename;
			System.out.println("imgUrl :" + imgUrl);
			saveBitmapFile(photo, imgUrl);

		}
	}

	public void saveBitmapFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// Quality 100 is the highest JPEG setting, and try-with-resources closes the stream even
		// when compress or flush throws.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			// No image is sent when the file could not be written.
			e.printStackTrace();
			imgUrl = null;
		}
	}

	private void onCreateCircle() {
		// All fields are trimmed, so input made only of spaces becomes an empty string before the
		// checks.
		String name = create_circle_page_circle_name_text.getText().toString().trim();
		String circle_type = create_circle_page_circle_type_text.getText().toString().trim();
		String shuoming = create_circle_page_circle_shuoming_text.getText().toString().trim();
		String mubiao_number = create_circle_page_mubiao_number_text.getText().toString().trim();
		String everyone_number = create_circle_page_everyone_number_text.getText().toString().trim();

		// Checks run in order and only the first failure is toasted; nothing is sent until all six
		// pass.
		if (StringUtil.isEmpty(imgUrl)) {
			Toast.makeText(this, "请先选择活动图片", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(name)) {
			Toast.makeText(this, "圈子名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(circle_type)) {
			Toast.makeText(this, "圈子类型不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(shuoming)) {
			Toast.makeText(this, "圈子说明不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(mubiao_number)) {
			Toast.makeText(this, "请输入圈子的目标人数", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(everyone_number)) {
			Toast.makeText(this, "输入每个成员引进人数", Toast.LENGTH_SHORT).show();
		} else {
			Circle circle = new Circle();
			circle.circle_name = name;
			circle.circle_class = circle_type;
			circle.circle_details = shuoming;
			// Both counts go on as the raw strings, and no numeric parsing happens here.
			circle.circle_goalnumber = mubiao_number;
			circle.circle_peopleNumber = everyone_number;
			// The dialog stays up until mHandler calls closeDialog.
			showDialog(this, "创建中...");
			CreateCircleRequest createCircleRequest = new CreateCircleRequest(MyApp.cache.user.user_id, circle, imgUrl, mHandler);
			createCircleRequest.sendReq(this);

		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_CREATE_NEW_CIRCLE:
				// The string "FF" is treated as a network failure. Concatenating with "" turns a
				// null obj into "null", so the comparison cannot throw.
				if ("FF".equals("" + msg.obj)) {
					Toast.makeText(CreateCircleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				} else {
					// Any other reply is parsed as RspBase, and its err_msg is shown whatever the
					// outcome; the activity stays open either way.
					RspBase rspBase = GsonUtil.getGson().fromJson("" + msg.obj, RspBase.class);
					if (rspBase != null) {
						Toast.makeText(CreateCircleActivity.this, rspBase.err_msg, Toast.LENGTH_SHORT).show();
					}

				}
				break;

			default:
				break;
			}
			// Runs for every message, so the dialog from onCreateCircle always closes on the first
			// reply.
			closeDialog();

		}
	};
}
