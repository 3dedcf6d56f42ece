/*
 * Runs single operations against the app's login-attempt, saved-network, blacklist and script
 * databases. Every method creates its own helper, opens it and does one query, insert or delete.
 * It then closes any cursor and the helper before returning, so no connection outlives a call.
 * Rows are read by column position, and the sign-in data in column 3 of a network row passes
 * through AppUtils.decryptData before a WifiNetwork is built.
 */
package com.valvovo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;

import com.crashlytics.android.Crashlytics;
import com.valvovo.database.BlackListDatabase;
import com.valvovo.database.LoginAttemptsDatabase;
import com.valvovo.database.NetworksDatabase;
import com.valvovo.database.ScriptsDatabase;
import com.valvovo.session.LoginAttempt;
import com.valvovo.session.WifiNetwork;

import java.util.ArrayList;

public class WifiDbUtil {

    private static String TAG = WifiDbUtil.class.getSimpleName();

    public static ArrayList<LoginAttempt> loadLoginAttempts(Context context){

        ArrayList<LoginAttempt> attempts = new ArrayList<LoginAttempt>();

        LoginAttemptsDatabase dbHelper = new LoginAttemptsDatabase(context);
        dbHelper.open();

        Cursor cursor = dbHelper.queryAll();
        // Walks from the last row back to the first, so the list is in reverse cursor order.
        // Column 2 goes into the constructor before column 1, and column 3 must parse as an int or
        // NumberFormatException is thrown.
        if (cursor.getCount() > 0 && cursor.moveToLast()) {
            do {

                attempts.add(new LoginAttempt(cursor.getString(2),
                        cursor.getString(1),
                        Integer.parseInt(cursor.getString(3))));
            } while (cursor.moveToPrevious());

        }

        cursor.close();
        dbHelper.close();

        return attempts;
    }

    public static long getRecordCount(Context context){

        LoginAttemptsDatabase dbHelper = new LoginAttemptsDatabase(context);
        dbHelper.open();

        // Returns the helper's count of successful attempts, not a count of all rows.
        long count = dbHelper.countSuccessful();
        dbHelper.close();

        return count;
    }

    public static ArrayList<WifiNetwork> loadEntries(Context context){

        ArrayList<WifiNetwork> savedNetworkEntries = new ArrayList<WifiNetwork>();

        NetworksDatabase dbHelper = new NetworksDatabase(context);
        dbHelper.open();

        Cursor cursor = dbHelper.queryAll();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {

                // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
                // other text gives false.
                savedNetworkEntries.add(new WifiNetwork(cursor.getString(1),
                        cursor.getString(2),
                        AppUtils.decryptData(context, cursor.getString(3)),
                        cursor.getString(4),
                        Boolean.parseBoolean(cursor.getString(5))));
            } while (cursor.moveToNext());

        }

        cursor.close();
        dbHelper.close();

