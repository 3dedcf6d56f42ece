/*
 * Robolectric tests for the backup and restore menu actions of the networks tab, with the StandIn
 * rule and StandInServer answering the requests. Each test signs an account in, opens the main
 * activity, clicks a menu item and waits for the result dialog through StandIn.awaitDialog.
 * StandInServer.backups, nextAnswer and stop() shape the server's side, and backups doubles as the
 * record of what was sent. The last test removes the tab while a reply is pending and passes only
 * if running that reply throws nothing.
 */
package com.valvovo.wifi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.StandIn;
import com.valvovo.activity.MainActivity;
import com.valvovo.session.WifiNetwork;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworksTest {
    private static final String EMAIL = "ann@mail.example";

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void backupSendsTheSavedNetworksUnderTheAccount() throws Exception {
        StandIn.signIn(EMAIL);
        MainActivity activity = standIn.main(1);
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // With no saved networks the backup stops at the no-networks dialog; it is dismissed so
        // that the next dialog awaited is the new one.
        StandIn.awaitDialog(R.string.no_networks_to_backup).dismiss();

        WifiDbUtil.insertEntry(StandIn.app(), "\"Cafe\"", "aa:bb", "false", "[]", "1700000000000");
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        StandIn.awaitDialog(R.string.backup_success);
        // Backups are keyed by account email and hold JSON records; the first record decoded must
        // be the network inserted above.
        assertEquals("\"Cafe\"", AppUtils.fromJsonRecords(StandInServer.backups.get(EMAIL)).get(0).getNetwork());
    }

    @Test
    public void restoreBringsTheAccountsNetworksBack() throws Exception {
        StandIn.signIn(EMAIL);
        // The account's backup is seeded before the activity opens, so the restore finds one
        // record.
        StandInServer.backups.put(EMAIL, AppUtils.toJsonRecords(new ArrayList<>(Collections.singletonList(
                new WifiNetwork("\"Cafe\"", "1700000000000", "[]", "aa:bb", false)))));
        MainActivity activity = standIn.main(1);
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        StandIn.awaitDialog(R.string.restore_success);
        assertEquals("aa:bb", WifiDbUtil.findEntry(StandIn.app(), "\"Cafe\"").getBssid());
        // A restore writes the record to the database and also refreshes the open tab's list.
        assertEquals(1, networksTab(activity).connectedList.getAdapter().getItemCount());
    }

    @Test
    public void restoreWithNothingBackedUpOrAFailureSaysSo() throws Exception {
        StandIn.signIn(EMAIL);
        MainActivity activity = standIn.main(1);
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        // Three failing cases run in turn: no backup stored, a reply with status "2", and a
        // stopped server. The last two both end in the restore_failed dialog, and the list stays
        // empty throughout.
        StandIn.awaitDialog(R.string.no_stuffto_rest).dismiss();

        StandInServer.nextAnswer = "{\"status\":\"2\"}";
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        StandIn.awaitDialog(R.string.restore_failed).dismiss();

        StandInServer.stop();
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        StandIn.awaitDialog(R.string.restore_failed);
        assertEquals(0, networksTab(activity).connectedList.getAdapter().getItemCount());
    }

    @Test
    public void aReplyAfterTheTabIsGoneIsDropped() throws Exception {
        StandIn.signIn(EMAIL);
        WifiDbUtil.insertEntry(StandIn.app(), "\"Cafe\"", "aa:bb", "false", "[]", "1700000000000");
        MainActivity activity = standIn.main(1);
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // the backup is made; its reply, held on the main looper, comes to no tab and crashes nothing
        for (int i = 0; i < 500 && !StandInServer.backups.containsKey(EMAIL); i++) Thread.sleep(20);
        remove(activity, networksTab(activity));
        // Gives the reply time to be posted to the main looper; idling afterwards runs it against
        // the removed tab.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    /**
     * commitNow removes the fragment synchronously, so it is gone before the pending reply runs.
     */
    static void remove(FragmentActivity activity, Fragment tab) {
        activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
    }

    /**
     * Finds the tab among the fragment manager's fragments and returns null when none is a
     * NetworksFragment.
     */
    private static NetworksFragment networksTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NetworksFragment) return (NetworksFragment) fragment;
        }
        return null;
    }
}
