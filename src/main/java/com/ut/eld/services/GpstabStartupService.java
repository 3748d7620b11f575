package com.ut.eld.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.ut.eld.gpstab.service.TrackerService;
import com.ut.eld.shared.Pref;

/**
 * Starts the GPS-tab tracker with the driver's phone number. TrackerService ignores the start
 * while it is already running.
 */
public final class GpstabStartupService {

    private GpstabStartupService() {
    }

    public static void start(@NonNull Context context) {
        Intent intent = new Intent(context, TrackerService.class);
        intent.putExtra("arg_phone_no", Pref.getPhoneNo());
        context.startService(intent);
    }
}
