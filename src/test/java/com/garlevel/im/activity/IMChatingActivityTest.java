/*
 * Checks the chat screen against the server: history paging, sending and receiving text, the more
 * menu, images, locations, the no-network bar, back handling and the cover shown in a chat with
 * oneself. Each test signs in with a new IM protocol and opens the screen with a contact; helpers
 * act on the server directly, press labelled buttons in the emotion editor, pick menu rows and
 * pass activity results back to the chat.
 */
package com.garlevel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garlevel.R;
import com.garlevel.ServerTest;
import com.garlevel.activity.GetImageActivity;
import com.garlevel.activity.ReportActivity;
import com.garlevel.im.IMContextManager;
import com.garlevel.im.IMMessageBuilder;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.im.entity.IMMessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class IMChatingActivityTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final IMContextManager im = IMContextManager.getInstance(app);
    IMContactEntity amei;
    IMChatingActivity chat;

    @Before
    public void setUp() throws Exception {
        amei = signInToChat(im);
    }

    private IMChatingActivity open(IMContactEntity contact) {
        // The contact goes in other_contact, the own role is "0" and initiative is true; chat
        // keeps the last opened screen for the helpers.
        Intent intent = new Intent(app, IMChatingActivity.class).putExtra("other_contact", contact)
                .putExtra("self_roleID", "0").putExtra("initiative", true);
        chat = Robolectric.buildActivity(IMChatingActivity.class, intent).setup().get();
        return chat;
    }

    /** Sends a text message to the other side on the server as the account given. */
    private void sendAs(String login, String password, String text) throws Exception {
        JSONObject req = new JSONObject();
        req.put("LoginId", login);
        req.put("Password", password);
        req.put("SessionId", server.handle("user/login", req).getJSONObject("data").getString("sessionId"));
        IMMessageEntity m = new IMMessageEntity();
        m.msgId = UUID.randomUUID().toString();
        m.content = text;
        // The first account writes to protocol id um1002 and user 1002, and any other login writes
        // to um1001 and user 1001.
        m.toId = login.equals("xiaolin") ? "um1002" : "um1001";
        m.toUserId = login.equals("xiaolin") ? "1002" : "1001";
        m.fromRoleId = "0";
        m.toRoleId = "0";
        req.put("Message", JSONObject.toJSON(m));
        server.handle("im/send", req);
    }

    private IMMessageEntity last() {
        // The adapter holds messages oldest first, so the last item is the newest.
        return chat.imMsgAdapter.getItem(chat.imMsgAdapter.getCount() - 1);
    }

    private void click(String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only inside the emotion editor and clicks the first view whose text matches,
        // then runs posted work.
        chat.findViewById(R.id.emotionEditor).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog menu(int item) {
        chat.findViewById(R.id.title_bar_right_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An index below zero only opens the menu, so its labels can be read without choosing
        // anything.
        if (item >= 0) shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Hands the started activity's result back to the chat. */
    private void returnResult(Activity from) {
        // Takes the chat's pending request and hands it the other activity's result code and data,
        // as the framework would when that activity finishes.
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void showsTheConversationAndLoadsOlderOnPull() throws Exception {
        for (int i = 0; i < 25; i++) {
            IMMessageEntity m = IMMessageBuilder.createTextMessage(amei, 0, "m" + i);
            // Times 1000 to 1024 keep the 25 messages in a fixed order, m0 oldest.
            m.time = 1000 + i;
            im.sendMessage(m, false, null);
        }
        await(() -> server.imMessages.size() == 25);
        // Waits a further half second so the last state updates reach storage before the screen
        // loads.
        settle();
        open(amei);
        assertEquals("阿梅", ((TextView) chat.findViewById(R.id.title_bar_title_txt)).getText().toString());
        // The screen opens with the newest 20 of the 25 messages.
        assertEquals(20, chat.imMsgAdapter.getCount());
        assertEquals("m24", last().content);
        View list = chat.findViewById(R.id.ptr_listview);
        // A drag of 290 pixels down from the top of the list triggers loading older messages,
        // bringing all 25 with m0 first.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        assertEquals(25, chat.imMsgAdapter.getCount());
        assertEquals("m0", chat.imMsgAdapter.getItem(0).content);
    }

    @Test
    public void sendsTextAndReceivesMessages() throws Exception {
        open(amei);
        // The input field is the first child of the emotion editor's first child.
        EditText input = (EditText) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emotionEditor)).getChildAt(0)).getChildAt(0);
        click("发送");
        // Sending with an empty field adds nothing.
        assertEquals(0, chat.imMsgAdapter.getCount());
        input.setText("你好");
        click("发送");
        assertEquals("你好", last().content);
        await(() -> last().state == IMMessageEntity.STATE_SENT);
        // The key is "recent_" followed by 1001, 0, 1002 and 0 joined together.
        assertTrue(app.getSharedPreferences("im", 0).contains("recent_1001010020"));

        sendAs("amei", "654321", "在吗");
        await(() -> "在吗".equals(last().content));
        assertFalse(last().isSelf);
        // Changes the avatar of the account at index 1 on the server before its next message.
        server.accounts.get(1).put("avatar", "avatar/new.png");
        sendAs("amei", "654321", "还在吗");
        await(() -> "还在吗".equals(last().content));
        // Item 1 is the earlier incoming message, so the new avatar must also reach messages
        // already shown.
        assertEquals("avatar/new.png", chat.imMsgAdapter.getItem(1).avatar);
        sendAs("xiaolin", "123456", "电脑上发的");
        await(() -> "电脑上发的".equals(last().content));
        // A message sent by the signed-in account from elsewhere shows as its own.
        assertTrue(last().isSelf);
    }

    @Test
    public void theMoreMenuWorks() throws Exception {
        open(amei);
        // Row 0 pins the chat, and reopening the menu then offers to unpin it.
        assertEquals("置顶此对话", shadowOf(menu(0)).getItems()[0]);
        assertTrue(im.isTop("1001", "0", "1002", "0"));
        assertEquals("取消置顶此对话", shadowOf(menu(-1)).getItems()[0]);

        menu(1);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ViewGroup form = (ViewGroup) report.findViewById(android.R.id.content);
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(0)).setText("骚扰");
        ((ViewGroup) form.getChildAt(0)).getChildAt(1).performClick();
        await(report::isFinishing);
        assertEquals("骚扰", server.userReports.get(0).getString("Reason"));
        assertEquals("1002", server.userReports.get(0).getString("UserId"));

        // Sent on the server while the screen is open; row 2 syncs it in and then shows a
        // completion toast.
        sendAs("amei", "654321", "离线时发的");
        menu(2);
        await(() -> "服务器消息同步完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("离线时发的", last().content);

        menu(3);
        // Row 3 asks first; only after confirming are both the list and the stored conversation
        // empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat.imMsgAdapter.getCount());
        assertTrue(im.loadMessages("1001", "0", "1002", "0", 0).isEmpty());

        menu(4);
        // Row 4 opens the contact's home page titled with its nickname.
        assertEquals("阿梅的主页", shadowOf(chat).getNextStartedActivity().getStringExtra("title"));
        IMContactEntity shop = new IMContactEntity();
        shop.userId = "1003";
        shop.roleId = "7";
        open(shop);
        menu(4);
        // A contact with role 7 opens the merchant home page titled with its role id.
        assertEquals("商家7的主页", shadowOf(chat).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void imagesAndLocationsAreSent() throws Exception {
        open(amei);
        click("更多");
        // Opening the more panel shows the mengban cover.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mengban).getVisibility());
        click("相册");
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        GetImageActivity gallery = Robolectric.buildActivity(GetImageActivity.class, pick).setup().get();
        Uri photo = Uri.parse("content://media/photo/1");
        // The picked photo is a three-byte stream, so the uploaded file can be checked by its
        // length.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{7, 8, 9}));
        // The gallery receives the picked photo first, then its own result is passed back to the
        // chat.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        returnResult(gallery);
        await(() -> server.imMessages.size() == 1 && last().state == IMMessageEntity.STATE_SENT);
        // The file the server holds is stored under the name found in the sent message's content.
        assertEquals(3, server.files.get(server.imMessages.get(0).getString("content")).length);

        click("更多");
        click("拍照");
        GetImageActivity camera = Robolectric.buildActivity(GetImageActivity.class, shadowOf(chat).peekNextStartedActivityForResult().intent).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("KEY_INTENT_IMAGE_PATH")).length() > 0);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.5);
        here.setLatitude(30.25);
        // A GPS fix at longitude 120.5 and latitude 30.25 is set before the location screen
        // starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click("更多");
        click("位置");
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, shadowOf(chat).peekNextStartedActivityForResult().intent).setup().get();
        ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0).performClick();
        returnResult(select);
        await(() -> server.imMessages.size() == 2);
        // Both coordinates appear with five decimals in the sent message.
        assertTrue(server.imMessages.get(1).getString("content").contains("经度 120.50000, 纬度 30.25000"));
    }

    @Test
    public void barsCoversAndBack() throws Exception {
        open(amei);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the active network and broadcasting the change shows the ll_net_bad bar, whose
        // click opens the system settings.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_net_bad).getVisibility());
        chat.findViewById(R.id.ll_net_bad).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());

        click("更多");
        // Back first closes the open more panel and its cover instead of finishing the screen.
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, chat.findViewById(R.id.mengban).getVisibility());
        assertFalse(chat.isFinishing());
        // emotionMengBan stays hidden in a chat with another account.
        assertEquals(View.GONE, chat.findViewById(R.id.emotionMengBan).getVisibility());

        signIn("amei", "654321");
        // Signed in as the contact's own account, opening a chat with that contact shows
        // emotionMengBan.
        open(amei);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emotionMengBan).getVisibility());
    }
}
