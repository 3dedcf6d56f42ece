/*
 * Base of the three interval timer tasks; every tick calls restartService with the service as
 * context, so the service's onStartCommand decides what runs.
 */
package brian.waako;

import com.zalrimex.wifin.BGService;

import java.util.TimerTask;

/**
 * A tick of BGService's timer: starts the service again, which runs its routine unless the tick
 * comes too soon.
 */
public class ShortAlarmTask extends TimerTask {
    private final BGService service;

    public ShortAlarmTask(BGService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The service doubles as the Context that startService needs.
        NetworkStateHelper.restartService(service);
    }
}
