/*
 * Reports named award events ("Login", the share events, "ViewPasswords") through
 * ApiClient.reportAward. All except "ViewPasswords" use the lazily created singleton as their
 * callback. On a non-empty response, onSuccess casts the first element to CreditsEntity, converts
 * it with AwardEntity.getAwardEntity and shows it through NavigationUtils.
 */
package com.garlevel.login;

import com.garlevel.base.GarlevelApplication;
import com.garlevel.entity.AwardEntity;
import com.garlevel.entity.CreditsEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.util.NavigationUtils;

import java.util.List;

public class AwardTracker extends RequestCallback {
    private static AwardTracker instance;
    private AwardTracker() {
    }
    /**
     * The first call creates the single instance, and later calls return it.
     */
    public static final AwardTracker getInstance() {
        if (instance == null) {
            instance = new AwardTracker();
        }
        return instance;
    }

    @Override
    public void onSuccess(List<Object> rList, int total, int status) {
        super.onSuccess(rList, total, status);
        // A failed cast or conversion is caught and printed, so a bad response never escapes the
        // callback; a null or empty list shows nothing.
        try {
            if (rList != null && rList.size() > 0) {
                CreditsEntity award = (CreditsEntity) rList.get(0);

                NavigationUtils.showAward(GarlevelApplication.getInstance(), AwardEntity.getAwardEntity(award));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEvent(final String eventName) {
        ApiClient.reportAward(eventName, this);
    }
    private void sendEventWithListener(final String eventName, AwardTracker l) {
        ApiClient.reportAward(eventName, l);
    }

    public final static void reportLogin() {
        getInstance().sendEvent("Login");
    }

    public final static void reportShareMoments() {
        getInstance().sendEvent("SharedToMoments");
    }


    public final static void reportShareFriend() {
        getInstance().sendEvent("SharedToFriend");
    }

    public final static void reportViewPasswords() {
        // Passes null instead of the singleton, so this tracker's onSuccess is not the callback
        // for this event.
        getInstance().sendEventWithListener("ViewPasswords", null);
    }
}
