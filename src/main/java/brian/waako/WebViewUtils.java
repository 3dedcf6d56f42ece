/*
 * Posts WebView loads to the main looper so worker threads never touch the WebView directly; runJs
 * is the same load, given a script URL.
 */
package brian.waako;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * WebView calls from any thread, run on the UI thread.
 */
public class WebViewUtils {
    public static void loadUrl(final WebView webView, final String url) {
        new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(url));
    }

    public static void runJs(WebView webView, String javascriptUrl) {
        loadUrl(webView, javascriptUrl);
    }
}
