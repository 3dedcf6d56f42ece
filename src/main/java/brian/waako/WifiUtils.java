/*
 * Binds the whole process to a Wi-Fi network found among the connectivity manager's networks,
 * using the call that matches the running Android version.
 */
package brian.waako;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class WifiUtils {

    /**
     * Routes the app's traffic through the Wi-Fi network, so its login page is reached even while
     * mobile data is on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void lockToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every Wi-Fi network found is bound in turn, so with several the last one in the list
        // wins; with none, the binding is left as it was.
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                // bindProcessToNetwork exists from Android 6.0; older versions use the static
                // setProcessDefaultNetwork instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) cm.bindProcessToNetwork(network);
                else ConnectivityManager.setProcessDefaultNetwork(network);
            }
        }
    }
}
