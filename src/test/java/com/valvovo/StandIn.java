/*
 * JUnit rule that starts StandInServer before each test and points the backup and restore URL
 * settings at it. After the test it destroys any MainActivity built through main, then stops the
 * server. The static helpers idle the main looper until a condition holds or a given dialog shows,
 * because server answers reach the app through that looper.
 */
package com.valvovo;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.valvovo.activity.MainActivity;
import com.valvovo.database.ScriptsDatabase;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in server (stubs/com/valvovo/standin) around a test, the backup URLs pointed at it. */
public class StandIn extends ExternalResource {
    /**
     * Set only by main(); after() destroys it before stopping the server, so the activity's
     * polling ends first.
     */
    private ActivityController<MainActivity> main;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    protected void before() throws Exception {
        StandInServer.start();
        // Both URLs are built on StandInServer.BACKEND and saved after the server has started.
        AppUtils.saveSetting(app(), "SETTING_KEY_BACKUP_URL", StandInServer.BACKEND + "backup-networks.php");
        AppUtils.saveSetting(app(), "SETTING_KEY_RESTORE_URL", StandInServer.BACKEND + "restore-networks.php");
    }

    @Override
    protected void after() {
        // Ends the home tab's polling thread.
        if (main != null) main.destroy();
        StandInServer.stop();
    }

    /** Idles the main looper (where Volley answers) until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of a 20 ms sleep followed by an idle, which is roughly 10 s of real
        // time before the assert fails. idle() runs only tasks that are due now and does not
        // advance the clock, so delayed posts never run here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a showing dialog with the given content. */
    public static MaterialDialog awaitDialog(int content) throws InterruptedException {
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog must be a showing MaterialDialog whose content text equals the
            // resource exactly; an older dialog that is still the latest keeps the loop going.
            return dialog instanceof MaterialDialog && dialog.isShowing()
                    && ((MaterialDialog) dialog).getContentView().getText().toString().equals(app().getString(content));
        });
        // Reads the latest dialog again; this is the matched one unless another dialog appeared in
        // between.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void signIn(String email) {
        // The returned values are discarded; the calls are made only for what GoogleSignIn does
        // with a result intent carrying this email.
        GoogleSignIn.getLastSignedInAccount(app());
        GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.resultIntent(email));
    }

    /** MainActivity, its scripts stored, on the given tab. */
    public MainActivity main(int tab) {
        ScriptsDatabase scripts = new ScriptsDatabase(app());
        scripts.open();
        // A script with an empty name goes into slot 0 before the activity is set up.
        scripts.insertScript("", 0);
        scripts.close();
        // setup() takes the activity through create, start and resume; keeping the controller lets
        // after() destroy it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(tab);
        // Idling runs the page change and anything it posts before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
