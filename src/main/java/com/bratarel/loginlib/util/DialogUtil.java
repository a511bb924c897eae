/*
 * Static dialog helpers: one shared loading spinner, a two-button hint dialog, and a
 * customer-service dialog that opens the dialer.
 */
package com.bratarel.loginlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bratarel.loginlib.R;

public class DialogUtil {
    /**
     * At most one loading dialog exists at a time; it is held statically so dismisLoading can
     * reach it from anywhere.
     */
    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        // Dismissing first means a second showLoading replaces the earlier spinner instead of
        // stacking another.
        dismisLoading();
        loading = ProgressDialog.show(activity, null, "请稍候");
    }

    public static void dismisLoading() {
        if (loading != null) {
            loading.dismiss();
            // Cleared so that repeated dismiss calls do nothing.
            loading = null;
        }
    }

    public static void showGrayOrangeHintDialog(Activity activity, String message, String buttonText, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setNegativeButton("取消", null)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adapts the dialog click to a View listener by passing the clicked button
                        // view; the dialog then closes on its own.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }).show();
    }

    public static void showCustomerServiceDialog(final Activity activity) {
        final String phone = activity.getString(R.string.llloginsdk_phone_number);
        new AlertDialog.Builder(activity).setTitle(R.string.llloginsdk_customer_service).setMessage(phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the dialer and the user still places the call,
                        // so no call permission is needed.
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                }).show();
    }
}
