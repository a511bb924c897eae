/*
 * Chat input: a text row with "more" and "send" buttons above a hidden panel holding one button
 * per ItemType. Every button, and the optional cover, shares this view's onClick, which tells them
 * apart by identity. "more" toggles the panel and cover, "send" passes on the trimmed text, the
 * cover closes the panel, and any other view is a panel item read from its tag.
 */
package com.garlevel.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 聊天输入区: 文字与发送, "更多"打开相册/拍照/位置面板
 */
public class InputEditorView extends LinearLayout implements View.OnClickListener {
    public enum ItemType {Album, TakePhoto, Location}

    /**
     * Indexed by ItemType ordinal, so its order must match the enum's.
     */
    private static final String[] ITEM_LABELS = {"相册", "拍照", "位置"};
    private final EditText input;
    private final LinearLayout panel;
    private final Button more, send;
    private View cover;
    private OnSendClickListener sendListener;
    private OnItemTypeClickListener itemListener;

    public InputEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        more = button(bar, "更多");
        send = button(bar, "发送");
        addView(bar);
        panel = new LinearLayout(context);
        panel.setVisibility(GONE);
        for (ItemType t : ItemType.values()) {
            // onClick reads this tag back to report which item was clicked.
            button(panel, ITEM_LABELS[t.ordinal()]).setTag(t);
        }
        addView(panel);
    }

    private Button button(LinearLayout parent, String text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(this);
        parent.addView(b);
        return b;
    }

    public interface OnSendClickListener {
        void onSendMessage(String text);
    }

    public interface OnItemTypeClickListener {
        void onTypeClicked(ItemType itemType);
    }

    public void setOnSendClickListener(OnSendClickListener l) {
        sendListener = l;
    }

    public void setOnItemTypeClickListener(OnItemTypeClickListener l) {
        itemListener = l;
    }

    /**
     * mengban 在面板打开时盖住列表, 点它关闭面板
     */
    public void bindViews(View mengban, View list) {
        cover = mengban;
        // Optional; without a cover only the panel shows and hides.
        cover.setOnClickListener(this);
    }

    public boolean isPanelShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    public void hidePanel() {
        panel.setVisibility(GONE);
        if (cover != null) cover.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Order matters: the final else treats any unmatched view as a panel button, so more, send
        // and cover must be checked first.
        if (v == more) {
            if (isPanelShowing()) {
                hidePanel();
            } else {
                panel.setVisibility(VISIBLE);
                if (cover != null) cover.setVisibility(VISIBLE);
            }
        } else if (v == send) {
            String text = input.getText().toString().trim();
            // Whitespace-only text is not sent, and with no listener the text stays in the field.
            if (text.isEmpty() || sendListener == null) return;
            // The field is cleared before the listener runs.
            input.setText("");
            sendListener.onSendMessage(text);
        } else if (v == cover) {
            hidePanel();
        } else {
            // The panel closes before the listener runs; for example, picking Album hides it and
            // then reports ItemType.Album.
            hidePanel();
            if (itemListener != null) itemListener.onTypeClicked((ItemType) v.getTag());
        }
    }
}
