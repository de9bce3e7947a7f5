/*
 * Collects feedback text, an email and a phone number from three input fields, sends them with
 * FeedBackRequest and shows the reply as a toast. The request reports back through mHandler: a
 * payload that reads "FF" is shown as a network error, and any other payload is parsed as JSON
 * into RspBase so its err_msg can be shown. The handler closes the progress dialog after every
 * message it receives, whatever its code.
 */
package com.dorvolin.believe.activity.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvolin.believe.R;
import com.dorvolin.believe.activity.base.BaseActivity;
import com.dorvolin.believe.http.callback.FeedBackRequest;
import com.dorvolin.believe.http.rspdata.RspBase;
import com.dorvolin.believe.util.GsonUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈页面
 * */
public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.feed_back_content_edit)
    private EditText feed_back_content_edit;      //反馈内容

    @ViewInject(R.id.fd_page_email_edit)
    private EditText fd_page_email_edit;

    @ViewInject(R.id.fd_page_phone_edit)
    private EditText fd_page_phone_edit;

    /**
     * Message code the handler acts on; a message with any other what value only closes the
     * dialog.
     */
    public static final int CMD_FEED_BACK = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ViewUtils.inject(this);

    }

    @OnClick({R.id.btnBack, R.id.feed_submit_btn})
    public void onClick(View v){
            switch (v.getId()){
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.feed_submit_btn:
                    // All three inputs are trimmed but not validated, so empty fields are sent as
                    // empty strings and the server's err_msg is the only feedback the user gets.
                    final String content = feed_back_content_edit.getText().toString().trim();
                    final String email = fd_page_email_edit.getText().toString().trim();
                    final String phone = fd_page_phone_edit.getText().toString().trim();
                    FeedBackRequest req = new FeedBackRequest(phone,email, content,mHandler);
                    req.sendReq(this);
                    break;
                default:
                    break;
            }
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CMD_FEED_BACK:
                    // Prefixing with "" turns a null obj into the text "null" instead of throwing;
                    // Gson parses that as JSON null, so temp is null and no toast is shown.
                    if ("FF".equals("" + msg.obj))
                    {
                        Toast.makeText(FeedBackActivity.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Gson gson = GsonUtil.getGson();
                        RspBase temp = gson.fromJson("" + msg.obj, RspBase.class);
                        if (temp != null) {
                            Toast.makeText(FeedBackActivity.this, temp.err_msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
            // Sits outside the switch, so it runs for every message, including codes this screen
            // does not handle.
            closeDialog();
        }
    };
}
