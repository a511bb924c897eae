/*
 * Checks the anonymous sign-in screen. A successful sign-in must open MainActivity with a session,
 * an anonymous profile and an IM protocol, and signing in again must reuse the same account. When
 * the server is down the screen must stay open with a toast until retry succeeds.
 */
package com.garlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.garlevel.ServerTest;
import com.garlevel.common.UserCache;
import com.garlevel.controls.view.BottomBarView;
import com.garlevel.im.IMContextManager;
import com.garlevel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnonymousLoginTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setDevice() {
        // Fixes ANDROID_ID so every launch sees the same device identifier, which the second
        // launch in the first test relies on to get the same account back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Waits until the screen has started another activity, checks it finished itself, and consumes
     * that start so the next launch is read fresh.
     */
    private Intent launch(RetryAnonymousLoginActivity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aNewDeviceSignsInAndOpensTheWifiPage() throws Exception {
        Intent main = launch(Robolectric.setupActivity(RetryAnonymousLoginActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Account 5003 is the one the server gives this device.
        assertNotNull(UserCache.getSessionId());
        assertEquals("5003", UserCache.getUserInfo().userID);
        // The default is true, so this passes only if sign-in wrote loggedIn as false, marking the
        // session as anonymous.
        assertFalse(app.getSharedPreferences("user", 0).getBoolean("loggedIn", true));
        // The saved profile carries the IM protocol id um5003.
        assertTrue(app.getSharedPreferences("user", 0).getString("profile", "").contains("um5003"));
        assertNotNull(IMContextManager.getInstance(app).getProtocol());
        // Builds the main page from the intent sign-in produced; its first bottom-bar tab must be
        // selected.
        ViewGroup bar = (ViewGroup) Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(android.R.id.content);
        assertTrue(((BottomBarView) bar.getChildAt(0)).getChildAt(0).isSelected());

        Intent again = launch(Robolectric.setupActivity(RetryAnonymousLoginActivity.class));
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // A repeat launch asks for no particular page.
        assertNull(again.getSerializableExtra("DISPLAY_PAGE_ITEM"));
        assertEquals("5003", UserCache.getUserInfo().userID);
    }

    @Test
    public void withoutTheServerItStaysAndRetries() throws Exception {
        // Stopped before the screen starts, so its first sign-in attempt fails.
        server.stop();
        RetryAnonymousLoginActivity a = Robolectric.setupActivity(RetryAnonymousLoginActivity.class);
        await(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be closed once the failure toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());

        // A new server on the same port lets the retry button succeed.
        server = new StubServer(18080);
        a.findViewById(com.garlevel.R.id.retry).performClick();
        assertEquals(MainActivity.class.getName(), launch(a).getComponent().getClassName());
    }
}
