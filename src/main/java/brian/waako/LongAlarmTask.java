/*
 * Inherits ShortAlarmTask's run unchanged, so each tick restarts BGService; only the type differs.
 */
package brian.waako;

import com.zalrimex.wifin.BGService;

/**
 * A tick of BGService's long timer.
 */
public class LongAlarmTask extends ShortAlarmTask {
    public LongAlarmTask(BGService service) {
        super(service);
    }
}
