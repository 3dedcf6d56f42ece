/*
 * Runs a script in a WebView, through evaluateJavascript with its result ignored from Android 4.4,
 * and through loadUrl on older versions. Both calls belong on the WebView's thread.
 */
package com.neerware;

import android.os.Build;
import android.webkit.WebView;

public class WebViewHelper {

    public static void evaluateJavascript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(script, null);
        else
            webView.loadUrl(script);
    }

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
