/*
 * Shows a list dialog that reports the chosen row's index through a small callback interface, with
 * a cancel button and a dismiss hook.
 */
package com.garlevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {
    public interface OnItemClickListener {
        void onClick(int which);
    }

    public static void showListDialog(Activity activity, String[] items, String cancel, final OnItemClickListener l,
                                      DialogInterface.OnDismissListener onDismiss) {
        // The cancel button has no listener, so it only closes the dialog; onDismiss runs however
        // the dialog closes, including after an item click.
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row's position in items, and l is called directly, so it must be
                // non-null whenever a row can be tapped.
                l.onClick(which);
            }
        }).setNegativeButton(cancel, null).setOnDismissListener(onDismiss).show();
    }
}
