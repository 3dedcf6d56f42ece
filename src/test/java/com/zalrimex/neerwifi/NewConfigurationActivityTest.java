/*
 * Robolectric tests for NewConfigurationActivity, the screen that takes a portal URL, analyses the
 * loaded page's HTML for login fields and saves the result as a configuration row. load() builds
 * the screen, confirms the URL dialog, hands HTML to the registered interface, calls
 * onPageFinished and waits for the next dialog. fill() and click() then answer that dialog. Rows
 * are read back with plain SQL through savedRow(), keyed by the device id that the @Before method
 * sets. waitFor idles the main looper between polls, because the analysis and the saving finish
 * asynchronously.
 */
package com.zalrimex.neerwifi;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.agm.automaticwifiweblogin.R;
import brian.waako.ConfigStore;
import com.neerware.ConfigDatabase;
import com.neerware.GeneralUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's part is played here: the test hands the HTML to the registered "jsInterface" and
 * calls the WebViewClient's callbacks, as the loaded page would.
 */
@RunWith(RobolectricTestRunner.class)
public class NewConfigurationActivityTest {
    /**
     * The URL that most tests load; saved rows must repeat it.
     */
    static final String PORTAL = "http://portal.test/login";
    private final Context context = RuntimeEnvironment.getApplication();
    private NewConfigurationActivity activity;

