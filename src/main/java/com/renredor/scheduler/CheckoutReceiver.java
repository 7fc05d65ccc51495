/*
 * Starts CheckoutService whenever a broadcast arrives. After boot completes, it uses the
 * foreground start on Android O and later and a plain start below that. Any other broadcast, such
 * as the one SplashScreen sends after saving settings, gets a plain start. The saved TIME object
 * is read here only to fill fields that are logged.
 */
package com.renredor.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class CheckoutReceiver extends BroadcastReceiver {
    private int start_hour, start_mint, end_hour, end_mint, hours_of_sleep;
    public static final String TAG = "CheckoutReceiver";
    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        // A null result leaves the fields unchanged, which on a new receiver instance means their
        // default of 0.
        TIME myTime = Utils.retrivefromPrefrence(context);
        if (myTime != null) {
            start_hour = myTime.getStart_hour();
            start_mint = myTime.getStart_mint();
            hours_of_sleep = myTime.getHours_of_sleep();
        }

        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Log.e("DEVICE-RESTARTED", "TRUE");
            Log.e("RESTART-START_TIME", String.valueOf(start_hour) + ":" + String.valueOf(start_mint));
            Log.e("RESTART-END_TIME", String.valueOf(end_hour) + ":" + String.valueOf(end_mint));

            // The end fields are filled only on this boot path, so the logs below on the other
            // path show whatever the fields already hold.
            if (myTime != null) {
                start_hour = myTime.getStart_hour();
                start_mint = myTime.getStart_mint();
                end_hour = myTime.getEnd_hour();
                end_mint = myTime.getEnd_mint();
            }

            Intent serviceIntent = new Intent(context, CheckoutService.class);
            // From API 26 a service started from the background, as right after boot, must use
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            return;
        }
        Log.e("RECEIVER-START_TIME", String.valueOf(start_hour) + ":" + String.valueOf(start_mint));
        Log.e("RECEIVER-END_TIME", String.valueOf(end_hour) + ":" + String.valueOf(end_mint));
        // Every action except boot completion reaches this plain start, including the explicit
        // broadcast from SplashScreen.
        Intent serviceIntent = new Intent(context, CheckoutService.class);
        context.startService(serviceIntent);
    }
}
