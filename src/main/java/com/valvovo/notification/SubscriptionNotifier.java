/*
 * Asks the user to choose a subscription through a high-priority notification that opens
 * SubscriptionVerificationActivity. It shares the "Very Important" channel, its ID and its strings
 * with AddNetworkNotifier and UnlimitedInternetNotifier. It is filed under its own tag,
 * "subscribe", with id 0, so it can be shown alongside theirs. cancel() removes only that tag and
 * id pair.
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
import com.valvovo.activity.SubscriptionVerificationActivity;

public class SubscriptionNotifier
{
    private static String TAG = SubscriptionNotifier.class.getSimpleName();

   public static void show(Context context, int number)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        Resources resources = context.getResources();
        String title = resources.getString(R.string.choose_subscription);
        String text = resources.getString(R.string.choose_subscription_to_start);
        String bigText = resources.getString(R.string.choose_subscription_to_start_desc);
        Intent intent = new Intent(context, SubscriptionVerificationActivity.class);
        // Request code 2 keeps the tap PendingIntent separate from the button's, which wraps the
        // same intent with request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel dismisses the notification on tap, and setOnlyAlertOnce stops a re-post
        // under the same tag and id from alerting again. From API 26 the channel's high importance
        // replaces PRIORITY_MAX and the defaults.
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
                .setContentIntent(pendingIntent)
                .addAction(R.mipmap.ic_add_box_white_36dp,
                        resources.getString(R.string.choose),
                        PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Tag "subscribe" with id 0 identifies this notification; below API 5 the tag's hashCode is
     * the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("subscribe", 0, notification);
        else
            nm.notify("subscribe".hashCode(), notification);
    }

    /**
     * Cancel the subscription notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must match post()'s tag and id, or its hash fallback, to remove the notification.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("subscribe", 0);
        else
            nm.cancel("subscribe".hashCode());
    }

    /**
     * The channel settings must stay identical to the other "Very Important" creators, because
     * whichever runs first defines the channel and later calls add no duplicate.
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
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
