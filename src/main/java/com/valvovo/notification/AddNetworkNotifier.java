/*
 * Posts a high-priority notification inviting the user to add the current network, and removes it
 * again on request. show() makes sure the "Very Important" channel exists, builds the notification
 * with NotificationCompat and hands it to post(), which files it under tag "SignIn" with id 0.
 * cancel() must use that same tag and id to remove it. The channel ID given to the builder must
 * match the one created in createChannel(). SubscriptionNotifier and UnlimitedInternetNotifier
 * create the same channel ID from the same strings, so changes to it should be made in all three.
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
import com.valvovo.activity.AddNetworkActivity;

public class AddNetworkNotifier
{
    private static String TAG = AddNetworkNotifier.class.getSimpleName();

   /**
    * On API 26+ the channel is created first, because a notification posted to a channel ID that
    * does not exist is not shown. The given number is shown as the notification's number.
    */
   public static void show(Context context, String network, int number)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        Resources resources = context.getResources();
        String title = resources.getString(R.string.add_network);
        // The network name follows the localized prefix after two spaces. If the prefix is "Add"
        // and network is "Cafe", the text is "Add  Cafe".
        String text = resources.getString(R.string.add) + "  " + network;
        String bigText = resources.getString(R.string.add_network_desc);
        Intent intent = new Intent(context, AddNetworkActivity.class);
        // Request code 2 keeps this tap PendingIntent separate from the button's, which wraps the
        // same intent with request code 1. PendingIntents with equal intents and equal request
        // codes are one shared object, and FLAG_UPDATE_CURRENT would then only refresh its extras.
        PendingIntent pendingIntentAddNetworkActivity = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped, and setOnlyAlertOnce keeps a
        // re-post under the same tag and id from alerting again. Priority and defaults only govern
        // alerting below API 26; from API 26 the channel's importance decides.
        Notification notification = new NotificationCompat.Builder(context, "Very Important")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_sign_in)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(pendingIntentAddNetworkActivity)
                .addAction(R.mipmap.ic_add_box_white_36dp,
                        resources.getString(R.string.add_network),
                        PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * The tag and id together identify the notification, so posting again replaces it instead of
     * adding a second one. Tagged notify() is not available below API 5, so there the tag's
     * hashCode is used as the integer id, and cancel() mirrors both branches.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("SignIn", 0, notification);
        else
            nm.notify("SignIn".hashCode(), notification);
    }

    /**
     * Cancel the add network notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // Nothing is removed unless this uses the same tag and id pair, or the same hash fallback,
        // that post() used.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("SignIn", 0);
        else
            nm.cancel("SignIn".hashCode());
    }

    /**
     * Creating a channel whose ID already exists adds no duplicate, so this can run on every
     * show(). The inner version check keeps the API 26 channel classes from being called on older
     * devices.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;


            String channelId = "Very Important";
            String name = context.getString(R.string.channel_name_very_important );
            String description = context.getString(R.string.channel_desc_very_important);

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // If getSystemService returns null, the channel is not created and the method returns
            // quietly.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
