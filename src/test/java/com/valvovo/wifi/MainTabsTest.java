package com.valvovo.wifi;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.Screens;
import com.valvovo.activity.MainActivity;
import com.valvovo.activity.SettingUpActivity;
import com.valvovo.database.NetworksDatabase;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private MainActivity main(Intent intent) {
        Screens.storeScripts(app);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position) {
        ((ViewPager) controller.get().findViewById(R.id.main_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    private static void refresh(SwipeRefreshLayout swipe) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ColorFilter marker(View row) {
        return ReflectionHelpers.<Drawable>getField(row.findViewById(R.id.time_marker), "marker").getColorFilter();
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void mainHostsTheFivePagesUnderTheirTabs() {
        MainActivity activity = main(new Intent());
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertTrue(page(0) instanceof HomeFragment);
        assertTrue(page(1) instanceof NetworksFragment);
        assertTrue(page(2) instanceof HistoryFragment);
        assertTrue(page(3) instanceof AboutFragment);
        assertTrue(page(4) instanceof AboutFragment);
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals("History", tabs.getTabAt(2).getText());
    }

    @Test
    public void withNoScriptsStoredSettingUpOpensInstead() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(SettingUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller = null;
    }

    @Test
    public void blacklistNotificationBlacklistsTheNetwork() {
        BlackListNotifier.show(app, Screens.wifi("Cafe", "aa:bb"), 0);
        Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        main(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(WifiDbUtil.isBlacklisted(app, "\"Cafe\""));
        assertEquals("Blacklisted: \"Cafe\"", ShadowToast.getTextOfLatestToast());
        NetworksFragment networks = page(1);
        assertEquals(1, networks.blacklistedList.getAdapter().getItemCount());
    }

    @Test
    public void grantPermissionPromptAsksForLocation() {
        main(new Intent());
        HomeFragment home = page(0);
        home.showLocationPrompt();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.snackbar_action).performClick();
        assertArrayEquals(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void historyScrollingHidesAndShowsTheTabs() {
        main(new Intent());
        HistoryFragment history = page(2);
        View tabs = controller.get().findViewById(R.id.main_tabs);
        ReflectionHelpers.callInstanceMethod(history.recyclerView, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 12));
        assertEquals(View.GONE, tabs.getVisibility());
        ReflectionHelpers.callInstanceMethod(history.recyclerView, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, -12));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void savedNetworksShowTheirDateAndOfferIgnoreSslShareAndDelete() {
        WifiDbUtil.insertEntry(app, "\"Cafe\"", "aa:bb", "false", "[]", "1700000000000");
        main(new Intent());
        NetworksFragment networks = page(1);
        assertEquals(View.GONE, networks.emptyConnectedView.getVisibility());
        View row = networks.connectedList.getChildAt(0);
        assertEquals("\"Cafe\"", ((TextView) row.findViewById(R.id.title_network)).getText().toString());
        assertEquals("Added " + AppUtils.formatDate(1700000000000L), ((TextView) row.findViewById(R.id.detail)).getText().toString());

        NetworksDatabase db = new NetworksDatabase(app);
        row.findViewById(R.id.img_more).performClick();
        Screens.clickPopupItem(R.id.action_ignore_ssl);
        db.open();
        assertEquals("true", db.getDetail("\"Cafe\"", "IGNORE_SSL_ERROR"));
        row.findViewById(R.id.img_more).performClick();
        Screens.clickPopupItem(R.id.action_ignore_ssl);
        db.open();
        assertEquals("false", db.getDetail("\"Cafe\"", "IGNORE_SSL_ERROR"));

        row.findViewById(R.id.img_more).performClick();
        Screens.clickPopupItem(R.id.action_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        row.findViewById(R.id.img_more).performClick();
        Screens.clickPopupItem(R.id.action_delete);
        assertTrue(WifiDbUtil.loadEntries(app).isEmpty());
        assertEquals(View.VISIBLE, networks.emptyConnectedView.getVisibility());
    }

    @Test
    public void blacklistedNetworksAppearOnPullToRefreshAndCanBeRemoved() {
        main(new Intent());
        NetworksFragment networks = page(1);
        assertEquals(View.VISIBLE, networks.emptyConnectedView.getVisibility());
        assertEquals(View.VISIBLE, networks.emptyBlacklistedView.getVisibility());
        WifiDbUtil.addBlacklistEntry(app, "\"Hotel\"", "cc:dd");
        refresh(networks.swipeRefresh);
        assertEquals(View.GONE, networks.emptyBlacklistedView.getVisibility());
        assertFalse(networks.swipeRefresh.isRefreshing());
        View row = networks.blacklistedList.getChildAt(0);
        assertEquals("Hotel", ((TextView) row.findViewById(R.id.title_network)).getText().toString());
        assertEquals("BSSID: cc:dd", ((TextView) row.findViewById(R.id.detail)).getText().toString());
        row.performClick();
        Screens.clickPopupItem(R.id.action_remove_from_blacklist);
        assertFalse(WifiDbUtil.isBlacklisted(app, "\"Hotel\""));
        assertEquals(0, networks.blacklistedList.getAdapter().getItemCount());
    }

    @Test
    public void historyListsTheAttemptsNewestFirstWithTheirMarkers() {
        main(new Intent());
        HistoryFragment history = page(2);
        assertEquals(View.VISIBLE, history.emptyView.getVisibility());
        android.net.wifi.WifiInfo cafe = Screens.wifi("Cafe", "aa:bb");
        WifiDbUtil.insertEntry(app, cafe.getSSID(), "aa:bb", "false", "[]", "1");
        WifiDbUtil.recordSignalLevel(app, 1, cafe);
        WifiDbUtil.recordSignalLevel(app, 0, cafe);
        refresh(history.swipeRefresh);
        assertEquals(View.GONE, history.emptyView.getVisibility());
        assertEquals(2, history.recyclerView.getAdapter().getItemCount());
        View newest = history.recyclerView.getChildAt(0);
        assertEquals("Cafe", ((TextView) newest.findViewById(R.id.text_timeline_title)).getText().toString());
        String time = WifiDbUtil.loadSavedNetworks(app).get(0).getTimestamp();
        assertEquals(AppUtils.formatDateTime(Long.parseLong(time)), ((TextView) newest.findViewById(R.id.text_timeline_date)).getText().toString());
        assertEquals(new PorterDuffColorFilter(0xFFC62828, PorterDuff.Mode.SRC_IN), marker(newest));
        assertEquals(new PorterDuffColorFilter(0xFF2E7D32, PorterDuff.Mode.SRC_IN), marker(history.recyclerView.getChildAt(1)));
    }

    @Test
    public void aboutShowsTheVersionAndEachRowActs() {
        main(new Intent());
        AboutFragment about = page(3);
        assertEquals("Version 1.0", about.versionText.getText().toString());
        Screens.ripple(about.rate);
        assertEquals("Rate this application", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Screens.ripple(about.team);
        MaterialDialog team = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, team.getItems().size());
        Screens.ripple(about.feedback);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        Screens.ripple(about.fb);
        assertEquals(Uri.parse("https://www.facebook.com/sampleappmaker"), nextStarted().getData());
        Screens.ripple(about.beta);
        assertEquals(Uri.parse("https://play.google.com/apps/testing/com.agm.automaticwifiweblogin"), nextStarted().getData());
        Screens.ripple(about.privacyPolicy);
        assertEquals(Uri.parse("http://appmaker.example/docs/privacy-policy.doc"), nextStarted().getData());
        Screens.ripple(about.email);
        assertEquals(Intent.ACTION_SENDTO, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Screens.ripple(about.translate);
        assertEquals("Translation help", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        Screens.ripple(about.call);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+15550100"), dial.getData());
    }
}
