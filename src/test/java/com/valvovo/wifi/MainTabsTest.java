/*
 * Robolectric tests that drive the main screen through its ViewPager tabs: Networks, History and
 * About, plus start-up, job scheduling and the blacklist notification. Each test builds the
 * activity through main(), which stores the scripts first and keeps the controller so that
 * closeMain can tear it down. The page, pull, menu and scroll helpers reach the fragments and
 * private listeners directly and then idle the main looper, so that posted work has run before any
 * assertion. The started and chosen helpers read the next launched intent, unwrapping chooser
 * intents to reach their target.
 */
package com.valvovo.wifi;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.activity.FeedbackActivity;
import com.valvovo.activity.MainActivity;
import com.valvovo.activity.SettingUpActivity;
import com.valvovo.database.NetworksDatabase;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.service.MyJobService;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.valvovo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /**
     * Scripts are stored before the activity is built; without them the activity opens the
     * setting-up screen and finishes, as withNoScriptsStoredSettingUpOpensInstead shows.
     */
    private MainActivity main(Intent intent) {
        storeScripts(app);
        // Kept in a field so page(), started() and closeMain() work on the same activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Jumps the pager to position without smooth scrolling, idles the looper so the adapter's
     * fragment transaction commits, then looks the fragment up by the "android:switcher:<pager
     * id>:<position>" tag that FragmentPagerAdapter gives its pages.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position) {
        ((ViewPager) controller.get().findViewById(R.id.main_pager)).setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return (T) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + position);
    }

    /**
     * Fires the refresh listener stored in SwipeRefreshLayout's private mListener field, so no
     * swipe gesture has to be simulated, then idles the looper so the reload reaches the lists.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the Drawable held in the private "marker" field of a row's time_marker view; the
     * history test compares its colour filter.
     */
    private static ColorFilter marker(View row) {
        return ReflectionHelpers.<Drawable>getField(row.findViewById(R.id.time_marker), "marker").getColorFilter();
    }

    /**
     * Calls RecyclerView's dispatchOnScrolled(0, dy) by reflection, which notifies the scroll
     * listeners as a real vertical scroll of dy pixels would, without laying anything out.
     */
    private static void scroll(HistoryFragment history, int dy) {
        ReflectionHelpers.callInstanceMethod(history.recyclerView, "dispatchOnScrolled", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, dy));
    }

    private static void menu(View row, int item) {
        row.findViewById(R.id.img_more).performClick();
        clickPopupItem(item);
    }

    private Intent started() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Share and mail actions launch a chooser, so the intent that matters is the one carried in
     * EXTRA_INTENT.
     */
    private Intent chosen() {
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The rating bar is child 1 of the rate dialog's custom view; the stars are set there before
     * the positive button is pressed.
     */
    private static void rate(AboutFragment about, int stars) {
        ripple(about.rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeMain() {
        // JUnit makes a new instance for each test, so controller stays null when a test built its
        // activity without main(), and nothing is torn down then.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void mainHostsTheFivePagesUnderTheirTabs() {
        MainActivity activity = main(new Intent());
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
        // Positions 3 and 4 both hold an AboutFragment.
        Class<?>[] pages = {HomeFragment.class, NetworksFragment.class, HistoryFragment.class, AboutFragment.class, AboutFragment.class};
        for (int i = 0; i < 5; i++) assertEquals(pages[i], page(i).getClass());
        assertEquals("History", ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(2).getText());
    }

    @Test
    public void mainSchedulesTheJobEveryFifteenMinutes() {
        main(new Intent());
        // The job is looked up by the hash code of AppUtils.JOB_TAG, the id under which it is
        // scheduled; 900,000 ms is 15 minutes.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(AppUtils.JOB_TAG.hashCode());
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(900_000L, job.getIntervalMillis());
    }

    @Test
    public void withNoScriptsStoredSettingUpOpensInstead() {
        // Built directly rather than through main(), so no scripts are stored and the redirect
        // path runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingUpActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBlacklistNotificationBlacklistsTheNetwork() {
        BlackListNotifier.show(app, wifi("Cafe", "aa:bb"), 0);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's content intent is replayed as the launch intent, so the activity
        // receives the blacklist request at creation; the SSID is stored in quotes.
        main(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(WifiDbUtil.isBlacklisted(app, "\"Cafe\""));
        assertEquals("Blacklisted: \"Cafe\"", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((NetworksFragment) page(1)).blacklistedList.getAdapter().getItemCount());
    }

    @Test
    public void theBlacklistNotificationReachesTheOpenMainScreen() throws Exception {
        // Checked as preconditions: with singleTop, the notification's intent reaches the open
        // activity through onNewIntent rather than through a new instance.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        assertEquals(30, app.getApplicationInfo().targetSdkVersion);
        main(new Intent());
        NetworksFragment networks = page(1);
        BlackListNotifier.show(app, wifi("Cafe", "aa:bb"), 0);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The fragment obtained before the notification must update in place, which shows that the
        // existing activity handled the new intent.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(1, networks.blacklistedList.getAdapter().getItemCount());
    }

    @Test
    public void homesGrantPermissionPromptAsksForLocation() {
        main(new Intent());
        ((HomeFragment) page(0)).showLocationPrompt();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.snackbar_action).performClick();
        // The snackbar's action requests coarse and fine location together, in that order.
        assertArrayEquals(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void networksListSavedAndBlacklistedNetworksWithTheirActions() {
        main(new Intent());
        NetworksFragment networks = page(1);
        assertTrue(shown(networks.emptyConnectedView));
        assertTrue(shown(networks.emptyBlacklistedView));
        // Arguments are SSID, BSSID, the ignore-SSL flag "false", an empty JSON list and a
        // timestamp in milliseconds.
        WifiDbUtil.insertEntry(app, "\"Cafe\"", "aa:bb", "false", "[]", "1700000000000");
        WifiDbUtil.addBlacklistEntry(app, "\"Hotel\"", "cc:dd");
        // Rows are inserted directly into the database, so the lists only show them after a
        // refresh.
        pull(networks.swipeRefresh);
        assertFalse(shown(networks.emptyConnectedView));
        assertFalse(shown(networks.emptyBlacklistedView));
        View row = networks.connectedList.getChildAt(0), blacklisted = networks.blacklistedList.getChildAt(0);
        assertEquals("\"Cafe\"", text(row, R.id.title_network));
        assertEquals("Added " + AppUtils.formatDate(1700000000000L), text(row, R.id.detail));
        // A blacklisted row shows the SSID without its quotes, while a saved row keeps them.
        assertEquals("Hotel", text(blacklisted, R.id.title_network));
        assertEquals("BSSID: cc:dd", text(blacklisted, R.id.detail));

        NetworksDatabase db = new NetworksDatabase(app);
        // The ignore-SSL action flips the stored flag on each use: "false" becomes "true", and a
        // second use restores "false".
        menu(row, R.id.action_ignore_ssl);
        db.open();
        assertEquals("true", db.getDetail("\"Cafe\"", "IGNORE_SSL_ERROR"));
        menu(row, R.id.action_ignore_ssl);
        db.open();
        assertEquals("false", db.getDetail("\"Cafe\"", "IGNORE_SSL_ERROR"));
        menu(row, R.id.action_share);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
        // A blacklisted row opens its popup on a plain click; saved rows use the overflow button
        // in menu().
        blacklisted.performClick();
        clickPopupItem(R.id.action_remove_from_blacklist);
        assertFalse(WifiDbUtil.isBlacklisted(app, "\"Hotel\""));
        assertEquals(0, networks.blacklistedList.getAdapter().getItemCount());
        // Deleting the last saved network brings back both empty views, the blacklist having
        // already been emptied above.
        menu(row, R.id.action_delete);
        assertTrue(WifiDbUtil.loadEntries(app).isEmpty());
        assertTrue(shown(networks.emptyConnectedView));
        assertTrue(shown(networks.emptyBlacklistedView));
    }

    @Test
    public void historyListsAttemptsNewestFirstWithMarkersAndScrollingMovesTheTabs() {
        main(new Intent());
        HistoryFragment history = page(2);
        assertTrue(shown(history.emptyView));
        WifiInfo cafe = wifi("Cafe", "aa:bb");
        WifiDbUtil.insertEntry(app, cafe.getSSID(), "aa:bb", "false", "[]", "1");
        // Attempts with results 1 and then 0 are recorded; newest first means row 0 holds the 0
        // attempt and row 1 the 1 attempt, each with its own marker colour.
        WifiDbUtil.recordLoginAttempt(app, 1, cafe);
        WifiDbUtil.recordLoginAttempt(app, 0, cafe);
        pull(history.swipeRefresh);
        assertFalse(shown(history.emptyView));
        assertEquals(2, history.recyclerView.getAdapter().getItemCount());
        View newest = history.recyclerView.getChildAt(0);
        // The timeline title shows the SSID without quotes.
        assertEquals("Cafe", text(newest, R.id.text_timeline_title));
        assertEquals(new PorterDuffColorFilter(0xFFC62828, PorterDuff.Mode.SRC_IN), marker(newest));
        assertEquals(new PorterDuffColorFilter(0xFF2E7D32, PorterDuff.Mode.SRC_IN), marker(history.recyclerView.getChildAt(1)));
        // scrolling on hides the host's tabs, scrolling back shows them
        View tabs = controller.get().findViewById(R.id.main_tabs);
        // A scroll of +12 pixels hides the host's tabs and −12 shows them again.
        scroll(history, 12);
        assertFalse(shown(tabs));
        scroll(history, -12);
        assertTrue(shown(tabs));
    }

    @Test
    public void aboutShowsTheVersionAndEachRowActs() {
        main(new Intent());
        AboutFragment about = page(3);
        assertEquals("Version 1.0", about.versionText.getText().toString());
        ripple(about.rate);
        // The rate row opens a plain AlertDialog, while the team row opens a MaterialDialog with
        // four items.
        assertEquals("Rate this application", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ripple(about.team);
        assertEquals(4, ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().size());
        ripple(about.feedback);
        assertEquals("support@mail.example", chosen().getData().getSchemeSpecificPart());
        ripple(about.fb);
        assertEquals("https://www.facebook.com/sampleappmaker", started().getDataString());
        ripple(about.beta);
        assertEquals("https://play.google.com/apps/testing/com.agm.automaticwifiweblogin", started().getDataString());
        ripple(about.privacyPolicy);
        assertEquals("http://appmaker.example/docs/privacy-policy.doc", started().getDataString());
        ripple(about.email);
        assertEquals(Intent.ACTION_SENDTO, chosen().getAction());
        ripple(about.translate);
        assertEquals("Translation help", chosen().getStringExtra(Intent.EXTRA_SUBJECT));
        ripple(about.call);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }

    @Test
    public void ratingFourOrMoreStarsOpensTheStoreAndFewerOpenFeedback() {
        main(new Intent());
        AboutFragment about = page(3);
        // Five stars lead to the store listing; two stars open the feedback activity instead.
        rate(about, 5);
        assertEquals("market://details?id=com.agm.automaticwifiweblogin", started().getDataString());
        rate(about, 2);
        assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());
    }
}
