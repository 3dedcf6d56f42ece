/*
 * Announces a successful sign-in in the high-importance "Very Important" channel. It shows the
 * network name as the subtext and offers a share button. show() makes sure the channel exists and
 * posts the notification under tag "UnlimitedInternet" with id 0, and cancel() removes that same
 * pair. AddNetworkNotifier and SubscriptionNotifier create the same channel with the same ID and
 * strings.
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
import android.support.v4.app.NotificationCompat;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.session.WifiNetwork;

public class UnlimitedInternetNotifier
{
    private static String TAG = UnlimitedInternetNotifier.class.getSimpleName();

   public static void show(Context context,WifiNetwork network, int number)
    {
        createChannel(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.sign_in_successfull);
        String text = resources.getString(R.string.sign_in_successfull);
        // network must not be null; getNetwork() supplies the subtext.
        String bigText = network.getNetwork();


        // A plain-text ACTION_SEND intent with a localized message. No chooser is built here, so
        // the system resolves which app receives the share.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_success_text));
        intent.setType("text/plain");


        // Tapping fires ACTION_VIEW on a fixed web address. The share button's intent has a
        // different action, so it gets its own PendingIntent even though both use request code 1.
        // Auto-cancel dismisses the notification on tap.
        Notification notification = new NotificationCompat.Builder(context, "Very Important")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_unlimited_internet)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_action_stat_share,
                        resources.getString(R.string.action_share),
                        PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Tag "UnlimitedInternet" with id 0 identifies this notification, so posting again replaces
     * it. Below API 5 the tag's hashCode is the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("UnlimitedInternet", 0, notification);
        else
            nm.notify("UnlimitedInternet".hashCode(), notification);
    }

    /**
     * Cancel Unlimited Internet Notificatiob
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // This must mirror post(), using the same tag and id or the same hash fallback.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("UnlimitedInternet", 0);
        else
            nm.cancel("UnlimitedInternet".hashCode());
    }

    /**
     * Creates the shared "Very Important" channel with high importance. Running this again leaves
     * a single channel.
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
