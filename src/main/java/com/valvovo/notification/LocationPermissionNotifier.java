/*
 * Tells the user that the location permission is missing and sends them to this app's page in the
 * system settings to grant it. show() makes sure the shared "PERMISSIONS" channel exists, builds
 * the notification, and posts it under tag "AskLocationPermission" with id 0. cancel() removes
 * that same pair. Because its tag differs from LocationNotifier's "AskLocation", both
 * notifications can be shown at the same time.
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
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;

public class LocationPermissionNotifier
{
    private static String TAG = LocationPermissionNotifier.class.getSimpleName();

   public static void show(Context context,int number)
    {
        createChannel(context);

        Resources resources = context.getResources();
        String title = resources.getString(R.string.missing_permission);
        String text = resources.getString(R.string.missing_permission);
        // The longer explanation is used as the subtext and, through BigTextStyle, as the expanded
        // body.
        String bigText = resources.getString(R.string.loc_perm_det);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI built from this app's own package name makes the settings action open
        // this app's details page rather than a general list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // Request code 1 is also used by other notifiers, but the settings action and data URI
        // make this intent distinct, so it gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The tap and the "grant" button share one PendingIntent, so both open the app's details
        // page. Auto-cancel dismisses the notification on tap.
        Notification notification = new NotificationCompat.Builder(context, "PERMISSIONS")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_ask_location)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText)
                        .setSummaryText(text))
                .addAction(R.mipmap.ic_location_on_white_36dp,
                        resources.getString(R.string.grant_permission),
                        pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Tag "AskLocationPermission" with id 0 identifies this notification; below API 5 the tag's
     * hashCode is the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("AskLocationPermission", 0, notification);
        else
            nm.notify("AskLocationPermission".hashCode(), notification);
    }


    /**
     * Cancel the location permission notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must mirror post(): the same tag and id, or the same hash fallback below API 5.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("AskLocationPermission", 0);
        else
            nm.cancel("AskLocationPermission".hashCode());
    }

    /**
     * The channel ID, name and description are identical to LocationNotifier's, so whichever
     * notifier runs first creates the channel, and later calls leave a single channel.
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
