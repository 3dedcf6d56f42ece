/*
 * Caches two strings from the default shared preferences in static fields shared by every caller.
 * refresh must run before the getters, which return null until then or while a key is unset.
 */
package brian.waako;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values read from the default preferences, refreshed by the screens and the service.
 */
public class AppPrefs {
    private static String expirationDate;
    private static String emailPassword;

    public static void refresh(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        expirationDate = prefs.getString("expiration_date", null);
        emailPassword = prefs.getString("email_password", null);
    }

    /**
     * Reads through the service's application context into the same static cache as refresh.
     */
    public static void refreshForService(Service service) {
        refresh(service.getApplicationContext());
    }

    public static String getExpirationDate() {
        return expirationDate;
    }

    public static String getEmailPassword() {
        return emailPassword;
    }
}