    @Before
    public void deviceId() {
        // Sets the device id that savedRow() looks up by default; tests that need a fresh row
        // switch to other ids first.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, about five
     * seconds in all, then asserts once more so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the dialog's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the text fields of the latest dialog in order and presses OK. */
    static void fill(String... values) {
        // The dialog's custom view holds the EditTexts as its children in order, so values[0] goes
        // to the first field.
        ViewGroup fields = (ViewGroup) shadowOf(dialog()).getView();
        for (int i = 0; i < values.length; i++) ((EditText) fields.getChildAt(i)).setText(values[i]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the screen, confirms the URL dialog with url and lets the page answer with html. */
    AlertDialog load(String url, String html) throws InterruptedException {
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        AlertDialog urlDialog = dialog();
        ((EditText) shadowOf(urlDialog).getView()).setText(url);
        click(urlDialog, DialogInterface.BUTTON_POSITIVE);
        WebView webView = activity.findViewById(R.id.webViewxce);
        ((NewConfigurationActivity.NewConfigManager.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("jsInterface")).processHTML(html);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Waits for a dialog that is neither the URL dialog nor the progress dialog, and that is
        // showing, which is the dialog the analysis chose.
        waitFor(() -> dialog() != urlDialog && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        return dialog();
    }

    static String savedRow() {
        return savedRow("phone-1");
    }

    static String savedRow(String deviceId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("neerwifi_configs.db").getPath(), null, 0);
        // Columns come in a fixed order: device id, URL, username, password, then the username,
        // password, submit input, checkbox, link and submit button indexes. Rows are joined with
        // "|".
        Cursor c = db.rawQuery("SELECT device_id, url, username, password, username_index, password_index, submit_input_index, checkbox_index, link_index, submit_button_index FROM configs WHERE device_id = ?", new String[]{deviceId});
        StringBuilder row = new StringBuilder();
        // With no matching row the result is an empty string, which
        // aSavedDeviceOrUrlIsNotSavedAgain relies on.
        if (c.moveToFirst()) for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
        c.close();
        db.close();
        return row.toString();
    }

    @Test
    public void aLoginPageIsAnalysedAndSavedWithTheCredentials() throws Exception {
        AlertDialog credentials = load(PORTAL, "<html><body><form><input type=\"hidden\" name=\"token\">"
                + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"pw\">"
                + "<input type=\"submit\" value=\"Login\"></form></body></html>");
        assertEquals(PORTAL, shadowOf((WebView) activity.findViewById(R.id.webViewxce)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.enter_credentials), shadowOf(credentials).getTitle());
        fill("alice", "secret");
        // Inputs are counted across all types: hidden 0, text 1, password 2, submit 3. There is no
        // checkbox, link or button, so each of those is -1.
        assertEquals("phone-1|" + PORTAL + "|alice|secret|1|2|3|-1|-1|-1", savedRow());
        assertEquals(context.getString(R.string.saved_configuration), ShadowToast.getTextOfLatestToast());
        waitFor(activity::isFinishing);
    }

    @Test
    public void theUrlDialogLoadsTheDefaultWhenLeftEmptyAndGoBackLeaves() {
        ActivityController<NewConfigurationActivity> controller = Robolectric.buildActivity(NewConfigurationActivity.class).setup();
        // Confirming the URL dialog with the field left empty loads the default redirect URL, and
        // the progress dialog then shows until the analysis ends.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(GeneralUtilities.getRedirectUrl(context), shadowOf((WebView) controller.get().findViewById(R.id.webViewxce)).getLastLoadedUrl());
        assertTrue(dialog() instanceof ProgressDialog && dialog().isShowing());
        controller.destroy(); // ends the wait for the analysis
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        // The second screen's URL dialog offers go_back as its negative button, which finishes the
        // activity.
        assertEquals(context.getString(R.string.go_back), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTagRulesPickTheLoginFields() throws Exception {
        load(PORTAL, "<html><body><input type=\"text\" name=\"email\">"
                + "<input type=\"text\" name=\"username\">" // a later "username" field takes the slot
                + "<input type=\"password\"><input type=\"password\" name=\"confirm\">" // the first password stays
                + "<input type=\"checkbox\" name=\"terms\"><input type=\"checkbox\" name=\"cancel\">" // a cancel box is not ticked
                + "<input type=\"submit\" value=\"Back\"><input type=\"submit\" value=\"Login\">" // a cancel button is skipped
                + "<input type=\"hidden\" value=\"login\"></body></html>");
        fill("bob", "pw");
        // Input indexes trace as email 0, username 1, password 2, confirm 3, terms 4, cancel 5,
        // Back 6, Login 7. The saved row therefore holds username 1, password 2, submit 7 and
        // checkbox 4.
        assertEquals("phone-1|" + PORTAL + "|bob|pw|1|2|7|4|-1|-1", savedRow());
    }

    @Test
    public void eachKindOfPageGetsItsDialog() throws Exception {
        // a text field alone: the username dialog; a not-sure "register" submit fills the empty input slot
        assertEquals(context.getString(R.string.enter_username), shadowOf(load(PORTAL, "<html><input type=\"text\" name=\"code\">"
                + "<input type=\"submit\" value=\"Register\"><a href=\"#\" onclick=\"history.back()\">Back</a><a href=\"#\" onclick=\"go()\">Connect</a>"
                + "<button style=\"display:none;\">Login</button><button>Log in</button></html>")).getTitle());
        fill("code123");
        // Inputs: code 0, Register 1; links: Back 0, Connect 1; buttons: hidden 0, Log in 1. So
        // username 0, no password, submit input 1, link 1, button 1.
        assertEquals("phone-1|" + PORTAL + "|code123||0|-1|1|-1|1|1", savedRow());

        // A new device id keeps each case's row apart from the one saved before.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
        assertEquals(context.getString(R.string.enter_password), shadowOf(load("http://portal.test/pin", "<html><input type=\"hidden\" name=\"t\"><input type=\"password\" name=\"pin\">"
                + "<a href=\"#\" onclick=\"document.forms[0].submit()\">Continue</a></html>")).getTitle());
        fill("1234");
        // The hidden input is 0 and the pin is 1, so password 1; the only link gives link 0.
        assertEquals("phone-2|http://portal.test/pin||1234|-1|1|-1|-1|0|-1", savedRow("phone-2"));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-3");
        AlertDialog prompt = load("http://portal.test/terms", "<html><input type=\"checkbox\" name=\"terms\"><input type=\"submit\" value=\"Accept\"></html>");
        assertEquals(context.getString(R.string.save_without_credentials), shadowOf(prompt).getMessage());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // The checkbox is input 0 and Accept is input 1. With no text fields the save is confirmed
        // without credentials.
        assertEquals("phone-3|http://portal.test/terms|||-1|-1|1|0|-1|-1", savedRow("phone-3"));
        assertEquals(context.getString(R.string.saved_configuration), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkOrButtonSubmitIsCountedAndClickedInItsOwnList() throws Exception {
        // article, aside and audio are not links
        AlertDialog prompt = load(PORTAL, "<html><article><aside><audio></audio></aside><a href=\"#\" onclick=\"go()\">Connect</a></article></html>");
        activity.findViewById(R.id.fab_login_sim).performClick();
        // Links are indexed only among "a" elements, so the Connect link is 0 even inside article,
        // aside and audio; the login simulation clicks it by that index.
        assertEquals("javascript:document.getElementsByTagName('a')[0].click();", shadowOf((WebView) activity.findViewById(R.id.webViewxce)).getLastEvaluatedJavascript());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // Only the link index is set, 0; all the input indexes stay -1.
        assertEquals("phone-1|" + PORTAL + "|||-1|-1|-1|-1|0|-1", savedRow());

        load(PORTAL, "<html><button>Log in</button></html>");
        activity.findViewById(R.id.fab_login_sim).performClick();
        assertEquals("javascript:document.getElementsByTagName('button')[0].click();", shadowOf((WebView) activity.findViewById(R.id.webViewxce)).getLastEvaluatedJavascript());
    }

    @Test
    public void aNewIntentAndTheEndOfTheScreenLeaveNoProgressDialogOrTimer() {
        ActivityController<NewConfigurationActivity> controller = Robolectric.buildActivity(NewConfigurationActivity.class).setup();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog first = controller.get().progressDialog;
        controller.newIntent(new Intent());
        // A new intent dismisses the old progress dialog and shows a fresh one.
        assertFalse(first.isShowing());
        assertTrue(controller.get().progressDialog.isShowing());
        controller.destroy();
        assertFalse(controller.get().progressDialog.isShowing());
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // which shows that destroying the activity cancelled it.
        assertThrows(IllegalStateException.class, () -> controller.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    static final String BUTTON_PAGE = "<html><input type=\"submit\" value=\"Accept\"></html>";

    @Test
    public void aSavedDeviceOrUrlIsNotSavedAgain() throws Exception {
        ConfigDatabase database = new ConfigDatabase(context);
        database.open();
        // A row for another device with the same URL: loading that URL under phone-1 gives
        // config_already_exists and saves nothing.
        database.insertConfig("phone-2", PORTAL, "", "", -1, -1, 0, -1, -1, -1);
        database.close();
        click(load(PORTAL, BUTTON_PAGE), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.config_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("", savedRow());

        database.open();
        // A row for this device under another URL: a different URL gives config_exists and the
        // screen then finishes.
        database.insertConfig("phone-1", "http://other.test", "", "", -1, -1, 0, -1, -1, -1);
        database.close();
        click(load("http://portal.test/terms", BUTTON_PAGE), DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.config_exists), ShadowToast.getTextOfLatestToast());
        waitFor(activity::isFinishing);
    }

    @Test
    public void wifinAndNeerwifiConfigurationsAreKeptApart() {
        ConfigStore wifin = new ConfigStore(context);
        wifin.open();
        wifin.save("Cafe", "http://cafe.test", "alice", "secret", 1, 2, 3, -1, -1, -1);
        ConfigDatabase database = new ConfigDatabase(context);
        database.open();
        database.insertConfig("phone-1", PORTAL, "bob", "pw", 1, 2, 3, -1, -1, -1);
        database.close();
        // Both stores are open at once, yet each keeps only its own row.
        assertEquals("Cafe", wifin.getAll().get(0).getSsid());
        wifin.close();
        assertEquals("phone-1|" + PORTAL + "|bob|pw|1|2|3|-1|-1|-1", savedRow());
    }

    @Test
    public void theHelpItemShowsTheHelpDialog() {
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.id_add_config_help);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.add_config_help), shadowOf(dialog()).getMessage());
    }

    @Test
    public void withoutWriteSettingsThePromptOpensTheSettingsOrLeaves() throws Exception {
        // Denying the write-settings app op makes the save path ask for that permission first.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        AlertDialog prompt = load(PORTAL, BUTTON_PAGE);
        assertEquals(context.getString(R.string.need_the_write_sett_perm), shadowOf(prompt).getMessage());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the write-settings screen; the save-without-credentials prompt
        // follows.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        waitFor(() -> context.getString(R.string.save_without_credentials).equals(shadowOf(dialog()).getMessage()));

        // With the negative button nothing is saved, so the database file is never created, and
        // the activity finishes.
        click(load(PORTAL, BUTTON_PAGE), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(context.getDatabasePath("neerwifi_configs.db").exists());
        waitFor(activity::isFinishing);
    }

    @Test
    public void aLoadErrorOfThePageEndsTheScreen() throws Exception {
        activity = Robolectric.buildActivity(NewConfigurationActivity.class).setup().get();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        WebView webView = activity.findViewById(R.id.webViewxce);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error for this URL shows no toast and keeps the screen open.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "http://cdn.test/style.css");
        assertNull(ShadowToast.getTextOfLatestToast());
        // An error for this URL brings the lookup error toast, and the activity then finishes.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "https://clients3.google.com/generate_204");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.error_look_up), ShadowToast.getTextOfLatestToast());
        waitFor(activity::isFinishing);
    }
}
