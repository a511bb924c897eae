/*
 * Checks the login screen: button enabling, sign-in, registration offers, failure toasts, page
 * switching and the phone dial. Each test opens the screen, optionally with a mobile number to
 * prefill, and the server's answers then drive dialogs, toasts and UserCache.
 */
package com.garlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.R;
import com.garlevel.ServerTest;
import com.garlevel.common.UserCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginAlertActivityTest extends ServerTest {
    ActivityController<LoginAlertActivity> controller;
    LoginAlertActivity activity;

    /**
     * A null mobile leaves the extra out, so the screen falls back to whatever number it
     * remembers.
     */
    private void open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAlertActivity.class);
        if (mobile != null) intent.putExtra("mobile", mobile);
        controller = Robolectric.buildActivity(LoginAlertActivity.class, intent).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        // Runs posted main-looper work first, so text watchers and server answers have landed
        // before a view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) activity.findViewById(id);
    }

    private void submit(String mobile, String password) {
        ((EditText) view(R.id.mobileField)).setText(mobile);
        ((EditText) view(R.id.passwordField)).setText(password);
        view(R.id.loginClick).performClick();
    }

    @Test
    public void aKnownMobileSignsInAndBecomesTheLatestAccount() throws Exception {
        open("13800000001");
        assertEquals("13800000001", view(R.id.mobileField).getText().toString());
        ((EditText) view(R.id.passwordField)).setText("12345");
        // A five-character password keeps the button disabled, while six characters enable it.
        assertFalse(view(R.id.loginClick).isEnabled());
        ((EditText) view(R.id.passwordField)).setText("123456");
        assertTrue(view(R.id.loginClick).isEnabled());
        ((EditText) view(R.id.mobileField)).setText("2380000000");
        // A ten-digit number disables the button again even with a valid password.
        assertFalse(view(R.id.loginClick).isEnabled());

        submit("13800000001", "123456");
        // Waits for both the screen finishing and the user info, since either alone can come
        // first.
        await(() -> activity.isFinishing() && UserCache.getUserInfo() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", UserCache.getUserInfo().userID);
        // The default is false, so this passes only if sign-in wrote loggedIn as true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getBoolean("loggedIn", false));
        open(null);
        // Reopened without a number, the screen shows the account that signed in last.
        assertEquals("13800000001", view(R.id.mobileField).getText().toString());
    }

    @Test
    public void leavingBeforeTheAnswerStillSignsIn() throws Exception {
        open(null);
        submit("13800000001", "123456");
        // Destroys the screen before the server answers; the session must still be saved
        // afterwards.
        controller.destroy();
        await(() -> UserCache.getSessionId() != null);
    }

    @Test
    public void anUnregisteredMobileIsOfferedRegistration() throws Exception {
        open(null);
        submit("13900000000", "123456");
        await(() -> "该手机号尚未注册，是否立即注册？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the offer switches the same screen to registration and keeps the number typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("注册", view(R.id.navigationTitle).getText().toString());
        assertEquals("13900000000", view(R.id.mobileField).getText().toString());
    }

    @Test
    public void failuresShowToasts() throws Exception {
        open(null);
        // A wrong password must produce the server's reason as a toast.
        submit("13800000001", "999999");
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the server gone, the next attempt must report a connection failure instead.
        server.stop();
        submit("13800000001", "123456");
        await(() -> "网络连接失败, 请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Replaces the stopped server so the @After step stops a running one.
        server = new com.garlevel.stub.StubServer(18080);
    }

    @Test
    public void resetPasswordOpensAndBackReturns() {
        open("13800000002");
        // The reset page keeps the prefilled number, and back returns to the login page before
        // registration is opened.
        view(R.id.forgetPassword).performClick();
        assertEquals("重置密码", view(R.id.navigationTitle).getText().toString());
        assertEquals("13800000002", view(R.id.mobileField).getText().toString());
        view(R.id.navigationBack).performClick();
        assertEquals("登录", view(R.id.navigationTitle).getText().toString());
        view(R.id.registerSn).performClick();
        assertEquals("注册", view(R.id.navigationTitle).getText().toString());
    }

    @Test
    public void customerServiceDialsThePhoneNumber() {
        open(null);
        view(R.id.customerService).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4008001234", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must start a dial intent for the same number, not place a call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
