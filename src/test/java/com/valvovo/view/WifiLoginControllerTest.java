package com.valvovo.view;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.valvovo.Portal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiLoginControllerTest {
    private final Context context = Portal.context();
    private final List<Integer> progress = new ArrayList<>();
    private final int[] result = {9};

    private WebView start(WifiInfo wifi) {
        WebView webView = new WebView(context);
        WifiLoginController login = new WifiLoginController(context, "http://portal.test/", webView, wifi);
        login.setListener(new WifiLoginController.ProgressListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onComplete(int value) {
                result[0] = value;
            }
        });
        login.startLogin();
        return webView;
    }

    @Test
    public void replayReportsProgressUpTo100ThenTheCheckResult() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        WebView webView = start(wifi);
        webView.getWebViewClient().onPageStarted(webView, "http://portal.test/", null);
        webView.getWebViewClient().onPageFinished(webView, "http://portal.test/");
        Portal.await(() -> result[0] != 9);
        assertEquals(Arrays.asList(0, 50, 90, 90, 100), progress);
        assertEquals(-1, result[0]);
    }

    @Test
    public void aPageThatNeverLoadsIsCheckedAfterTheTimeout() {
        start(Portal.joinWifi("Unknown"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Portal.await(() -> result[0] != 9);
        assertEquals(Arrays.asList(0, 100), progress);
    }
}
