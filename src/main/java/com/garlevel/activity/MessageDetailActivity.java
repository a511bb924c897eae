/*
 * Shows one message that the launching intent passes as a serialized extra under the key "entity".
 * onPreInitUI reads it, initComponents writes its HTML-rendered content, formatted time and title
 * into the layout's text views, and loadData sends a message query keyed by its id.
 */
package com.garlevel.activity;

import android.text.Html;
import android.widget.TextView;

import com.garlevel.R;
import com.garlevel.base.GarlevelBaseActivity;
import com.garlevel.entity.MessageEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.DateUtil;

import java.util.List;

/**
 * 消息详情。
 */
public class MessageDetailActivity extends GarlevelBaseActivity {

    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    /**
     * Stays null until onPreInitUI sets it, and both initComponents and loadData dereference it,
     * so they need it set first.
     */
    MessageEntity messageEntity = null;

    @Override
    protected String getActivityTitle() {
        return "消息详情";
    }

    @Override
    protected int getTitleBarId() {
        return -1;
    }

    @Override
    protected void onPreInitUI() {
        super.onPreInitUI();

        // Stays null if the intent has no "entity" extra, and the cast throws if that extra holds
        // another type.
        messageEntity = (MessageEntity) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();

        ((TextView) findViewById(R.id.txt_content)).setText(Html.fromHtml(messageEntity.Content));
        ((TextView) findViewById(R.id.txt_time)).setText(DateUtil.format(messageEntity.scheduledAt));
        ((TextView) findViewById(R.id.txt_title)).setText(messageEntity.Title);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void loadData() {
        // The query uses this message's id, and its other arguments are fixed.
        ApiClient.queryMessages(messageEntity.id, 0L, 1, 20, new RequestCallback() {
            @Override
            public void onSuccess(Object object, int status) {

            }

            @Override
            public void onSuccess(List<Object> objectList, int total, int status) {

            }

            @Override
            public void onFailed(String error, int status) {

            }
        });
    }
}
