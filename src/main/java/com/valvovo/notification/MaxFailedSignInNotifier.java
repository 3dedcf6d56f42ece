/*
 * Reports that signing in to a saved network has failed too many times and offers two recovery
 * buttons. Both buttons start the class returned by AppUtils.getSignInServiceClass(). One sends
 * action "ACTION_RESET_SESSIONB" and is labelled retry. The other sends "ACTION_REMOVE_NETWORK"
 * with the network serialized as JSON. The notification uses the "Sign-in Errors" channel, created
 * with default importance, and is filed under tag "MaxFailedSignIn" with id 7. cancel() has to use
 * that same pair.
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
import com.valvovo.activity.AddNetworkActivity;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;

public class MaxFailedSignInNotifier
{
    private static String TAG = MaxFailedSignInNotifier.class.getSimpleName();

   /**
    * network must not be null: getNetwork() supplies the displayed name, and the whole record is
    * serialized into the remove intent.
    */
   public static void show(Context context,WifiNetwork network, int number)
    {
        createChannel(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.failed_signin);
        String text = resources.getString(R.string.max_failed_sign_in_notification_title_template) + " " + network.getNetwork();
        String bigText = resources.getString(R.string.max_failed_sign_in_notification_placeholder_text_template)+ " (2)";

        Intent intentRemoveNetwork = new Intent(context, AppUtils.getSignInServiceClass());
        intentRemoveNetwork.setAction("ACTION_REMOVE_NETWORK");
        // The record travels as JSON in the "parsed_network" extra. Because of
        // FLAG_UPDATE_CURRENT, each show() overwrites that extra in the existing PendingIntent, so
        // the button acts on the newest network.
        intentRemoveNetwork.putExtra("parsed_network", AppUtils.toJsonRecord(network));

        Intent intentResetFailures = new Intent(context, AppUtils.getSignInServiceClass());
        // This intent carries no extras. It differs from the remove intent only in its action, and
        // that is enough for the two to get separate PendingIntents even though both use request
        // code 1.
        intentResetFailures.setAction("ACTION_RESET_SESSIONB");

        Intent intent = new Intent(context, AddNetworkActivity.class);


        // Tapping the body fires ACTION_VIEW on a fixed web address, which opens whichever app
        // handles that URL. The two buttons start the service instead of an activity. Auto-cancel
        // dismisses the notification on tap.
        Notification notification = new NotificationCompat.Builder(context, "Sign-in Errors")
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_max_failed_sign_in)
                .setContentText(text)
                .setSubText(bigText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(title)
                .setNumber(number)
                .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bigText)
                        .setSummaryText(text))
                .addAction(R.drawable.ic_action_stat_share,
                        resources.getString(R.string.action_retry),
                        PendingIntent.getService(context, 1, intentResetFailures, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_action_stat_reply,
                        resources.getString(R.string.remove_network),
                        PendingIntent.getService(context, 1, intentRemoveNetwork, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .build();
        post(context, notification);
    }

    /**
     * Id 7 with tag "MaxFailedSignIn" identifies this notification; below API 5 only the tag's
     * hashCode is used.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void post(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("MaxFailedSignIn", 7, notification);
        else
            nm.notify("MaxFailedSignIn".hashCode(), notification);
    }

    /**
     * Cancel the max failed sign in notification
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        // Must use id 7 as well; cancelling with any other id under this tag leaves the
        // notification in place.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("MaxFailedSignIn", 7);
        else
            nm.cancel("MaxFailedSignIn".hashCode());
    }

    /**
     * Default importance lets the notification sound on API 26 and up without popping up as
     * heads-up. A channel that already exists is not duplicated when this runs again.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            String channelId = "Sign-in Errors";
            String name =  context.getString(R.string.channel_name_sign_in_errors );
            String description = context.getString(R.string.channel_name_sign_in_errors_description);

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
