package com.valvovo.activity;

import android.content.Intent;

import com.valvovo.StandIn;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.WifiDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingUpTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void storesTheFiveScriptsAndOpensMain() throws Exception {
        SettingUpActivity activity = Robolectric.buildActivity(SettingUpActivity.class).setup().get();
        StandIn.idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandInServer.SCRIPTS.get("rf"), WifiDbUtil.getNameById(RuntimeEnvironment.getApplication(), 4));
    }
}
