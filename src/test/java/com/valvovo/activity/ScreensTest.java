/*
 * Tests the settings, intro and subscription screens. The settings enable switch stores its value
 * and sends kill or start intents to SignInService. The intro asks for location on the fourth
 * slide. The subscription screen binds SignInService, which is answered here by a Messenger that
 * records each message's what value, and BillingClient's test purchases decide whether the plan
 * picker shows or main opens. unpaid clears the purchases after every test so they never carry
 * over to the next one.
 */
package com.valvovo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.RadioButton;

import com.agm.automaticwifiweblogin.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g;
import com.github.paolorotolo.appintro.R.id;
import com.valvovo.service.SignInService;
import com.valvovo.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.valvovo.Screens.opened;
import static com.valvovo.Screens.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<Integer> serviceHeard = new ArrayList<>();
    /**
     * Kept so the test can pause and resume the activity.
     */
    private ActivityController<SubscriptionVerificationActivity> subscription;

    @Test
    public void settingsEnableSwitchStoresTheValueAndDrivesTheService() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openSettings(host);
        // The activity is built from the intent openSettings started, so it gets that intent's
        // extras and action.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertNotNull(settings.findViewById(R.id.toolbar));
        PreferenceFragment general = (SettingsActivity.GeneralPreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        TwoStatePreference enable = (TwoStatePreference) general.findPreference("key_enable_app");
        // Clears any starts made during setup, so only the switch's own starts are read.
        shadowApp.clearStartedServices();

        enable.setChecked(false);
        assertFalse(AppUtils.isAppEnabled(app));
        // Unchecking stores the disabled value and sends ACTION_KILL_SERVICE to SignInService;
        // checking again sends a start with ACTION_START_IN_FOREGROUND set to true.
        Intent kill = shadowApp.getNextStartedService();
        assertEquals("ACTION_KILL_SERVICE", kill.getAction());
        assertEquals(SignInService.class.getName(), kill.getComponent().getClassName());
        enable.setChecked(true);
        assertTrue(AppUtils.isAppEnabled(app));
        assertTrue(shadowApp.getNextStartedService().getBooleanExtra("ACTION_START_IN_FOREGROUND", false));
        shadowApp.clearStartedServices();
        // the other key is only logged
        ((TwoStatePreference) general.findPreference("key_google_restricted_country")).setChecked(true);
        // No service intent is sent, and the enable value stays true.
        assertNull(shadowApp.getNextStartedService());
        assertTrue(AppUtils.isAppEnabled(app));
    }

    @Test
    public void introAsksForLocationOnTheFourthSlideAndDoneOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(5, intro.getSlides().size());
        View next = intro.findViewById(id.next);
        // Three clicks reach slide index 3 without a permission request; the fourth click asks for
        // coarse location and stays on that slide.
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(3, intro.getPager().getCurrentItem());
        assertNull(shadowOf(intro).getLastRequestedPermission());
        next.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // The result code 0 is PackageManager.PERMISSION_GRANTED. After an idle, the pager moves
        // on to slide 4.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idleMainLooper();
        assertEquals(4, intro.getPager().getCurrentItem());
        intro.findViewById(id.done).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(intro));
    }

    private SubscriptionVerificationActivity subscription() {
        // Messages the activity sends to the bound service arrive on the main looper and are
        // appended to serviceHeard.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                serviceHeard.add(message.what);
            }
        });
        // Must be registered before the activity is built, because setup already binds the
        // service.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, SignInService.class), service.getBinder());
        subscription = Robolectric.buildActivity(SubscriptionVerificationActivity.class).setup();
        // Idling delivers the connection and the first messages before any assertions run.
        idleMainLooper();
        return subscription.get();
    }

    private static void activate(Activity activity, int plan) {
        // Plan 0 means clicking activate without choosing a plan.
        if (plan != 0) ((RadioButton) activity.findViewById(plan)).setChecked(true);
        activity.findViewById(R.id.btn_activate).performClick();
        idleMainLooper();
    }

    @After
    public void unpaid() {
        BillingClient.setTestPurchases(Collections.<g>emptyList());
    }

    @Test
    public void noPlanShowsThePickerAndAChosenPlanGoesThroughThePurchaseFlow() {
        SubscriptionVerificationActivity activity = subscription();
        assertTrue(shown(activity.findViewById(R.id.subscribe)));
        // After setup the service has heard 1 and then 3.
        assertEquals(Arrays.asList(1, 3), serviceHeard);
        activate(activity, 0);
        assertEquals("Please select a plan first", ShadowToast.getTextOfLatestToast());
        // billing answered before the service connected: 13 comes with the query on resuming
        subscription.pause().resume();
        // The 13 arrives only after this idle.
        idleMainLooper();
        assertEquals(Arrays.asList(1, 3, 13), serviceHeard);
        activate(activity, R.id.radio_monthly);
        // Monthly with no purchase leaves the activity open.
        assertFalse(activity.isFinishing());
        // The purchase list is set before yearly is chosen, so this flow ends by finishing the
        // activity and opening main.
        BillingClient.setTestPurchases(Collections.singletonList(new g("yearly")));
        activate(activity, R.id.radio_year);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void anActivePlanGoesStraightToMain() {
        // Purchases are set before the activity is built, so setup already finds a plan and goes
        // straight to main.
        BillingClient.setTestPurchases(Collections.singletonList(new g("monthly")));
        SubscriptionVerificationActivity activity = subscription();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(activity));
    }
}
