/*
 * Covers adding a network by recording a portal sign-in and signing in again by replaying the
 * recorded steps. Robolectric's WebView loads nothing, so the tests call the WebViewClient
 * callbacks and the JavaScript interface methods themselves. Portal sets up Wi-Fi and stores
 * scripts, StandInServer answers the connectivity checks, and Portal.await and run drive the main
 * looper between steps. progress and result collect what WifiLoginController reports.
 */
package com.valvovo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.Portal;
import com.valvovo.StandIn;
import com.valvovo.service.SignInService;
import com.valvovo.session.SessionState;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;
import com.valvovo.view.WifiLoginController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recording a portal login, replaying it (the tests play the pages' part) and the portal intent. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndReplayTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context context = Portal.context();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * 9 is not among the results the tests expect (0, -1, 1), so waiting for result != 9 means
     * onComplete has been called.
     */
    private int result = 9;

    /** Waits for the page the activity loads, finishes it and returns it. */
    private static ShadowWebView loadedPage(WebView webView) {
        // The load can start only after background work, so this waits for any URL. It then calls
        // onPageFinished itself, because the shadow never finishes a load.
        ShadowWebView page = shadowOf(webView);
        Portal.await(() -> page.getLastLoadedUrl() != null);
        webView.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        return page;
    }

    @Test
    public void addNetworkActivityOnAPortalRecordsWhatThePageReportsAndSavesTheNetwork() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.storeScripts();
        ActivityController<AddNetworkActivity> controller = Robolectric.buildActivity(AddNetworkActivity.class).create();
        AddNetworkActivity activity = controller.get();
        ShadowWebView page = loadedPage(activity.findViewById(R.id.webview));
        assertEquals("http://www.google.com/", page.getLastLoadedUrl());
        // The evaluated JavaScript is the stored text of the slot-0 script, "rec".
        assertEquals("rec", page.getLastEvaluatedJavascript());
        // The first click starts recording. The two interface calls report what a page would, and
        // the second click stops recording and saves the network.
        activity.findViewById(R.id.action_button).performClick();
        // The interface is looked up under the name "Pantherce", the name the activity registered
        // it with.
        AddNetworkActivity.JsInterface script = (AddNetworkActivity.JsInterface) page.getJavascriptInterface("Pantherce");
        script.oevc("2", "me");
        script.oec("5");
        activity.findViewById(R.id.action_button).performClick();
        controller.destroy();
        assertEquals(context.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(AppUtils.hasAttemptedSetup(context, wifi));
        // What was recorded is what the replay tests play.
        ArrayList<SessionState> steps = AppUtils.fromJsonList(WifiDbUtil.findEntryBySsid(context, wifi).getSignInData());
        // Start times depend on when the steps were recorded, so they are zeroed before comparing
        // the rest with STEPS.
        for (SessionState step : steps) step.setStartTime(0);
        assertEquals(AppUtils.toJsonList(AppUtils.fromJsonList(Portal.STEPS)), AppUtils.toJsonList(steps));
    }

    @Test
    public void testAddNetworkActivity2RecordsOnItsOwnPage() {
        Portal.joinWifi("Cafe");
        Portal.storeScripts();
        ShadowWebView page = loadedPage(Robolectric.buildActivity(TestAddNetworkActivity2.class).create().get().findViewById(R.id.webview));
        // This screen loads its own pageUrl instead of the Google page.
        assertEquals(TestAddNetworkActivity2.pageUrl, page.getLastLoadedUrl());
        assertEquals("rec", page.getLastEvaluatedJavascript());
    }

    @Test
    public void theChecksOfAShownScreenSetItsStatusOnTheUiThread() {
        Portal.joinWifi("Cafe");
        Portal.storeScripts();
        for (Class<? extends AddNetworkActivity> screen : Arrays.asList(AddNetworkActivity.class, TestAddNetworkActivity2.class)) {
            AddNetworkActivity activity = Robolectric.buildActivity(screen).setup().get();
            String url = loadedPage(activity.webView).getLastLoadedUrl();
            // a page loading: the status shows, laid out
            activity.webView.getWebViewClient().onPageStarted(activity.webView, url, null);
            Portal.run(100);
            activity.startNetworkCheck();
            // await keeps the looper running, so a status text set by posting from the check
            // reaches the view.
            Portal.await(() -> activity.statusText.getText().toString().equals(context.getString(R.string.loading_sign_in_page)));
        }
    }

    @Test
    public void aCertificateErrorOnTheSignInPageCancelsItsLoad() {
        Portal.joinWifi("Cafe");
        Portal.storeScripts();
        WebView webView = Robolectric.buildActivity(AddNetworkActivity.class).create().get().webView;
        loadedPage(webView);
        List<String> answers = new ArrayList<>();
        // The handler records each answer it gets. The error argument is null, so the client
        // answers without reading the error.
        webView.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        // Exactly one answer is given, cancel, and proceed is never called.
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void addNetworkActivityOnlineShowsItsNotAPortalErrorAndCloses() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        // With online set, the server's check reports internet access; no scripts are stored in
        // this test.
        StandInServer.online = true;
        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class).create().get();
        Portal.await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.not_unlimited), dialog.getContentView().getText().toString());
        // The network counts as attempted even though nothing was recorded.
        assertTrue(AppUtils.hasAttemptedSetup(context, wifi));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addNetworkActivityWithoutWifiInfoToastsAndFinishes() {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class).create().get();
        assertEquals(context.getString(R.string.cannot_access_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testSignInActivityReplaysTheStepsOnItsPageUnderTheSigningInNotice() {
        // saveNetwork stores STEPS together with the scripts rec, c, v, lf and rf.
        Portal.saveNetwork(Portal.joinWifi("Cafe"));
        ShadowWebView page = loadedPage(Robolectric.buildActivity(TestSignInActivity.class).setup().get().findViewById(R.id.webview));
        assertEquals(TestAddNetworkActivity2.pageUrl, page.getLastLoadedUrl());
        // Replay opens with lf. Each further call comes after 700 ms of looper time: the state-2
        // step becomes v with 2 and "me", the state-5 step becomes c with 5, and rf comes last.
        assertEquals("(lf)();", page.getLastEvaluatedJavascript());
        for (String call : new String[]{"(v)(2, \"me\");", "(c)(5);", "(rf)();"}) {
            Portal.run(700);
            assertEquals(call, page.getLastEvaluatedJavascript());
        }
        // The SigningIn notice with id 3 appears during replay and is gone after another 3000 ms
        // of looper time.
        Portal.await(() -> Portal.shown("SigningIn", 3));
        Portal.run(3000);
        Portal.await(() -> !Portal.shown("SigningIn", 3));
    }

    private WebView startLogin(WifiInfo wifi) {
        WebView webView = new WebView(context);
        // The controller is driven directly, with no activity, using the portal URL and the test's
        // own WebView.
        WifiLoginController login = new WifiLoginController(context, "http://portal.test/", webView, wifi);
        login.setListener(new WifiLoginController.ProgressListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onComplete(int value) {
                result = value;
            }
        });
        login.startLogin();
        return webView;
    }

    @Test
    public void replayReportsProgressUpTo100ThenOnlineOnceTheLoginIsPosted() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        WebView webView = startLogin(wifi);
        // The page start and finish are reported by hand for the same URL the controller was
        // given.
        webView.getWebViewClient().onPageStarted(webView, "http://portal.test/", null);
        webView.getWebViewClient().onPageFinished(webView, "http://portal.test/");
        // The page's form, submitted by the replayed click.
        StandInServer.online = true;
        Portal.await(() -> result != 9);
        // Progress runs 0, 50, 90, 90, 100, and the result is 1 once the server reports online.
        assertEquals(Arrays.asList(0, 50, 90, 90, 100), progress);
        assertEquals(1, result);
    }

    @Test
    public void aPageThatNeverLoadsIsCheckedAfterTheTimeoutStillAPortalOrWithNoAnswer() {
        // "Unknown" has no saved network and its page never loads, so 60 s of looper time passes
        // the timeout and forces the check. With the server up but not online the result is 0;
        // after the server is stopped the check gets no answer and the result is -1.
        for (int expected : new int[]{0, -1}) {
            result = 9;
            startLogin(Portal.joinWifi("Unknown"));
            Portal.run(60000);
            Portal.await(() -> result != 9);
            assertEquals(expected, result);
            StandInServer.stop();
        }
        // progress is never reset, so each run adds its own 0 and 100.
        assertEquals(Arrays.asList(0, 100, 0, 100), progress);
    }

    @Test
    public void invisibleActivityBindsThePortalNetworkAndStartsTheSignInServiceOrJustStartsIt() {
        Network network = ShadowNetwork.newInstance(7);
        // The CaptivePortal is built through reflection around a new Binder, so the intent carries
        // a real parcelable.
        CaptivePortal portal = ReflectionHelpers.callConstructor(CaptivePortal.class,
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        Intent intent = new Intent("android.net.conn.CAPTIVE_PORTAL")
                .putExtra("android.net.extra.NETWORK", network).putExtra("android.net.extra.CAPTIVE_PORTAL", portal);
        InvisibleActivity activity = Robolectric.buildActivity(InvisibleActivity.class, intent).create().get();
        // The process must be bound to the network passed in the intent's network extra.
        assertEquals(network, ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
        Intent started = shadowOf(activity).peekNextStartedService();
        assertEquals("ACTION_HUNDLE_PORTAL_NOTIF_CLICK", started.getAction());
        assertNotNull(started.getParcelableExtra("CAPTIVE_PORTAL"));
        assertEquals(context.getString(R.string.starting_sign_in), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // startedService consumes the intent that was only peeked at above.
        assertEquals(SignInService.class.getName(), Portal.startedService());
        // A plain ACTION_START_SERVICE intent starts the service and finishes, with no network and
        // no portal extras.
        activity = Robolectric.buildActivity(InvisibleActivity.class, new Intent("ACTION_START_SERVICE")).create().get();
        assertEquals(SignInService.class.getName(), Portal.startedService());
        assertTrue(activity.isFinishing());
    }
}
