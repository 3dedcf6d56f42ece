/*
 * Posts and removes one notification saying that Wi-Fi is not the active network. show() first
 * makes sure the shared "OTHER" channel exists, because from Android O a notification on a missing
 * channel is not shown. It then builds the notification and passes it to post(). post() and
 * cancel() agree on one tag and id, so repeated show() calls update a single notification and
 * cancel() removes that one only. The class keeps no state between calls.
 */
package com.valvovo.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;

/**
 * This class creates a notification telling that the phone uses mobile data rather than the
 * connected Wi-Fi network
 */
public class StartupInitializer
{
    private static String TAG = StartupInitializer.class.getSimpleName();

   /**
    * Posts a notification that Wi-Fi is not the active network. Tapping it opens the system Wi-Fi
    * settings; state goes into the sub text.
    */
   public static void show(Context context, String state, int number)
    {
        // Must run before post(): the builder refers to the channel id but never creates the
        // channel.
        createChannel(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.wifi_not_active_title);
        String text = resources.getString(R.string.wifi_not_active_text);
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Request code 1 with the same settings intent as PermissionInitializer means both
        // notifications share one PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of
        // adding a second.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Shares the "OTHER" channel with BlackListNotifier, created with the same settings.
        Notification notification = new NotificationCompat.Builder(context, "OTHER")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_stat_sign_in)
                .setContentText(text)
                .setSubText(state)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setOnlyAlertOnce(true)
                .build();
        // The tag and id are fixed, so with setOnlyAlertOnce a repeated show() changes the text
        // and number silently. setAutoCancel clears the notification on tap.
        post(context, notification);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag "WifiNotActive" with id 0 must match cancel(). Below Eclair the tag's hash code is
        // used as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("WifiNotActive", 0, notification);
        else
            nm.notify("WifiNotActive".hashCode(), notification);
    }

    /**
     * Cancel the wifi not active notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Has to match post() exactly; any other tag or id leaves this notification in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("WifiNotActive", 0);
        else
            nm.cancel("WifiNotActive".hashCode());
    }

    /**
     * A no-op below Android O, where channels do not exist and setPriority sets the importance.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same id, name and importance as in BlackListNotifier, because whichever class
            // creates the channel first fixes its importance.
            NotificationChannel mChannel = new NotificationChannel("OTHER",
                    context.getString(R.string.other), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(context.getString(R.string.other_desc));
            // Keeps this channel's notifications off the launcher badge.
            mChannel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Without a manager the channel is not created, but show() still posts.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
