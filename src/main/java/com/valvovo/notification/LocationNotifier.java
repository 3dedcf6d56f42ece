/*
 * Asks the user to turn on location through a notification in the "PERMISSIONS" channel. show()
 * builds it with the given network text as subtext and as the expanded body. Tapping it or its
 * button opens the system location settings. post() files it under tag "AskLocation" with id 0,
 * and cancel() removes that same pair. LocationPermissionNotifier creates the "PERMISSIONS"
 * channel with the same settings, so the two must stay in step.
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
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;

/**
 * This class creates a notification to ask for location
 */
public class LocationNotifier
{
    private static String TAG = LocationNotifier.class.getSimpleName();

   /**
    * network is plain text: it is shown as the subtext and as the expanded body and is not parsed
    * in any way.
    */
   public static void show(Context context, String network, int number)
    {
        createChannel(context);

        Resources resources = context.getResources();
        String title = resources.getString(R.string.enable_location);
        String text = resources.getString(R.string.ask_location_notification_title);
        // This implicit intent opens the system location settings screen. One PendingIntent is
        // used for both the tap and the button, so both open that screen.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // When expanded, BigTextStyle shows network as the body and text as the summary line; when
        // collapsed, text is the content line. Auto-cancel dismisses the notification once the
        // user taps through to settings.
        Notification notification = new NotificationCompat.Builder(context, "PERMISSIONS")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_ask_location)
                .setContentText(text)
                .setSubText(network)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(network)
                        .setSummaryText(text))
                .addAction(R.drawable.ic_action_stat_share,
                        resources.getString(R.string.enable_location),
                        pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Tag "AskLocation" with id 0 identifies this notification, so re-posting replaces it; below
     * API 5 the tag's hashCode is the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("AskLocation", 0, notification);
        else
            nm.notify("AskLocation".hashCode(), notification);
    }

    /**
     * Cancel the ask location notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must use the same tag and id pair, or the same hash fallback, as post() to remove
        // the notification.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("AskLocation", 0);
        else
            nm.cancel("AskLocation".hashCode());
    }

    /**
     * The "PERMISSIONS" channel is created with high importance. Calling this again with the same
     * ID adds no second channel.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;


            String channelId = "PERMISSIONS";
            String name =  context.getString(R.string.permissions );
            String description = context.getString(R.string.permissions_desc);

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
