/*
 * Lets a user set a new password for the phone number passed in the starting intent. Both text
 * fields share one watcher that enables the submit button only while each holds non-blank text. On
 * submit, checkPsw validates the pair, and only a passing pair is hashed with MD5 and sent through
 * SetPswRequest together with mHandler. The reply reaches mHandler as a CMD_SET_NEW_PSW message,
 * which closes the loading dialog shown before sending; on success it caches the returned user,
 * sets result code 2 and finishes.
 */
package com.dorvolin.believe.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.http.callback.SetPswRequest;
import com.dorvolin.believe.http.rspdata.RspUser;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.MD5Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetPswActivity extends BaseActivity {

    @ViewInject(R.id.new_psw)
    private EditText newPsw;

    @ViewInject(R.id.confirm_psw)
    private EditText ConfirmPsw;

    @ViewInject(R.id.submit_btn)
    private Button btnSubmit;

    /**
     * The only message code mHandler acts on; any other what value skips the switch and just
     * closes the dialog.
     */
    public static final int CMD_SET_NEW_PSW = 0X1001;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so the toasts and finish() below run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_SET_NEW_PSW:
                    // Prefixing with "" turns a null obj into the text "null", so this comparison
                    // cannot throw; the "FF" marker shows a toast and skips JSON parsing entirely.
                    if ("FF".equals("" + msg.obj)) {
                        Toast.makeText(SetPswActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    RspUser rspUser = GsonUtil.getGson().fromJson((String) msg.obj, RspUser.class);
                    // Only err_code "0" counts as success; any other code shows err_msg and keeps
                    // the screen open for another try, and a null parse result shows nothing.
                    if (rspUser != null && "0".equals(rspUser.err_code)) {
                        MyApp.cache.save(rspUser.user);

                        Toast.makeText(SetPswActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();
                        // Result code 2 is what a caller that started this screen for a result
                        // sees after a successful change; leaving by btnBack sets no result.
                        setResult(2);
                        finish();
                    } else if (rspUser != null) {
                        Toast.makeText(SetPswActivity.this, rspUser.err_msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            // Runs after every message, including the "FF" branch, so the dialog opened in
            // submitPsw is dismissed once any reply arrives.
            closeDialog();
        }
    };
    private String strPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        // strPhone is null if the extra is absent and is passed unchanged into the request.
        strPhone = intent.getStringExtra("strPhone");
        initUI();
    }

    @OnClick({R.id.btnBack, R.id.submit_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.submit_btn:
                submitPsw();
                break;
        }
    }

    private void submitPsw() {
        // Both fields are trimmed, so surrounding spaces never count toward the 6 to 16 length
        // limits or the match, and the trimmed text is what gets hashed.
        String newPswText = newPsw.getText().toString().trim();
        String ConfirmPswText = ConfirmPsw.getText().toString().trim();


        // checkPsw returns false for valid input, hence the negation; the dialog is shown before
        // sending so it is up before mHandler can close it.
        if (!checkPsw(newPswText, ConfirmPswText)) {
            showDialog(this, "加载中...");
            SetPswRequest setPswCall = new SetPswRequest(strPhone, MD5Util.getMD5(newPswText), mHandler);
            setPswCall.sendReq(this);
        }
    }

    //新密码验证
    private boolean checkPsw(String psw, String ConfirmPsw) {
        // Returns true when a check fails and false when the pair is acceptable; checks run in
        // order and the first failure shows its toast and stops. Example: "abc12" fails at length
        // 5 < 6; "abc123" with "abc124" passes every length check, then fails the match; "abc123"
        // twice returns false.
        boolean flag = true;
        // The "".equals test comes first and is null-safe; submitPsw always passes trimmed
        // non-null strings.
        if ("".equals(psw) || null == psw) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (psw.length() < 6) {
            Toast.makeText(this, "密码长度不可小于6位", Toast.LENGTH_SHORT).show();
        } else if (psw.length() > 16) {
            Toast.makeText(this, "密码长度不可大于16位", Toast.LENGTH_SHORT).show();
        } else if ("".equals(ConfirmPsw) || null == ConfirmPsw) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (ConfirmPsw.length() < 6) {
            Toast.makeText(this, "密码长度不可小于6位", Toast.LENGTH_SHORT).show();
        } else if (ConfirmPsw.length() > 16) {
            Toast.makeText(this, "密码长度不可大于16位", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(ConfirmPsw) && !TextUtils.isEmpty(psw)) {
            // The match is exact and case-sensitive.
            if (!ConfirmPsw.equals(psw)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }

        return flag;
    }

    private void initUI() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields rather than the Editable s, because the same watcher instance
                // is attached to both fields and needs the state of each.
                String newPswText = newPsw.getText().toString().trim();
                String ConfirmPswText = ConfirmPsw.getText().toString().trim();
                // Example: "   " in either field trims to empty, so the button stays disabled.
                if (newPswText.length() > 0 && ConfirmPswText.length() > 0) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        };
        newPsw.addTextChangedListener(textWatcher);
        ConfirmPsw.addTextChangedListener(textWatcher);
    }
}
