/*
 * Signs the user in with a phone number and password. onChecklogin trims and checks both fields
 * and stores them in name and psw; LoginRequest then sends the name and the MD5 of the password,
 * and the reply arrives through mHandler. On err_code "0" the returned user is saved in
 * MyApp.cache and the screen closes; otherwise the server's err_msg is shown. The screen also
 * opens registration and password recovery, and closes itself when registration, started with
 * request code 1, returns result code 2.
 */
package com.dorvolin.believe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.http.callback.LoginRequest;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.MD5Util;
import com.dorvolin.believe.util.StringUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.login_page_phone_edit)
    private EditText editPhone; //登录手机号

    @ViewInject(R.id.login_page_psw_edit)
    private EditText editPassword;  //登录密码

    //返回业务代码
    public static final int CMD_LOGIN = 1;

    //字符串对应
    private String name; //登录手机号
    private String psw;  //登录密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.btnBack,R.id.login_page_register_btn,R.id.login_page_login_btn,R.id.login_page_forgot_psw_text})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.login_page_register_btn:      //注册新用户
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                // Started for a result so onActivityResult can close the login screen as well; the
                // forgot-password screen below uses a plain startActivity, so its outcome never
                // closes this one.
                startActivityForResult(register, 1);
                break;
            case R.id.login_page_login_btn:         //登录
                // onChecklogin also fills name and psw, so it has to run before LoginRequest reads
                // them; the dialog is shown only when validation passes.
                if (onChecklogin()) {
                    showDialog(this, "正在登录...");
                    // Only the MD5 digest of the password is sent; the plain text stays in the psw
                    // field.
                    LoginRequest loginReq = new LoginRequest(name, MD5Util.getMD5(psw), mHandler);
                    loginReq.sendReq(LoginActivity.this);
                }
                break;
            case R.id.login_page_forgot_psw_text:   //忘记密码
                Intent forgotPsw = new Intent(LoginActivity.this,ForgotPswActivity.class);
                startActivity(forgotPsw);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 2 )
        {
            finish();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_LOGIN:
                    if ("FF".equals("" + msg.obj)) {
                        Toast.makeText(LoginActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = GsonUtil.getGson();
                        RspUser temp = gson.fromJson("" + msg.obj, RspUser.class);

                        //  登录成功
                        if (temp != null && "0".equals(temp.err_code)) {
                            // Saved before finish() so later screens can read MyApp.cache.user;
                            // MyJoinedActivity, for example, takes user_id from it.
                            MyApp.cache.save(temp.user); //保存用户信息
                            Toast.makeText(LoginActivity.this, temp.err_msg,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (temp != null) {
                            Toast.makeText(LoginActivity.this, temp.err_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs for every message, so the dialog also closes on network errors and unknown
            // codes.
            closeDialog();
        }
    };

    /**
     * Returns true only when both trimmed fields are non-empty, so a password made only of spaces
     * counts as empty. The phone number is checked first, so only one toast appears even when both
     * fields are blank.
     */
    private boolean onChecklogin() {
        name = editPhone.getText().toString().trim();
        psw = editPassword.getText().toString().trim();

        boolean bFlag = false;

        if (StringUtil.isEmpty(name)) {
            Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(psw)) {
            Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            bFlag = true;
        }

        return bFlag;
    }
}
