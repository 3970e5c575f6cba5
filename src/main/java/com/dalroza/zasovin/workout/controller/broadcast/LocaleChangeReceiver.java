/*
 * Starts the locale update service on every broadcast it receives, without checking the intent's
 * action or extras.
 */
package com.dalroza.zasovin.workout.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalroza.zasovin.workout.controller.service.UpdateLocaleService;

/**
 * Locale-changed listener that starts {@link UpdateLocaleService}.
 */
public class LocaleChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit class target means only that service component receives this intent.
        Intent serviceIntent = new Intent(context, UpdateLocaleService.class);
        context.startService(serviceIntent);
    }
}
