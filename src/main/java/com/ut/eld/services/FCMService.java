/*
 * Firebase token-refresh hook: when a user is logged in, it clears the sent-token flag and asks
 * FCMTokenRepo to send the push token, passing null.
 */
package com.ut.eld.services;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ut.eld.data.repository.FCMTokenRepo;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;

public class FCMService extends FirebaseInstanceIdService {
    public static final String TAG = FCMService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        Logger.d(TAG, "onTokenRefresh :: onTokenRefresh");
        if (Pref.hasLoggedInUsers()) {
            Pref.setSentPushToken(false);
            FCMTokenRepo.INSTANCE.sendPushToken(null);
        }
    }

}
