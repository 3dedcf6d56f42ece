/*
 * Offers to blacklist the Wi-Fi network the device is on, through a notification in the "OTHER"
 * channel. show() reads a stored setting to decide where a tap goes. It goes either to
 * MainActivity or straight to the class returned by AppUtils.getSignInServiceClass(), and both
 * receive the network serialized as JSON. A single PendingIntent serves as both the tap target and
 * the action button. post() and cancel() share tag "BlackListNetwork" with id 0, so each show()
 * replaces the previous notification.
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
import com.valvovo.util.AppUtils;

/**
 * This class creates a notification offering to blacklist the current network
 */
public class BlackListNotifier
{
    private static String TAG = BlackListNotifier.class.getSimpleName();

   /**
    * wifiInfo must not be null: its SSID is read for the text, and the whole object is serialized
    * into the intent.
    */
   public static void show(Context context, WifiInfo wifiInfo, int number)
    {
        // No version check is needed here because createChannel() tests the API level itself.
        createChannel(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.blacklist_network);
        // getSSID() is appended as returned, so any quotes the platform puts around the SSID
        // appear in the text too.
        String text = resources.getString(R.string.black_list_network_notification_title_template) + " " + wifiInfo.getSSID();
        String bigText = resources.getString(R.string.black_list_network_notification_placeholder_text_template);
        PendingIntent pendingIntent;
        // parseBoolean returns true only for "true" in any letter case. With the default "true",
        // details are shown until the setting is stored as something else.
        boolean showDetails = Boolean.parseBoolean(AppUtils.loadSetting(context, "SETTING_KEY_SHOW_BLACKLIST_CINFORMATION", "true"));
        if(showDetails) {
            Intent intent = new Intent(context, MainActivity.class);
            // The action makes this intent differ from other MainActivity intents that use request
            // code 1, so it gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the stored
            // extra with the newest network on each show().
            intent.setAction("ACTION_BLACKLIST_NETWORK");
            intent.putExtra("EXTRA_WIFI_INFI", AppUtils.toJsonWifiInfo(wifiInfo));
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            // With details turned off, the tap starts the service directly and no screen is shown.
            Intent serviceIntent = new Intent(context, AppUtils.getSignInServiceClass());
            serviceIntent.setAction("ACTION_BLACLIST_NETWORK");
            serviceIntent.putExtra("EXTRA_WIFI_INFI", AppUtils.toJsonWifiInfo(wifiInfo));
            pendingIntent = PendingIntent.getService(context, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // There is no setAutoCancel, so tapping leaves the notification in place until cancel()
        // runs. Because the same pendingIntent is used for the tap and the button, both do the
        // same thing.
        Notification notification = new NotificationCompat.Builder(context, "OTHER")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_black_list_network)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_action_stat_share,
                        resources.getString(R.string.blacklist),
                        pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Tag "BlackListNetwork" with id 0 identifies this notification; below API 5 the tag's
     * hashCode is used as the integer id instead.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("BlackListNetwork", 0, notification);
        else
            nm.notify("BlackListNetwork".hashCode(), notification);
    }

    /**
     * Cancel the blacklist network notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must match post() exactly, the tag and id pair or the hash fallback, or the
        // notification stays.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("BlackListNetwork", 0);
        else
            nm.cancel("BlackListNetwork".hashCode());
    }

    /**
     * Creates the "OTHER" channel with high importance. From API 26 this importance, not the
     * PRIORITY_DEFAULT set on the builder, decides how the notification alerts.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;


            String channelId = "OTHER";
            String name =  context.getString(R.string.other );
            String description = context.getString(R.string.other_desc);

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
