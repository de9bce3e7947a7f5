/*
 * Lets the user edit the cached profile (user name, nickname, email, address, sex) and pick a new
 * head image. initView fills the form from MyApp.cache.user, and the head image goes through two
 * chained system screens, a gallery pick and then a square crop, whose results onActivityResult
 * routes by request code. The cropped bitmap is written to a JPEG in internal storage and its path
 * kept in imgUrl. On submit, updateUserInfo validates the form and sends a copy of the user
 * together with imgUrl; mHandler writes the user returned by the server into the cache and closes
 * the screen only when err_code is "0".
 */
package com.dorvolin.believe.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.callback.UpdateUserRequest;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.FileUtil;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfectUserInfoActivity extends BaseActivity
{
	/**
	 * Value of msg.what that mHandler treats as the reply to the profile update.
	 */
	public static final int CMD_UPDATE_USER = 0x1001;

    @ViewInject(R.id.text_user_name)
    private TextView text_user_name;

    @ViewInject(R.id.text_nick_name)
    private TextView text_nick_name;

    @ViewInject(R.id.text_user_email)
    private TextView text_user_email;

    @ViewInject(R.id.text_user_address)
    private TextView text_user_address;

    @ViewInject(R.id.radio_man)
    private RadioButton radio_man;

    @ViewInject(R.id.radio_woman)
    private RadioButton radio_woman;

    @ViewInject(R.id.uc_user_head_img)
    private ImageView uc_user_head_img;

	/**
	 * Null until a cropped image has been saved, and set back to null if writing that file fails,
	 * so the update request then carries no image.
	 */
	private String imgUrl;// 要上传的图片地址
	// 从相册选择图片
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;   // 这里的IMAGE_CODE是自己任意定义的
	private static final String IMAGE_FILE_NAME = "/userhead.jpg";
	/**
	 * Request code for the crop screen; it must differ from IMAGE_CODE so onActivityResult can
	 * tell the two results apart.
	 */
	private static final int RESULT_REQUEST_CODE = 0x1002;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_perfect_userinfo);

		ViewUtils.inject(this);

		initView();

	}

	/**
	 * Fields whose cached value is null keep whatever the layout shows.
	 */
	private void initView(){
		if(null != MyApp.cache.user.user_name)
			text_user_name.setText(MyApp.cache.user.user_name);
		if(null != MyApp.cache.user.nick_name)
			text_nick_name.setText(MyApp.cache.user.nick_name);
		if(null != MyApp.cache.user.email)
			text_user_email.setText(MyApp.cache.user.email);
		if(null != MyApp.cache.user.address)
			text_user_address.setText(MyApp.cache.user.address);
        if(null != MyApp.cache.user.sex){
            // Only the exact value "男" checks the man button; any other non-null value checks the
            // woman button, and a missing value defaults to man.
            if("男".equals(MyApp.cache.user.sex))
                radio_man.setChecked(true);
            else
                radio_woman.setChecked(true);
        }
        else{
            radio_man.setChecked(true);
        }
	}

	@OnClick({R.id.btnBack, R.id.submit_btn, R.id.uc_user_head_img})
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnBack:
		{
			finish();
		}
		break;
		case R.id.submit_btn:
		{
			updateUserInfo();
		}
		break;
		case R.id.uc_user_head_img:
        {
			// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
			startActivityForResult(getAlbum, IMAGE_CODE);
        }
		break;
		}
	}

    /**
     * closeDialog runs after every message, so the dialog shown in updateUserInfo is dismissed
     * whatever the outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_UPDATE_USER:
                    if ("FF".equals(""+msg.obj)) {
                        Toast.makeText(PerfectUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        RspUser rspUser = GsonUtil.getGson().fromJson((String)msg.obj, RspUser.class);
                        if (rspUser == null || !"0".equals(rspUser.err_code)) {
                            if (rspUser != null) {
                                Toast.makeText(PerfectUserInfoActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The cache is overwritten with the user the server returned, not with
                            // the locally edited copy.
                            MyApp.cache.save(rspUser.user);
                            Toast.makeText(PerfectUserInfoActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();

                            finish();
                        }
                    }
                    break;
            }

            closeDialog();
        }
    };

	private void updateUserInfo() {
		// Each field is trimmed, so input made only of spaces counts as empty below.
		String user_name    = text_user_name.getText().toString().trim();
		String nick_name    = text_nick_name.getText().toString().trim();
		String user_email   = text_user_email.getText().toString().trim();
		String user_address = text_user_address.getText().toString().trim();

		if(StringUtil.isEmpty(user_name)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(StringUtil.isEmpty(nick_name)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(StringUtil.isEmpty(user_email)){
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		Pattern p = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
        Matcher m = p.matcher(user_email);
        if (!m.matches()){
            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
		
		if(StringUtil.isEmpty(user_address)){
			Toast.makeText(this, "请输入您的地址", Toast.LENGTH_SHORT).show();
			return;
		}

        // A copy, so the cached user changes only when the server has saved the edits.
        User user = GsonUtil.json2T(GsonUtil.t2Json2(MyApp.cache.user), User.class);
		// Only the edited fields are overwritten on the copy; every other value carried in the
		// cached user is sent unchanged.
		user.nick_name  = nick_name;
        user.user_name  = user_name;
        if(radio_man.isChecked())
            user.sex = "男";
        else
		    user.sex = "女";
		user.address    = user_address;
		user.email      = user_email;

        showDialog(this, "加载中...");
        UpdateUserRequest updateUserRequest = new UpdateUserRequest(user, imgUrl, mHandler);
        updateUserRequest.sendReq(this);
	}
	
	// 从intent中，获取选择的图像的细节信息，然后打开图像进行查看

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data )
	{
		//判断请求码是否一致来调用对应功能
        if (requestCode == IMAGE_CODE && data != null) {
			// The picked image's Uri goes straight to the crop screen. The result code is not
			// checked; a cancelled pick is recognised only by a null data intent.
			Uri uri = data.getData();
			//剪切图片
			startPhotoZoom(uri);
		} 
        // A separate if rather than else, but the two request codes differ, so at most one branch
        // runs for a given result.
        if (requestCode == RESULT_REQUEST_CODE && data != null) 
        {
			//取得返回的Bitmap
			getImageToView(data);
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 crop scaled to 120 by 120 pixels, returned in the
		// result's "data" extra because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	private void getImageToView(Intent data) {

		Bundle extras = data.getExtras();

		if (extras != null) {
			// The crop screen puts the bitmap in the "data" extra because startPhotoZoom set
			// return-data.
			Bitmap photo = extras.getParcelable("data");

			Drawable drawable = new BitmapDrawable(getResources(), photo);
			uc_user_head_img.setImageDrawable(drawable);

            // The current time in milliseconds gives each saved image a new name, such as
            // "/<millis>.jpg", so a later crop does not overwrite an earlier file.
            String imagefilename = "/" + System.currentTimeMillis() +".jpg";
            imgUrl = FileUtil.getInternalDir(this) + imagefilename;
			System.out.println("imgUrl :" + imgUrl);


			// The image is shown before it is saved, so a failed save still shows the new picture
			// while imgUrl is cleared.
			saveBitmapFile(photo, imgUrl);
		}
	}
	
	/**
	 * Writes JPEG at quality 100; try-with-resources closes the stream even when compress or flush
	 * throws. On failure it clears the imgUrl field whatever url was passed in.
	 */
	public void saveBitmapFile(Bitmap bitmap, String url) {

		File file = new File(url);
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			imgUrl = null;
		}

	}
}
