/*
 * Shows sign-in progress as a determinate bar in the low-importance "SIGNING_IN" channel. Each
 * show() call rebuilds the notification with the current percentage and posts it under tag
 * "SigningIn" with id 3. That replaces the previous notification, so repeated calls update one
 * notification in place. cancel() with the same pair removes it.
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
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.activity.MainActivity;

/**
 * This class creates a notification showing the sign in progress
 */
public class SigningInNotifier
{
    private static String TAG = SigningInNotifier.class.getSimpleName();

   public static void show(Context context, WifiInfo wifi, int number, int progress)
    {
        createChannel(context);
        Resources resources = context.getResources();
        // A null wifi falls back to a localized placeholder for the network name, so the text is
        // still complete.
        String network = wifi != null ? wifi.getSSID() : resources.getString(R.string.this_network);

        String title = resources.getString(R.string.signing_in);
        String text = resources.getString(R.string.signing_in_to) + " " + network;
        // The value is passed through unchanged: progress 40 gives the subtext "40%" and fills 40
        // of the bar's maximum of 100.
        String bigText = progress + "%";


        // Without auto-cancel, the notification stays until cancel() is called.
        // setOnlyAlertOnce(false) with DEFAULT_VIBRATE lets each progress update vibrate again
        // below API 26; from API 26 the low-importance channel governs alerting.
        Notification notification = new NotificationCompat.Builder(context, "SIGNING_IN")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setProgress(100, progress, false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_stat_signing_in)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent( PendingIntent.getActivity(context,1,  new Intent(context,MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(false)
                .build();
       post(context, notification);
    }

    /**
     * Id 3 with tag "SigningIn" identifies this notification, so each progress update replaces it.
     * Below API 5 the tag's hashCode is the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("SigningIn", 3, notification);
        else
            nm.notify("SigningIn".hashCode(), notification);
    }


    /**
     * Cancel the signing in notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must use id 3 like post() does, or the progress notification stays.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("SigningIn", 3);
        else
            nm.cancel("SigningIn".hashCode());
    }

    /**
     * Low importance keeps progress updates silent from API 26, whatever defaults the builder
     * sets.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_LOW;

            String channelId = "SIGNING_IN";
            String name =  context.getString(R.string.channel_name_signing_in );
            String description = context.getString(R.string.channel_name_signing_in_desc);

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
