/*
 * Checks NewConfigurationActivity under Robolectric: a portal URL is entered, the page loaded into
 * the WebView is analysed, and a configuration row is saved. open() builds the activity, submits
 * URL through the first dialog, and then supplies what a real page load would: the page HTML goes
 * to the registered jsInterface, then onPageFinished fires. The outcome is not ready when open()
 * returns, so tests poll with waitFor until a fragment, dialog, finish or saved config appears.
 * Results are read straight from the configs table of wifin_configs.db, whose tag columns hold the
 * element indices the analysis chose, with -1 meaning none.
 */
package com.zalrimex.wifin;

import android.app.Application;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brian.waako.ConfigStore;
import brian.waako.HelpFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewConfigurationActivityTest {
    /**
     * The shadow WebView only records the URLs it is given, so this address is never fetched;
     * open() feeds each page in by hand.
     */
    static final String URL = "http://127.0.0.1:9/start";
    /** input 0 hidden, 1 username, 2 password, 3 checkbox, 4 cancel submit, 5 submit; link 0 register */
    static final String LOGIN_PAGE = "<html><body><form><input type=\"hidden\" name=\"token\">"
            + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"pass\">"
            + "<input type=\"checkbox\" name=\"terms\"><input type=\"submit\" value=\"cancel\">"
            + "<input type=\"submit\" value=\"login\"><a href=\"/new\">register</a></form></body></html>";
    /**
     * Has no input fields and a single button, so it drives the button-only path and the
     * config_exists path.
     */
    static final String ACCEPT_PAGE = "<html><body><button type=\"submit\">connect</button></body></html>";
    /** tags starting "<a" before the page's only link, a[0] */
    static final String LINK_PAGE = "<html><body><article><abbr>wifi</abbr></article><aside></aside>"
            + "<a href=\"/go\" onclick=\"go()\">continue</a></body></html>";
    private final Application app = RuntimeEnvironment.getApplication();
    private NewConfigurationActivity activity;
    private WebView webView;

    @Before
    public void onCafeWifi() {
        // Every test runs on a network reporting SSID Cafe, which is the value the saved row's
        // ssid column is expected to hold.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("Cafe".getBytes(StandardCharsets.UTF_8)).setBssid("aa:bb:cc:dd:ee:ff").build());
    }

    static void idle() {
        // Runs every task queued on the main looper, so work posted by clicks, broadcasts or
        // results finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times at 25 ms each, about ten seconds in all, idling the looper every
        // round so posted results land. The final assert fails the test if the condition never
        // became true.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first walk that collects EditTexts in view-tree order, so index 0 is the first field
     * laid out in the dialog.
     */
    static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    static List<EditText> fields(Dialog dialog) {
        // Starts from the window's decor view, so fields in the dialog's custom view are found as
        // well as any in its frame.
        return fields(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    private void enterUrl(String url) {
        // The URL prompt must be the latest dialog: its first field takes the address and the
        // positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        fields(dialog).get(0).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void open(String html) {
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        enterUrl(URL);
        webView = activity.findViewById(R.id.webViewxce);
        // Checks that the entered URL was loaded and that the progress dialog shows while the page
        // is analysed.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.progressDialog.isShowing());
        ((NewConfigurationActivity.LoginSimulator.HtmlInterface) shadowOf(webView).getJavascriptInterface("jsInterface"))
                .processHTML(html);
        // The shadow WebView runs no JavaScript and loads nothing, so the page source is pushed
        // through the interface the activity registered as jsInterface, and the finished load is
        // reported by hand with a portal path.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:9/portal/login");
    }

    private String lastScript() {
        idle();
        // Script clicks are loaded as javascript: URLs, so the last loaded URL is the last script
        // the activity ran.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String tags(ContentValues row) {
        // Joins the six index columns in a fixed order (username, password, submit, checkbox,
        // link, button), so a row reads as one string such as 1 2 5 3 0 -1.
        return row.getAsString("username_tag") + " " + row.getAsString("password_tag") + " "
                + row.getAsString("submit_tag") + " " + row.getAsString("checkbox_tag") + " "
                + row.getAsString("link_tag") + " " + row.getAsString("button_tag");
    }

    private ContentValues savedConfig() {
        // Opens the app's database file read-only and returns the first configs row; the
        // assertTrue fails the test when nothing was saved.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wifin_configs.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("configs", null, null, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, row);
        cursor.close();
        db.close();
        return row;
    }

    @Test
    public void loginPageIsAnalysedIntoIndicesAndItsFieldsSavedAsConfiguration() throws Exception {
        open(LOGIN_PAGE);
        // The credentials dialog is expected as a fragment tagged Username + Password frag; by
        // then the progress dialog must be gone and the add-configuration button shown.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Username + Password frag") != null);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_new_configuration).getVisibility());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Username + Password frag")).getDialog();
        // The dialog's first field takes the username and its second the password.
        fields(dialog).get(0).setText("alice");
        fields(dialog).get(1).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Input indices count every input tag from 0. The hidden input at 0 moves username to 1,
        // pass to 2 and terms to 3, and the two submits to 4 and 5. With no button tag, the last
        // column is -1.
        ContentValues row = savedConfig();
        assertEquals("Cafe", row.getAsString("ssid"));
        assertEquals(URL, row.getAsString("url"));
        assertEquals("alice", row.getAsString("username"));
        assertEquals("secret", row.getAsString("password"));
        // the hidden input is counted but skipped, the cancel submit rejected, the register link a fallback
        assertEquals("1 2 5 3 0 -1", tags(row));
    }

    @Test
    public void aPageWithOneCredentialSavesItInItsOwnSlotAndATextFieldNamedLoginIsNoSubmit() throws Exception {
        String[] pages = {"<html><body><input type=\"text\" name=\"login\"><input type=\"submit\" value=\"go\"></body></html>",
                "<html><body><input type=\"password\" name=\"pw\"><input type=\"submit\" value=\"go\"></body></html>"};
        // For the text page the value lands in username with password empty: "alice" + " " + ""
        // gives the double space before 0. For the password page it lands in password: "" + " " +
        // "alice" gives the leading space. In both, the submit is input 1.
        String[] saved = {"alice  0 -1 1 -1 -1 -1", " alice -1 0 1 -1 -1 -1"};
        for (int p = 0; p < pages.length; p++) {
            open(pages[p]);
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Username + Password frag") != null);
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("Username + Password frag")).getDialog();
            fields(dialog).get(0).setText("alice");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ContentValues row = savedConfig();
            assertEquals(saved[p], row.getAsString("username") + " " + row.getAsString("password") + " " + tags(row));
            // Deleting the database makes the next page's row the only one, and so the one
            // savedConfig reads.
            app.deleteDatabase("wifin_configs.db");
        }
    }

    @Test
    public void aNewIntentAfterARunAnalysesTheNewPageAfresh() throws Exception {
        open(LOGIN_PAGE);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Username + Password frag") != null);
        // A new intent after the credentials dialog must reset the analysis. ACCEPT_PAGE then
        // saves only its button at index 0, with the earlier username, password, submit, checkbox
        // and link indices all back at -1.
        activity.onNewIntent(new Intent());
        idle();
        ((NewConfigurationActivity.LoginSimulator.HtmlInterface) shadowOf(webView).getJavascriptInterface("jsInterface"))
                .processHTML(ACCEPT_PAGE);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:9/portal/accept");
        waitFor(() -> ConfigStore.hasConfigs(app));
        assertEquals("-1 -1 -1 -1 -1 0", tags(savedConfig()));
    }

    @Test
    public void aLinkAfterOtherTagsStartingWithAIsCountedAndClicked() throws Exception {
        // abbr, article and aside all start with a, so counting by tag prefix would put the link
        // at 3. The test expects index 0, the page's only a element, in both the click script and
        // link_tag.
        open(LINK_PAGE);
        waitFor(() -> ConfigStore.hasConfigs(app));
        assertEquals("javascript:document.getElementsByTagName('a')[0].click();", lastScript());
        assertEquals(0, (int) savedConfig().getAsInteger("link_tag"));
    }

    @Test
    public void aLinkRejectedForItsCancelWordsLeavesTheAnalysisGoing() throws Exception {
        // An onclick on the register link must not stop the analysis: the credentials dialog is
        // still expected.
        open(LOGIN_PAGE.replace("<a href=\"/new\">", "<a href=\"/new\" onclick=\"go()\">"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Username + Password frag") != null);
    }

    @Test
    public void pageWithOnlySubmitIsSimulatedAndSavedUnlessTheNetworkHasAConfiguration() throws Exception {
        // With no credentials on the page, the button is clicked by script and the config is saved
        // with an empty username; a congratulation dialog then shows.
        open(ACCEPT_PAGE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog congrats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The login page was analysed and its configuration saved.",
                ((TextView) congrats.findViewById(android.R.id.message)).getText().toString());
        ContentValues row = savedConfig();
        assertEquals("", row.getAsString("username"));
        assertEquals(0, (int) row.getAsInteger("button_tag"));
        assertEquals("javascript:document.getElementsByTagName('button')[0].click();", lastScript());
        congrats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Opening the same page again on the same network finishes the screen with the
        // config_exists toast.
        open(ACCEPT_PAGE);
        waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.config_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutSubmitOrFailingToLoadEndsTheScreen() throws Exception {
        // A page with nothing to submit finishes the screen with an error toast.
        open("<html><body><p>hello</p></body></html>");
        waitFor(() -> activity.isFinishing());
        assertEquals("Error (0s18330); Exiting now", ShadowToast.getTextOfLatestToast());

        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        enterUrl(URL);
        webView = activity.findViewById(R.id.webViewxce);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A load error for a subresource such as logo.png leaves the screen open. The host-lookup
        // error on URL itself finishes it, and the toast names the error constant.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/logo.png");
        assertFalse(activity.isFinishing());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unknown host", URL);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("Page failed to load(ERROR_HOST_LOOKUP); Exiting now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidUrlIsAskedAgainAndHelpShowsItsDialog() {
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        enterUrl("http://");
        assertEquals("Enter a full address starting with http:// or https://", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webViewxce)).getLastLoadedUrl());

        // The help menu item opens a HelpFragment tagged Help Fragment _ Add Config.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.id_add_config_help));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Help Fragment _ Add Config") instanceof HelpFragment);
    }

    @Test
    public void withoutWriteSettingsPermissionItIsAskedFor() throws Exception {
        // MODE_ERRORED for OP_WRITE_SETTINGS makes the WRITE_SETTINGS permission read as not
        // granted, which is what triggers the prompt below.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(ACCEPT_PAGE);
        // The prompt is told apart from the progress dialog, which is also a showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != activity.progressDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We need the 'WRITE_SETTINGS' permission to save a configuration",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Accepting opens the system write-settings screen for this package, and the configuration
        // is expected to be saved anyway.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(ConfigStore.hasConfigs(app));
    }
}
