/*
 * Writes page HTML into a private preferences file, replacing the earlier value; apply saves it
 * without blocking the caller.
 */
package brian.waako;

import android.content.Context;

/**
 * Keeps the HTML of the last login page analysed.
 */
public class WebPageStore {
    public static void saveHtml(Context context, String html) {
        context.getSharedPreferences("web_page", Context.MODE_PRIVATE).edit().putString("html", html).apply();
    }
}
