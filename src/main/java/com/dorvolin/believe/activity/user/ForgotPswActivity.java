/*
 * Lets the user request an SMS verification code for a phone number, then submit the number and
 * code; if the server reports success and exist is 0, it opens SetPswActivity to set a new
 * password. One Handler carries both the server replies (CMD_GET_VERIFYCODE, CMD_RETRIEVE_PSW) and
 * a countdown it posts to itself (MSG_COUNT_DOWN), which keeps the get-code button disabled for
 * about a minute. checkCodeHandler stores the submitted number in strPhone, and the handler later
 * passes it to SetPswActivity. If SetPswActivity, started with request code 1, returns result code
 * 2, this screen finishes as well.
 */
package com.dorvolin.believe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.http.callback.GetVerCodeRequest;
import com.dorvolin.believe.http.callback.RetrievePswRequest;
import com.dorvolin.believe.http.rspdata.RspBase;
import com.dorvolin.believe.http.rspdata.RspCheckCode;
import com.dorvolin.believe.util.GsonUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 忘记密码界面
 */
public class ForgotPswActivity extends BaseActivity {

    @ViewInject(R.id.editPhone)
    private EditText editPhone;

    @ViewInject(R.id.editVerifyCode)
    private EditText editVerifyCode;

    @ViewInject(R.id.btnGetVerifyCode)
    private Button btnGetVerifyCode;

    @ViewInject(R.id.get_password_btn)
    private Button btnRetrievePsw;

    /**
     * Written only by checkCodeHandler at submit time, so the number passed to SetPswActivity is
     * the one sent with the check, not whatever the field holds when the reply arrives.
     */
    private String strPhone;
    private String strVerifyCode;

    /**
     * Differs from the two CMD_ codes, so countdown ticks and server replies can share mHandler
     * without being confused.
     */
    private final int MSG_COUNT_DOWN = 100;

