/*
 * Reads connection state and Wi-Fi details from Android's ConnectivityManager and WifiManager
 * services, and probes internet access with one HTTP request. Each method looks the service up
 * again, so nothing is cached between calls. Status codes are small ints. getConnectionType gives
 * 0 for Wi-Fi, 1 for mobile and -1 otherwise, and pingGoogle gives 1, 0 or -1, the same pingStatus
 * values that RetryDelays.getRetryDelay branches on.
 */
package com.valvovo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.agm.automaticwifiweblogin.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    private static String TAG = NetworkUtil.class.getSimpleName();

    public static boolean isWifiEnabled(Context context) {

        // Every WifiManager lookup here goes through the application context, so the service is
        // not bound to an activity's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            return true;

        }else
            return false;
    }

    /**
     * Only an active, connected network counts; a connected network of any other type, such as
     * Ethernet, also gives -1.
     */
    public static int getConnectionType(Context context){

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // A network is connected
            boolean isWifiConn = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobileConn = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isWifiConn) {
                return 0;
            }
            if(isMobileConn){
                return 1;
            }
            
        }

        return -1;
    }

    /**
     * Gives the same answer as getConnectionType(context) == 0.
     */
    public static boolean isOnWifi(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // A network is connected
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        }

        return false;
    }

    /**
     * Get the current Wifi name to which the device is connected
     *
     * @param context activity/application context
     *
     * @return the service set identifier (SSID) of the current access point, without quotes.
     * The SSID may be <lt>unknown ssid</lt>, if the client is not associated with an access point,
     * or <lt>hidden ssid</lt>.
     */
    public static String getSsid(Context context) {

        // Stays null when Wi-Fi is off or the connection has no BSSID. WifiInfo reports named
        // SSIDs in double quotes, so a reported "Home" with its quotes comes back as Home; the
        // <unknown ssid> marker has no quotes and is returned as is.
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                ssid = wifiInfo.getSSID();
                if (ssid != null && ssid.equals("<unknown ssid>")) {
                }
            }
        }

        return ssid == null ? ssid : ssid.replace("\"", "");
    }

    public static String getGatewayIp(Context context){

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the DHCP server address as an int from the current lease info;
        // AppUtils.formatIpAddress turns it into text.
        int ip = wifiManager.getDhcpInfo().serverAddress;

        return AppUtils.formatIpAddress(context, ip);
    }

    /**
     * Blocks for up to about 7 seconds to connect plus 7 seconds to read. On the main thread,
     * Android throws NetworkOnMainThreadException, which is not an IOException and so escapes the
     * catch.
     */
    public static int pingGoogle() {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://clients3.google.com/generate_204");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a captive portal's redirect shows up as a non-204
            // status and gives 0, instead of the page it points to being fetched.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);
            urlConnection.setUseCaches(false);
            // HttpURLConnection throws here for statuses of 400 and above, so such answers return
            // -1, not 0.
            urlConnection.getInputStream();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT){
                return 1;	//online
            }else{
                return 0; //redirect to captive portal
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            // Runs on every path, after the return value has been chosen.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    public static String getWifiMacAddress(Context context){

        String macAddress;
        // Anything other than Wi-Fi, including no connection (-1), yields the _wifi string
        // resource instead of an address.
        if(getConnectionType(context) != 0){
            macAddress = context.getResources().getString(R.string._wifi);

        }else{
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        }

        return macAddress;
    }

    public static String getLinkSpeedText(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS

        String linkSpeedText;
        if(linkSpeed < 0){
            linkSpeedText = context.getResources().getString(R.string._wifi);
        }else{
            // getLinkSpeed is in Mbps and is negative when unknown; a speed of 72 gives "72Mbps".
            linkSpeedText = linkSpeed + "Mbps";
        }

        return linkSpeedText;
    }

    public static String getSignalStrengthText(Context context){

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int numberOfLevels = 6;
        // calculateSignalLevel maps the RSSI onto levels 0 to 5. The "" concatenation makes a
        // String of whatever the label lookup returns.
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

        return "" + AppUtils.getSignalStrengthLabel(context, level);

    }

    public static WifiInfo getWifiInfo(Context context){

        // Stays null when Wi-Fi is off; WifiDbUtil.findEntryBySsid returns null when given a null
        // WifiInfo.
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()){
            wifiInfo = wifiManager.getConnectionInfo();
        }

        return wifiInfo;
    }

}
