/*
 * Inherits ShortAlarmTask's run unchanged, so each tick restarts BGService; only the type differs.
 */
package brian.waako;

import com.zalrimex.wifin.BGService;

/**
 * A tick of BGService's medium timer.
 */
public class MediumAlarmTask extends ShortAlarmTask {
    public MediumAlarmTask(BGService service) {
        super(service);
    }
}
