/*
 * Builds a notification saying the app's service is on, but does not post it: the caller receives
 * the Notification and decides how to show it. Before building, it makes sure the low-importance
 * "Service Active" channel exists. That channel's name and description are fixed English strings
 * rather than resources, so they are not localized.
 */
package com.valvovo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.activity.MainActivity;

public class ServiceActiveNotifier
{
    public static Notification build(Context context, String network, int number)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        Resources resources = context.getResources();
        String title = resources.getString(R.string.app_on_set);
        String text = resources.getString(R.string.app_on_set);
        String bigText = resources.getString(R.string.app_ready_desc);
        // The same explicit MainActivity intent with request code 1 is also built by
        // SigningInNotifier, so the two notifications share one PendingIntent.
        Intent intent = new Intent(context, MainActivity.class);

        // DEFAULT_LIGHTS alone means no default sound or vibration below API 26.
        // setOnlyAlertOnce(false) lets each new post of this notification alert again within those
        // defaults.
        Notification notification = new NotificationCompat.Builder(context, "Service Active")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_stat_service_running)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(context,1,intent,PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(false)
                .build();
        return  notification;
    }

    /**
     * Low importance means no sound and no heads-up from API 26. Repeated calls with the same ID
     * leave a single channel.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_LOW;


            String channelId = "Service Active";
            String name =  "Service Active";
            String description = "Notifies when service is active";

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
