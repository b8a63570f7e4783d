/*
 * Posts a notification when an alarm broadcast arrives, using the "alarm_message" extra as its
 * text. Tapping the notification opens UnityPlayerActivity in a fresh task. Any failure along the
 * way, such as an intent with no extras, is caught and shown as a toast instead of crashing the
 * receiver.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("Unity", "USAOOOO U ALARM MANAGER!");
        try {
            Bundle extras = intent.getExtras();
            // getExtras() returns null when the intent carries no extras, so this line then throws
            // a NullPointerException, which the catch block below handles.
            String message = extras.getString("alarm_message");

            CharSequence from = "Foot Doctor: Surgery Games";

            Intent i = new Intent(context,UnityPlayerActivity.class);
            // NEW_TASK is required when starting an activity from a receiver's non-activity
            // context, and CLEAR_TASK replaces whatever task the game already had.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            //instantiating the notification manager
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only API 21 and above (anything newer than KITKAT_WATCH) use the dedicated
            // notification icon; older versions fall back to the app icon.
            int iconID = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.notification_icon : R.drawable.app_icon;

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(iconID)
                            .setContentTitle(from)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);

            mBuilder.setContentIntent(pi);
            // The id is fixed, so each new alarm replaces the previous notification instead of
            // adding another one.
            mNM.notify(1250, mBuilder.build());

        } catch (Exception e) {
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
