/*
 * Static helpers shared by the configuration screens. Most return fixed answers or delegate
 * elsewhere, plus one dialog builder that may be called from any thread.
 */
package com.neerware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.AppUtils;

public class GeneralUtilities {

    /**
     * The connectivity check that a captive portal redirects to its login page (the one
     * NetworkUtil.pingGoogle asks).
     */
    public static String getRedirectUrl(Context context) {
        // The context is not used, so every caller gets the same address.
        return "http://clients3.google.com/generate_204";
    }

    public static void sleep(long millis) {
        // The sleep itself, including how an interrupt is handled, belongs to AppUtils.
        AppUtils.sleep(millis);
    }

    /**
     * The tags found are always coloured on the page, so the user sees what will be filled in.
     */
    public static boolean isColoringEnabled(Context context) {
        return true;
    }

    /**
     * Shown on the UI thread, so the analysis threads can call it.
     */
    public static void showPermissionDialog(final Activity activity, final String message,
                                            final DialogInterface.OnClickListener confirmListener,
                                            final DialogInterface.OnClickListener cancelListener) {
        // setCancelable(false) means only the two buttons close the dialog, so exactly one
        // listener decides what happens next; a null listener just dismisses it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, cancelListener).show());
    }
}
