package com.valvovo.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.Portal;
import com.valvovo.service.SignInService;
import com.valvovo.session.SessionState;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordLoginTest {
    private final Context context = Portal.context();

    @Test
    public void testAddNetworkActivity2RecordsWhatItsPageReportsAndSavesTheNetwork() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.storeScripts();
        ActivityController<TestAddNetworkActivity2> controller = Robolectric.buildActivity(TestAddNetworkActivity2.class).create();
        TestAddNetworkActivity2 activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        Portal.await(() -> page.getLastLoadedUrl() != null);
        assertEquals(TestAddNetworkActivity2.pageUrl, page.getLastLoadedUrl());
        webView.getWebViewClient().onPageFinished(webView, TestAddNetworkActivity2.pageUrl);
        assertEquals("rec", page.getLastEvaluatedJavascript());

        activity.findViewById(R.id.action_button).performClick();
        AddNetworkActivity.JsInterface script = (AddNetworkActivity.JsInterface) page.getJavascriptInterface("Pantherce");
        script.oevc("2", "me");
        script.oec("5");
        activity.findViewById(R.id.action_button).performClick();
        controller.destroy();

        assertEquals(context.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(AppUtils.hasAttemptedSetup(context, wifi));
        ArrayList<SessionState> steps = AppUtils.fromJsonList(WifiDbUtil.findEntryBySsid(context, wifi).getSignInData());
        assertEquals(2, steps.size());
        assertEquals(SessionState.INITIAL_VALUE, steps.get(0).getRetries());
        assertEquals(2, steps.get(0).getState());
        assertEquals("me", steps.get(0).getNetworkName());
        assertEquals(SessionState.UNSET_FLAG, steps.get(1).getRetries());
        assertEquals(5, steps.get(1).getState());
    }

    @Test
    public void testSignInActivityReplaysTheStepsOnItsPageUnderTheSigningInNotice() {
        Portal.saveNetwork(Portal.joinWifi("Cafe"));
        WebView webView = Robolectric.buildActivity(TestSignInActivity.class).setup().get().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(TestAddNetworkActivity2.pageUrl, page.getLastLoadedUrl());
        webView.getWebViewClient().onPageFinished(webView, TestAddNetworkActivity2.pageUrl);
        assertEquals("(lf)();", page.getLastEvaluatedJavascript());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String[] played = {"(v)(2, \"me\");", "(c)(5);", "(rf)();"};
        for (String call : played) {
            main.idleFor(Duration.ofMillis(700));
            assertEquals(call, page.getLastEvaluatedJavascript());
        }
        ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Portal.await(() -> notices.getNotification("SigningIn", 3) != null);
        main.idleFor(Duration.ofMillis(3000));
        Portal.await(() -> notices.getNotification("SigningIn", 3) == null);
    }

    @Test
    public void addNetworkActivityOffAPortalShowsItsErrorAndCloses() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        AddNetworkActivity activity = Robolectric.buildActivity(AddNetworkActivity.class).create().get();
        Portal.await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.not_unlimited), dialog.getContentView().getText().toString());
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
    public void captivePortalIntentBindsTheNetworkAndStartsTheSignInService() {
        Network network = ShadowNetwork.newInstance(7);
        CaptivePortal portal = ReflectionHelpers.callConstructor(CaptivePortal.class,
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        Intent intent = new Intent("android.net.conn.CAPTIVE_PORTAL")
                .putExtra("android.net.extra.NETWORK", network).putExtra("android.net.extra.CAPTIVE_PORTAL", portal);
        InvisibleActivity activity = Robolectric.buildActivity(InvisibleActivity.class, intent).create().get();
        assertEquals(network, ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SignInService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_HUNDLE_PORTAL_NOTIF_CLICK", started.getAction());
        assertNotNull(started.getParcelableExtra("CAPTIVE_PORTAL"));
        assertEquals(context.getString(R.string.starting_sign_in), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startServiceActionStartsTheSignInService() {
        InvisibleActivity activity = Robolectric.buildActivity(InvisibleActivity.class, new Intent("ACTION_START_SERVICE")).create().get();
        assertEquals(SignInService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