    // 返回业务代码
    public static final int CMD_GET_VERIFYCODE = 0x1001;    // 获取验证码
    public static final int CMD_RETRIEVE_PSW = 0x1002;    // 取回密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_psw);
        ViewUtils.inject(this);
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (the SetPswActivity launch) with result code 2 closes this screen;
        // any other result leaves it open.
        if(requestCode == 1 && resultCode == 2 )
        {
            finish();
        }
    }

    private void initUI() {
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // These locals shadow the fields, so typing never changes the strPhone that is
                // sent on to SetPswActivity.
                String strPhone = editPhone.getText().toString().trim();
                String strVerifyCode = editVerifyCode.getText().toString().trim();

                // Here the retrieve button only needs both fields to be non-empty; the real length
                // rules are applied on submit in checkCodeHandler.
                if (strPhone.length() > 0 && strVerifyCode.length() > 0) {
                    btnRetrievePsw.setEnabled(true);
                } else {
                    btnRetrievePsw.setEnabled(false);
                }
            }
        };

        editPhone.addTextChangedListener(tw);
        editVerifyCode.addTextChangedListener(tw);
    }

    @OnClick({R.id.btnBack,R.id.btnGetVerifyCode, R.id.get_password_btn})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnGetVerifyCode:
                onGetSMSCode();
                break;
            case R.id.get_password_btn:
                checkCodeHandler();
                break;
            default:
                break;
        }
    }

    private void onGetSMSCode() {
        String phoneNum = editPhone.getText().toString().trim();

        // phoneNum comes from trim(), so an empty or all-space field stops here.
        if ("".equals(phoneNum) || phoneNum == null) {
            Toast.makeText(ForgotPswActivity.this, "手机号不能为空",
                    Toast.LENGTH_SHORT).show();
        } else if (phoneNum.length() > 0 && phoneNum.length() < 11) {
            Toast.makeText(ForgotPswActivity.this, "手机号长度错误",
                    Toast.LENGTH_SHORT).show();
        } else {
            GetVerCodeRequest getVerCodeRequest = new GetVerCodeRequest(phoneNum, mHandler);
            getVerCodeRequest.sendReq(ForgotPswActivity.this);
            // The button stays disabled until the countdown reaches 0, whether or not the request
            // succeeded.
            btnGetVerifyCode.setEnabled(false);

            // Starts the countdown. After 1 s the handler gets 59 and shows "验证码(59)", then each
            // tick posts one less. At about 59 s it shows 1 and posts 0, and at about 60 s the 0
            // message enables the button and restores its label.
            Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN, 59, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    int countIndex = msg.arg1;
                    if (countIndex > 0) {
                        btnGetVerifyCode.setText("验证码(" + String.valueOf(countIndex) + ")");
                        // The pre-decrement posts the next, smaller count; posting countIndex
                        // unchanged would never reach 0.
                        Message next = mHandler.obtainMessage(MSG_COUNT_DOWN, --countIndex, 0);
                        mHandler.sendMessageDelayed(next, 1000);
                    } else {
                        btnGetVerifyCode.setEnabled(true);
                        btnGetVerifyCode.setText("验证码");
                    }
                    break;
                case CMD_GET_VERIFYCODE:
                    if ("FF".equals("" + msg.obj)) {
                        Toast.makeText(ForgotPswActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        RspBase rspBase = GsonUtil.getGson().fromJson("" + msg.obj, RspBase.class);
                        // A success code ("0") shows nothing, because the countdown already gives
                        // feedback; any other code shows the server's err_msg.
                        if (rspBase != null && !"0".equals(rspBase.err_code)) {
                            Toast.makeText(ForgotPswActivity.this, rspBase.err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case CMD_RETRIEVE_PSW:
                    if ("FF".equals("" + msg.obj)) {
                        Toast.makeText(ForgotPswActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = GsonUtil.getGson();
                        RspCheckCode temp = gson.fromJson("" + msg.obj, RspCheckCode.class);

                        // The retrieve reply has two outcomes. Only err_code "0" with exist == 0
                        // opens SetPswActivity; exist != 0 is shown as "user does not exist". In
                        // both cases the server's err_msg is toasted afterwards.
                        if (temp != null && "0".equals(temp.err_code)) {
                            if (temp.exist == 0) {
                                Intent intent = new Intent(ForgotPswActivity.this, SetPswActivity.class);
                                intent.putExtra("strPhone", strPhone);
                                // Request code 1 is the value onActivityResult checks, so this
                                // screen can close when SetPswActivity returns result 2.
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(ForgotPswActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(ForgotPswActivity.this, temp.err_msg, Toast.LENGTH_SHORT).show();
                        } else if (temp != null) {
                            Toast.makeText(ForgotPswActivity.this, temp.err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after every retrieve reply, network errors included, and undoes the
                    // setUIEnable(false) from checkCodeHandler so the user can try again.
                    setUIEnable(true);
                    closeDialog();
                    break;
                default:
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

    private void checkCodeHandler() {
        strPhone = editPhone.getText().toString().trim();
        strVerifyCode = editVerifyCode.getText().toString().trim();
        // Checked in order: a phone number under 11 characters is rejected first, then a code
        // under 6 characters. For example, "12345678901" with "1234" fails on the code.
        if (strPhone.length() < 11) {
            Toast.makeText(ForgotPswActivity.this, "电话号码长度不够",
                    Toast.LENGTH_SHORT).show();
        } else if (strVerifyCode.length() < 6) {
            Toast.makeText(ForgotPswActivity.this, "验证码长度不够",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Locks the inputs and the retrieve button while the check is in flight, so a second
            // request cannot be sent; the CMD_RETRIEVE_PSW branch unlocks them.
            setUIEnable(false);
            showDialog(ForgotPswActivity.this, "加载中...");
            RetrievePswRequest retrievePswCall = new RetrievePswRequest(strPhone, strVerifyCode, mHandler);
            retrievePswCall.sendReq(ForgotPswActivity.this);
        }
    }

    /**
     * Leaves btnGetVerifyCode alone, because the countdown alone decides when that button is
     * enabled.
     */
    private void setUIEnable(boolean bFlag) {
        editPhone.setEnabled(bFlag);
        editVerifyCode.setEnabled(bFlag);
        btnRetrievePsw.setEnabled(bFlag);
    }
}
