/*
 * Checks first-run setup in SettingUpActivity: a good answer from StandInServer stores five
 * scripts by slot and starts IntroActivity, a bad answer or no connection brings a dialog that
 * closes or retries, and a rotation mid-fetch still starts the intro once. Each test waits through
 * StandIn helpers for the activity to be finishing or for a dialog to show before it asserts.
 */
package com.valvovo.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.StandIn;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.WifiDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingUpTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void storesTheFiveScriptsAndOpensTheIntro() throws Exception {
        SettingUpActivity activity = Robolectric.buildActivity(SettingUpActivity.class).setup().get();
        // Finishing marks the end of setup, so the started intent and the stored scripts are read
        // only after it.
        StandIn.idleUntil(activity::isFinishing);
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The slot is the array index, so "i" must be stored at slot 0 and "rf" at slot 4.
        String[] names = {"i", "c", "v", "lf", "rf"};
        for (int slot = 0; slot < names.length; slot++) {
            assertEquals(StandInServer.SCRIPTS.get(names[slot]), WifiDbUtil.getScript(StandIn.app(), slot));
        }
    }

    @Test
    public void failuresOfferRetryOrClose() throws Exception {
        // Status "1" counts as a failure, and the error dialog's negative button closes the
        // activity.
        StandInServer.nextAnswer = "{\"status\":\"1\"}";
        SettingUpActivity activity = Robolectric.buildActivity(SettingUpActivity.class).setup().get();
        StandIn.awaitDialog(R.string.unxpect_error).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());

        // An answer that is not JSON gives the same error dialog.
        StandInServer.nextAnswer = "not json";
        Robolectric.buildActivity(SettingUpActivity.class).setup();
        StandIn.awaitDialog(R.string.unxpect_error).dismiss();

        // No connection shows no_conn; the server is started again before the positive click, so
        // the retry succeeds.
        StandInServer.stop();
        activity = Robolectric.buildActivity(SettingUpActivity.class).setup().get();
        MaterialDialog dialog = StandIn.awaitDialog(R.string.no_conn);
        StandInServer.start();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil(activity::isFinishing);
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenRotatedWhileFetchingOpensTheIntroOnce() throws Exception {
        ActivityController<SettingUpActivity> controller = Robolectric.buildActivity(SettingUpActivity.class).setup();
        SettingUpActivity first = controller.get();
        // recreate() acts as a rotation while the first instance's fetch may still be under way.
        controller.recreate();
        StandIn.idleUntil(controller.get()::isFinishing);
        // the first screen's answer would come about as soon
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // One IntroActivity start in total: the first read finds it and the second finds nothing.
        assertEquals(IntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
