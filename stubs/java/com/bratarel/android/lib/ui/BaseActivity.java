// Stand-in for the maker's Android base library (not available): the base of the app's activities,
// with a progress dialog and a main-thread handler.
package com.bratarel.android.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

public class BaseActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public void showProgressDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public Handler getHandler() {
        return handler;
    }
}
