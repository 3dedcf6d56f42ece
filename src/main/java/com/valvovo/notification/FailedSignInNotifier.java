/*
 * Removes only the notification with tag "FailedSignIn" and id 0, or the one whose id is that
 * tag's hash code below API 5.
 */
package com.valvovo.notification;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class FailedSignInNotifier {

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.cancel("FailedSignIn", 0);
        else
            nm.cancel("FailedSignIn".hashCode());
    }
}
