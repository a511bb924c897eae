/*
 * Runs UserLoginTask.login against StubServer's user/login and merchant/status, then checks the
 * cached user and the listener's outcome. The listener turns each callback into one string in
 * results. The login helper waits for that first entry, so every test reads results.get(0).
 */
package com.garlevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlevel.ServerTest;
import com.garlevel.common.UserCache;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.im.IMContextManager;
import com.garlevel.im.UMProtocol;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserLoginTaskTest extends ServerTest {
    final UserLoginTask.LoginListener listener = new UserLoginTask.LoginListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onUserLoginFailed(String reason, int status) {
            results.add("failed " + reason + " " + status);
        }

        @Override
        public void onUserLoginSuccessGetMerchantStatusFailed(String reason, int status) {
            results.add("merchant failed " + status);
        }
    };

    private void login(String name, String password) throws Exception {
        UserLoginTask.login(RuntimeEnvironment.getApplication(), name, password, listener);
        await(() -> results.size() == 1);
    }

    @Test
    public void anAccountWithoutMerchantIsSavedAndItsPreviousSessionEnded() throws Exception {
        // A protocol is set beforehand so the test can see that the login leaves it null.
        IMContextManager im = IMContextManager.getInstance(RuntimeEnvironment.getApplication());
        im.setProtocol(UMProtocol.create(RuntimeEnvironment.getApplication()));
        login("xiaolin", "123456");
        assertEquals("success", results.get(0));
        UserInfoEntity user = UserCache.getUserInfo();
        assertEquals("xiaolin", user.userLoginId);
        assertEquals("123456", user.userLoginPassword);
        assertEquals(0, user.loginState);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getBoolean("loggedIn", false));
        // requests lists every api StubServer answered, so an account without a merchant must
        // never have queried merchant/status.
        assertFalse(server.requests.contains("merchant/status"));
        assertNull(im.getProtocol());
    }

    @Test
    public void aMerchantTakesItsStateFromTheServer() throws Exception {
        login("laozhou", "888888");
        assertEquals("success", results.get(0));
        assertEquals(2, UserCache.getUserInfo().loginState);
        assertEquals("营业执照不清晰", UserCache.getUserInfo().refuseMsg);
    }

    @Test
    public void aFailedMerchantStatusKeepsTheFirstMerchantsState() throws Exception {
        // Without merchantStatus, StubServer answers merchant/status with 404, which reaches the
        // listener as the status. The cached loginState must then stay 1 instead of taking a value
        // from the server.
        server.accounts.get(2).remove("merchantStatus");
        login("laozhou", "888888");
        assertEquals("merchant failed 404", results.get(0));
        assertEquals(1, UserCache.getUserInfo().loginState);
    }

    @Test
    public void aWrongPasswordGivesTheServersReason() throws Exception {
        login("xiaolin", "000000");
        // StubServer.login answers a wrong password with status 1 and its message, and both are
        // expected to reach onUserLoginFailed unchanged.
        assertEquals("failed 密码错误 1", results.get(0));
    }
}
