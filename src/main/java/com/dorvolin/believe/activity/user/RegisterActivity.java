/*
 * Registers a new account with a phone number, an SMS verification code and a password.
 * onGetSMSCode sends the code request and starts a 60-second countdown on the get-code button,
 * driven by delayed messages that mHandler posts to itself. registerHandler validates the input,
 * disables the form, shows a dialog and sends the phone, code and password digest. mHandler
 * processes the replies: a successful registration caches the returned user, sets result code 2
 * and finishes; every registration reply re-enables the form. onDestroy drops pending countdown
 * ticks.
 */
package com.dorvolin.believe.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.http.callback.GetVerCodeRequest;
import com.dorvolin.believe.http.callback.RegisterRequest;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.ActivityUtil;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.MD5Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterActivity extends BaseActivity {
    public static final int CMD_GET_VERIFYCODE = 0x1001;
    public static final int CMD_REGISTER_USER = 0x1002;
    /**
     * Private msg.what for the countdown ticks; its arg1 carries the seconds left.
     */
    private final int MSG_COUNT_DOWN = 100;

    @ViewInject(R.id.editPhone)
    private EditText editPhone;

    @ViewInject(R.id.editPsw)
    private EditText editPsw;

    @ViewInject(R.id.editVerifyCode)
    private EditText editVerifyCode;

    @ViewInject(R.id.register_btn)
    private Button btnRegister;

    @ViewInject(R.id.btnGetVerifyCode)
    private Button btnGetVerifyCode;

    @ViewInject(R.id.check)
    private CheckBox mCheckBox;

    private String strPhone;
    private String strPsw;
    private String strVerifyCode;

    /**
     * Locks or unlocks every input together so nothing changes while a registration request is in
     * flight.
     */
    private void setUIEnable(boolean bVal) {
        editPhone.setEnabled(bVal);
        editVerifyCode.setEnabled(bVal);
        editPsw.setEnabled(bVal);
        btnGetVerifyCode.setEnabled(bVal);
        btnRegister.setEnabled(bVal);
        mCheckBox.setEnabled(bVal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ViewUtils.inject(this);

        initUI();
    }

    @OnClick({R.id.btnBack, R.id.btnGetVerifyCode, R.id.register_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
            }
            break;
            case R.id.btnGetVerifyCode: {
                onGetSMSCode();
            }
            break;
            case R.id.register_btn: {
                registerHandler();
            }
            break;
        }
    }

    private void initUI() {
        // 添加监听器
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks all three fields on any edit: the register button is on only when
                // phone, code and password are each non-empty after trimming.
                String strPhone = editPhone.getText().toString().trim();
                String strVerifyCode = editVerifyCode.getText().toString()
                        .trim();
                String strPsw = editPsw.getText().toString().trim();
                if (strPhone.length() > 0 && strVerifyCode.length() > 0
                        && strPsw.length() > 0) {
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setEnabled(false);
                }
            }
        };

        // 注册输入改变监听事件
        editPhone.addTextChangedListener(mTextWatcher);
        // The same watcher instance is attached to all three fields, so an edit to any of them
        // re-evaluates the button.
        editVerifyCode.addTextChangedListener(mTextWatcher);
        editPsw.addTextChangedListener(mTextWatcher);
    }

    /**
     * 点击获取短信验证码按钮
     */
    private void onGetSMSCode() {
        String strPhone = editPhone.getText().toString().trim();
        if ("".equals(strPhone) || strPhone == null) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (strPhone.length() > 0 && strPhone.length() < 11) {
            Toast.makeText(this, "手机号长度错误", Toast.LENGTH_SHORT).show();
        }
        else {
            // 获取短信验证码
            GetVerCodeRequest getVerCodeRequest = new GetVerCodeRequest(strPhone, mHandler);
            getVerCodeRequest.sendReq(this);

            // Disabled until the countdown reaches zero, which stops repeated code requests within
            // the 60 seconds.
            btnGetVerifyCode.setEnabled(false);

            // 60秒倒计时
            Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN, 59, 0);
            mHandler.sendMessageDelayed(msg, 1000);

        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a network failure is reported for the code request; any other reply is
                // ignored and the countdown keeps running.
                case CMD_GET_VERIFYCODE:
                    if ("FF".equals(""+msg.obj)) {
                        Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CMD_REGISTER_USER:
                    if ("FF".equals(""+msg.obj)) {
                        Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        // A body that parses to null shows nothing, and an err_code other than "0"
                        // shows the server's err_msg.
                        RspUser rspUser = GsonUtil.getGson().fromJson((String)msg.obj, RspUser.class);
                        if (rspUser == null || !"0".equals(rspUser.err_code)) {
                            if (rspUser != null) {
                                Toast.makeText(RegisterActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyApp.cache.save(rspUser.user);
                            Toast.makeText(RegisterActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();
                            // The caller receives result code 2 only after a successful
                            // registration.
                            RegisterActivity.this.setResult(2);
                            finish();
                        }
                    }
                    // Runs for every registration reply, success or not, undoing the lock applied
                    // in registerHandler.
                    setUIEnable(true);
                    // The get-code button stays off while its countdown runs.
                    btnGetVerifyCode.setEnabled(!mHandler.hasMessages(MSG_COUNT_DOWN));
                    closeDialog();
                    break;
                case MSG_COUNT_DOWN: {
                    int second = msg.arg1;
                    if (second > 0) {
                        btnGetVerifyCode.setText("验证码("
                                + String.valueOf(second) + ")");
                        // Each tick schedules the next one, so the countdown stops only when it
                        // reaches zero or the queue is cleared in onDestroy.
                        Message message = mHandler.obtainMessage(MSG_COUNT_DOWN, second-1, 0);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else {
                        // 重新请求
                        btnGetVerifyCode.setEnabled(true);
                        btnGetVerifyCode.setText("验证码");
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The countdown's pending ticks would otherwise outlive the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 提交注册信息
     */
    private void registerHandler() {
        strPhone = editPhone.getText().toString().trim();
        strVerifyCode = editVerifyCode.getText().toString().trim();
        strPsw = editPsw.getText().toString().trim();
        // Minimum lengths: phone 11, verification code 6, password 6; nothing sets an upper bound.
        if (strPhone.length() < 11) {
            ActivityUtil.showToastShort(this.getApplicationContext(), "电话号码长度不够");
            return;
        } else if (strVerifyCode.length() < 6) {
            ActivityUtil.showToastShort(this.getApplicationContext(),
                    "验证码长度不够");
            return;
        } else if (strPsw.length() < 6) {
            ActivityUtil.showToastShort(this.getApplicationContext(),
                    "密码长度至少为6位");
            return;
        }
        // The agreement checkbox is checked last, so a length error is reported first.
        if(!mCheckBox.isChecked()){
        	Toast.makeText(this, "您未同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }

        // 注册
        setUIEnable(false);

        showDialog(this, "正在加载中...");

        // The password is passed through MD5Util.getMD5 before it goes into the request, so the
        // raw text is not sent.
        RegisterRequest registerReq = new RegisterRequest(strPhone, strVerifyCode, MD5Util.getMD5(strPsw), mHandler);
        registerReq.sendReq(this);
    }
}
