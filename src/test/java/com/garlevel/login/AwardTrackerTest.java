/*
 * Tests AwardTracker's reports against StubServer's award/report and the toast shown for the
 * result. The server returns the award only the first time a user sends an event, and an empty
 * list after that.
 */
package com.garlevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garlevel.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AwardTrackerTest extends ServerTest {
    @Test
    public void firstReportOfAnEventShowsItsAwardOnce() throws Exception {
        signIn("xiaolin", "123456");
        AwardTracker.reportShareMoments();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获得奖励: 分享到朋友圈 +10", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toast lets the second report show that an empty credit list
        // produces no toast.
        ShadowToast.reset();
        AwardTracker.reportShareMoments();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReportSendsItsEvent() throws Exception {
        signIn("xiaolin", "123456");
        AwardTracker.reportLogin();
        AwardTracker.reportShareFriend();
        await(() -> server.awarded.size() == 2);
        assertEquals(true, server.awarded.contains("1001/Login") && server.awarded.contains("1001/SharedToFriend"));
    }

    @Test
    public void viewPasswordsIsSentButShowsNothing() throws Exception {
        signIn("xiaolin", "123456");
        // The server records this event like any other, but the test expects no toast to follow
        // it.
        AwardTracker.reportViewPasswords();
        await(() -> server.awarded.contains("1001/ViewPasswords"));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
