/*
 * Checks the intents AppUtils starts for rating, sharing and opening the website, read back from
 * the shadow of a set-up Activity.
 */
package com.valvovo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @Test
    public void rateAppOpensTheStoreElseItsWebListing() {
        // Without activity checks, the store intent is recorded as started even though nothing
        // handles it.
        AppUtils.rateApp(activity);
        assertEquals(Uri.parse("market://details?id=com.agm.automaticwifiweblogin"), shadow.getNextStartedActivity().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.agm.automaticwifiweblogin"));
        // Once the web listing resolves and checkActivities(true) makes Robolectric throw for
        // intents nothing can handle, the store intent fails and rateApp falls back to the web
        // listing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppUtils.rateApp(activity);
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void shareAppOffersTheStoreLinkAndOpenWebsiteTheSite() {
        AppUtils.shareApp(activity);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser's EXTRA_INTENT, and its text ends with the
        // store link with hl=en.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.agm.automaticwifiweblogin&hl=en"));
        AppUtils.openWebsite(activity);
        assertEquals(Uri.parse("https://www.vendor.example/app/"), shadow.getNextStartedActivity().getData());
        // outside an activity the chooser can't start: nothing opens
        AppUtils.shareApp(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
