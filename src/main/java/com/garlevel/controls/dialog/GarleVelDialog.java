/*
 * Fluent builder around AlertDialog whose button callbacks take View listeners. Buttons are set
 * before show; show builds and displays the dialog and keeps it for the callbacks and dismiss.
 */
package com.garlevel.controls.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框; 按钮执行其监听后关闭
 */
public class GarleVelDialog {
    private final AlertDialog.Builder builder;
    /**
     * Set by show, so dismiss must come after show.
     */
    private AlertDialog dialog;

    public GarleVelDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public GarleVelDialog title(String title) {
        builder.setTitle(title);
        return this;
    }

    public GarleVelDialog message(String message) {
        builder.setMessage(message);
        return this;
    }

    public GarleVelDialog negativeButton(String text, View.OnClickListener l) {
        builder.setNegativeButton(text, listener(l));
        return this;
    }

    public GarleVelDialog positiveButton(String text, View.OnClickListener l) {
        builder.setPositiveButton(text, listener(l));
        return this;
    }

    private DialogInterface.OnClickListener listener(final View.OnClickListener l) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Reads the dialog field at click time, which is always after show has set it. The
                // listener gets the button view, and AlertDialog closes itself after the click.
                l.onClick(dialog.getButton(which));
            }
        };
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
