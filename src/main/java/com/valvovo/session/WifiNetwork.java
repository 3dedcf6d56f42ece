/*
 * Has no setters; the constructor or Gson sets every field.
 */
package com.valvovo.session;

/**
 * A recorded network. signInData is the JSON list of SessionState to replay (AppUtils.fromJsonList).
 * Serialized by Gson, so the fields stay plain.
 */
public class WifiNetwork {

    /**
     * Used as the ssid key when options are read from the details table.
     */
    private String network;
    private String dateAdded;
    private String signInData;
    private String bssid;
    /**
     * A boolean here, while the networks table stores blacklisted as text.
     */
    private boolean blacklisted;

    /**
     * Argument order follows the networks table columns: ssid, date added, sign-in data, bssid,
     * blacklisted.
     */
    public WifiNetwork(String network, String dateAdded, String signInData, String bssid, boolean blacklisted) {
        this.network = network;
        this.dateAdded = dateAdded;
        this.signInData = signInData;
        this.bssid = bssid;
        this.blacklisted = blacklisted;
    }

    public String getNetwork() {
        return network;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getSignInData() {
        return signInData;
    }

    public String getBssid() {
        return bssid;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }
}
