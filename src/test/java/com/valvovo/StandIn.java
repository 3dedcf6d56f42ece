package com.valvovo;

import android.os.Looper;

import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in server (stubs/com/valvovo/standin) around a test, the backup URLs pointed at it. */
public class StandIn extends ExternalResource {
    @Override
    protected void before() throws Exception {
        StandInServer.start();
        AppUtils.saveSetting(RuntimeEnvironment.getApplication(), "SETTING_KEY_BACKUP_URL", StandInServer.BACKEND + "backup-networks.php");
        AppUtils.saveSetting(RuntimeEnvironment.getApplication(), "SETTING_KEY_RESTORE_URL", StandInServer.BACKEND + "restore-networks.php");
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }

    /** Idles the main looper (where Volley answers) until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
