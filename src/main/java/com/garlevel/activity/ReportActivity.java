/*
 * Builds a reason field and a submit button in code and sends the report through ApiClient with
 * the "userId" and "type" extras. Success shows a toast and closes the screen. Failure shows the
 * server message and leaves the form open for another try.
 */
package com.garlevel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.ToastUtils;

/**
 * 举报用户: 填写原因后提交
 */
public class ReportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Final so the click listener can read its text when submit is pressed.
        final EditText reason = new EditText(this);
        reason.setHint("举报原因");
        layout.addView(reason);
        Button submit = new Button(this);
        submit.setText("提交");
        layout.addView(submit);
        setContentView(layout);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read at click time, and a missing "type" is sent as 0. The reason
                // is sent exactly as typed, even when empty.
                ApiClient.reportUser(getIntent().getStringExtra("userId"), getIntent().getIntExtra("type", 0),
                        reason.getText().toString(), new RequestCallback() {
                            @Override
                            public void onSuccess(Object o, int status) {
                                ToastUtils.show(ReportActivity.this, "举报成功");
                                finish();
                            }

                            @Override
                            public void onFailed(String msg, int status) {
                                ToastUtils.show(ReportActivity.this, msg);
                            }
                        });
            }
        });
    }
}
