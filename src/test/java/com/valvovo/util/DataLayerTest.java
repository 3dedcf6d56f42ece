/*
 * Exercises the WifiDbUtil storage for saved networks, login attempts, the blacklist and scripts,
 * along with AppUtils settings and encryption and the RetryDelays table, all on Robolectric's
 * application context. Each test starts from empty storage, and the first checks in several tests
 * rely on that.
 */
package com.valvovo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.valvovo.database.ScriptsDatabase;
import com.valvovo.session.LoginAttempt;
import com.valvovo.session.WifiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static WifiInfo wifi(String ssid, String bssid) {
        // The SSID goes in as UTF-8 bytes, so getSSID returns it quoted, matching the quoted SSIDs
        // that entries are saved under.
        return new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid(bssid).build();
    }

    @Test
    public void savedNetworksAreFoundDecryptedAndDeleted() {
        WifiDbUtil.insertEntry(context, "\"Cafe\"", "aa:bb", "true", "[{\"state\":3}]", "1700000000000");
        // A lookup by WifiInfo matches the saved entry's quoted SSID, and the sign-in data comes
        // back exactly as it went in.
        WifiNetwork network = WifiDbUtil.findEntryBySsid(context, wifi("Cafe", "aa:bb"));
        assertEquals("\"Cafe\"", network.getNetwork());
        assertEquals("[{\"state\":3}]", network.getSignInData());
        assertEquals("aa:bb", network.getBssid());
        assertEquals(1, WifiDbUtil.loadEntries(context).size());
        assertNull(WifiDbUtil.findEntry(context, "\"Other\""));
        // deleteEntry returns how many rows it removed.
        assertEquals(1, WifiDbUtil.deleteEntry(context, "\"Cafe\""));
        assertTrue(WifiDbUtil.loadEntries(context).isEmpty());
    }

    @Test
    public void loginAttemptsComeNewestFirstAndOnlySuccessesCount() {
        WifiInfo info = wifi("Cafe", "aa:bb");
        WifiDbUtil.insertEntry(context, info.getSSID(), "aa:bb", "true", "[]", "1");
        // A saved entry alone does not make hasStoredSsid true; the successful attempt below does.
        assertFalse(WifiDbUtil.hasStoredSsid(context, info));
        WifiDbUtil.recordLoginAttempt(context, 1, info);
        WifiDbUtil.recordLoginAttempt(context, 0, info);
        // No saved entry or no wifi: nothing is recorded.
        assertEquals(-1, WifiDbUtil.recordLoginAttempt(context, 0, wifi("Hotel", "cc:dd")));
        assertEquals(-1, WifiDbUtil.recordLoginAttempt(context, 0, null));
        ArrayList<LoginAttempt> attempts = WifiDbUtil.loadLoginAttempts(context);
        // Newest first, so the failure recorded second is at index 0. getRecordCount counts only
        // the state-1 attempt, which gives 1.
        assertEquals(2, attempts.size());
        assertEquals(0, attempts.get(0).getState());
        assertEquals(1, attempts.get(1).getState());
        assertEquals(1, WifiDbUtil.getRecordCount(context));
        assertTrue(WifiDbUtil.hasStoredSsid(context, info));
    }

    @Test
    public void blacklistStateFollowsTheBlacklist() {
        WifiInfo info = wifi("Hotel", "cc:dd");
        // The result is 1 for a network not on the blacklist, -1 for a WifiInfo with no SSID, and
        // 0 once the network is added.
        assertEquals(1, WifiDbUtil.getBlacklistState(context, info));
        assertEquals(-1, WifiDbUtil.getBlacklistState(context, new WifiInfo.Builder().build()));
        WifiDbUtil.addBlacklistEntry(context, info.getSSID(), info.getBSSID());
        assertTrue(WifiDbUtil.isBlacklisted(context, info.getSSID()));
        assertEquals(0, WifiDbUtil.getBlacklistState(context, info));
    }

    @Test
    public void scriptsAreStoredBySlot() {
        assertFalse(WifiDbUtil.hasScripts(context));
        ScriptsDatabase scripts = new ScriptsDatabase(context);
        scripts.open();
        // Scripts are keyed by slot number, and an empty slot such as 7 reads as null.
        scripts.insertScript("first", 0);
        scripts.insertScript("second", 1);
        scripts.close();
        assertTrue(WifiDbUtil.hasScripts(context));
        assertEquals("second", WifiDbUtil.getScript(context, 1));
        assertNull(WifiDbUtil.getScript(context, 7));
    }

    @Test
    public void settingsFallBackToTheDefaultUntilStored() {
        // A missing key yields the given default, and isAppEnabled counts as enabled until "false"
        // is stored.
        assertEquals("fallback", AppUtils.loadSetting(context, "SOME_KEY", "fallback"));
        assertTrue(AppUtils.isAppEnabled(context));
        AppUtils.saveSetting(context, "SETTING_KEY_IS_APP_ENABLED", "false");
        assertFalse(AppUtils.isAppEnabled(context));
        assertEquals("false", AppUtils.loadSetting(context, "SETTING_KEY_IS_APP_ENABLED", "true"));
    }

    @Test
    public void encryptionRoundTripsAndBadInputDecryptsToEmpty() {
        // The ciphertext is upper-case hex and differs from the plain text. Input that is not
        // valid ciphertext, such as "00FF", decrypts to an empty string instead of throwing.
        String secret = AppUtils.encryptData(context, "user=me&pass=x");
        assertNotEquals("user=me&pass=x", secret);
        assertTrue(secret.matches("[0-9A-F]+"));
        assertEquals("user=me&pass=x", AppUtils.decryptData(context, secret));
        assertEquals("", AppUtils.decryptData(context, "00FF"));
    }

    @Test
    public void retryDelayDependsOnConnectionAndRetries() {
        // The same second argument can give different delays: 2000 with a first argument of 0 and
        // 8000 with 1, while 5 gives the same 2000 as 0.
        assertEquals(12000, RetryDelays.getRetryDelay(0, 0));
        assertEquals(2000, RetryDelays.getRetryDelay(0, 1));
        assertEquals(8000, RetryDelays.getRetryDelay(1, 1));
        assertEquals(4000, RetryDelays.getRetryDelay(-1, -1));
        assertEquals(2000, RetryDelays.getRetryDelay(5, 1));
    }
}