        return savedNetworkEntries;
    }

    public static WifiNetwork findEntry(Context context, String ssid){

        WifiNetwork network = null;

        NetworksDatabase dbHelper = new NetworksDatabase(context);
        dbHelper.open();

        Cursor cursor = dbHelper.queryNetwork(ssid);
        // Each matching row overwrites network, so with several matches the last one wins; with no
        // match the method returns null.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {

                network = new WifiNetwork(cursor.getString(1),
                        cursor.getString(2), AppUtils.decryptData(context, cursor.getString(3)),
                        cursor.getString(4),
                        Boolean.parseBoolean(cursor.getString(5)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        dbHelper.close();

        return network;
    }

    public static int deleteEntry(Context context, String ssid ){

        NetworksDatabase dbHelper = new NetworksDatabase(context);
        dbHelper.open();

        int deleteCount = dbHelper.deleteNetwork(ssid);

        dbHelper.close();

        return deleteCount;
    }

    public static int recordLoginAttempt(Context context, int signInResult, WifiInfo info) {

        LoginAttemptsDatabase dbHelper = new LoginAttemptsDatabase(context);
        dbHelper.open();


        // With no saved entry for the network, nothing is recorded and -1 is returned.
        WifiNetwork network = findEntryBySsid(context, info);
        // findEntryBySsid opens and closes the networks database while this helper is open. The
        // timestamp is epoch milliseconds as a decimal string, and the returned row id is narrowed
        // to int, so ids beyond Integer.MAX_VALUE would wrap.
        long result = network == null ? -1 : dbHelper.insertAttempt(
                network.getNetwork(),
                String.valueOf(System.currentTimeMillis()),
                signInResult);

        dbHelper.close();

        return (int) result;
    }

    public static WifiNetwork findEntryBySsid(Context context, WifiInfo info) {

        WifiNetwork wifiNetwork = null;
        if (info != null) {
            // Looks up info.getSSID() exactly as reported, including any quotes WifiInfo adds,
            // unlike NetworkUtil.getSsid, which strips them; a match needs the stored SSID in the
            // same form. The unknown marker is logged as a non-fatal and gives null.
            if (!info.getSSID().equals("<unknown ssid>")){
                wifiNetwork = findEntry(context, info.getSSID());
            }else{
                Crashlytics.logException(new RuntimeException("Not supposed to happen"));
            }
        }

        return wifiNetwork;
    }

    public static long addBlacklistEntry(Context context, String ssid, String bssid) {


        BlackListDatabase dbHelper = new BlackListDatabase(context);
        dbHelper.open();

        long result = dbHelper.insertNetwork(ssid, bssid);

        dbHelper.close();

        return result;
    }

    public static boolean hasStoredSsid(Context context, WifiInfo wifiInfo) {

        LoginAttemptsDatabase dbHelper = new LoginAttemptsDatabase(context);
        dbHelper.open();

        // Checks the login-attempt table, not the saved networks, so an SSID counts as stored once
        // any attempt has been recorded for it. A null wifiInfo throws NullPointerException.
        Cursor cursorAttempts = dbHelper.queryByWifiName(wifiInfo.getSSID());
        boolean stored = cursorAttempts != null && cursorAttempts.getCount() >= 1;
        cursorAttempts.close();
        dbHelper.close();

        return stored;

    }

    public static boolean isBlacklisted(Context context, String ssid) {

        // An unknown SSID is only logged; the query still runs and its result is returned.
        if(ssid.equals("<unknown ssid>")){
            Crashlytics.logException(new RuntimeException("getBlacklistedState() Must only be called when we get a real SSID. Check the calling method"));
        }
        BlackListDatabase blackListDatabase = new BlackListDatabase(context);
        blackListDatabase.open();

        Cursor cursorBlacklisted = blackListDatabase.queryNetwork(ssid);
        boolean blacklisted = cursorBlacklisted != null && cursorBlacklisted.getCount() >= 1;
        cursorBlacklisted.close();
        blackListDatabase.close();

        return blacklisted;

    }

    public static int getBlacklistState(Context context, WifiInfo wifiInfo) {

        // Returns -1 for an unknown SSID, 0 when a blacklist row matches and 1 when none does, so
        // 0 means the network is listed.
        int blacklistState = -1;
        if(wifiInfo.getSSID().equals("<unknown ssid>")){
            return blacklistState;
        }

        BlackListDatabase blackListDatabase = new BlackListDatabase(context);
        blackListDatabase.open();

        Cursor cursorBlacklisted = blackListDatabase.queryNetwork(wifiInfo.getSSID());

        if (cursorBlacklisted != null && cursorBlacklisted.getCount() >= 1){
            blacklistState = 0;
        }else{
            blacklistState = 1;
        }
        cursorBlacklisted.close();
        blackListDatabase.close();

        return blacklistState;
    }

    public static long insertEntry(Context context, String ssid, String bssid, String blacklisted, String signInData, String dateAdded) {

        NetworksDatabase dbHelper = new NetworksDatabase(context);
        dbHelper.open();

        // The helper takes the values in a different order (ssid, dateAdded, signInData, bssid,
        // blacklisted) and also receives the context. Keep the two orders aligned when changing
        // either signature.
        long id = dbHelper.insertNetwork(context, ssid, dateAdded, signInData, bssid, blacklisted);

        dbHelper.close();

        return id;
    }

    public static String getScript(Context context, int slot) {

        String script = null;

        ScriptsDatabase scriptsDatabase = new ScriptsDatabase(context);
        scriptsDatabase.open();

        // Get cursor
        Cursor cursor = scriptsDatabase.queryScript(slot);
        // The loop keeps column 0 of the last row for the slot; with no row the method returns
        // null.
        if (cursor.moveToFirst()) {
            do {
                script = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        scriptsDatabase.close();
        return script;
    }

    public static boolean hasScripts(Context context) {

        ScriptsDatabase scriptsDatabase = new ScriptsDatabase(context);
        scriptsDatabase.open();

        int count = scriptsDatabase.countScripts();
        scriptsDatabase.close();

        // True when countScripts reports at least one script.
        return count > 0;

    }
}
