// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): reports go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // A null throwable throws NullPointerException here, where Crashlytics logs a warning and
        // ignores it.
        Log.e("Crashlytics", String.valueOf(throwable.getMessage()), throwable);
    }
}
