/*
 * Does nothing off Wi-Fi. Otherwise it marks the service busy around one connectivity check and
 * stores the chosen interval in BGService.currentInterval. The static flag carries across runs
 * whether the previous answer was a login page.
 */
package brian.waako;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.NetworkUtil;
import com.zalrimex.wifin.BGService;

/**
 * BGService's routine: on Wi-Fi it checks the connection and picks the timer from the answer
 * (online: long, login page: short, no answer: medium), and shows the success once the network
 * that showed a login page is online.
 */
public class ShowSuccessTask implements Runnable {
    private static boolean loginPageSeen = false;
    private final BGService service;

    public ShowSuccessTask(BGService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!NetworkUtil.isOnWifi(service)) return;
        BGService.setBusy(service, true);
        int answer = NetworkUtil.pingGoogle();
        // For example, answer 1 gives intervalLong, 0 gives intervalShort, and any other value
        // gives intervalMedium.
        BGService.currentInterval = answer == 1 ? BGService.intervalLong
                : answer == 0 ? BGService.intervalShort : BGService.intervalMedium;
        if (answer == 1 && loginPageSeen) {
            // Toast needs a looper thread; posting to the main looper lets this work from whatever
            // thread runs the task.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(service, R.string.sign_in_successfull, Toast.LENGTH_LONG).show());
        }
        // Set after the check, so success shows only when a login-page answer is followed directly
        // by an online answer.
        loginPageSeen = answer == 0;
        BGService.setBusy(service, false);
    }
}
