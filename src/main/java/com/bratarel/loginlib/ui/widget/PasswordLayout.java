/*
 * LinearLayout whose getText reads its child with id passwordField, so its layout must contain
 * that child.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bratarel.loginlib.R;

/**
 * 密码输入区, 内含 passwordField
 */
public class PasswordLayout extends LinearLayout {
    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Editable getText() {
        return ((EditText) findViewById(R.id.passwordField)).getText();
    }
}
