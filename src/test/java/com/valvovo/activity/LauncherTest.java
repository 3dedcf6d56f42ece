/*
 * Tests GoogleSignInActivity as the launcher. With no account it shows the sign-in button and a
 * toast. A click starts the sign-in intent for a result and swaps the button for the progress
 * view. An OK result opens MainActivity, and later launches skip straight there, while a cancelled
 * result brings the button back.
 */
package com.valvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.agm.automaticwifiweblogin.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.valvovo.Screens.opened;
import static com.valvovo.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsTheSignInButtonWithNoAccount() {
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertFalse(activity.isFinishing());
        // The no_account toast is shown while the activity is being set up.
        assertEquals(activity.getString(R.string.no_account), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the state right after the click and returns the pending request, so the caller can
     * answer that same intent.
     */
    private static ShadowActivity.IntentForResult signIn(GoogleSignInActivity activity) {
        activity.findViewById(R.id.sign_in_button).performClick();
        assertFalse(shown(activity.findViewById(R.id.sign_in_button)));
        assertTrue(shown(activity.findViewById(R.id.progress)));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        return request;
    }

    @Test
    public void signingInOpensMainAndAStoredAccountGoesStraightOn() {
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        // receiveResult delivers the result for the request's intent, as the sign-in screen would
        // on returning.
        shadowOf(activity).receiveResult(signIn(activity).intent, Activity.RESULT_OK, GoogleSignIn.resultIntent("me@mail.example"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertEquals(activity.getString(R.string.welcome), ShadowToast.getTextOfLatestToast());

        // This second activity in the same test finishes at once and opens main, because the
        // account from the first sign-in is still found.
        GoogleSignInActivity again = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(again));
    }

    @Test
    public void aFailedSignInShowsTheButtonAgain() {
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        // A cancelled result with an empty intent must leave the activity running and the button
        // usable.
        shadowOf(activity).receiveResult(signIn(activity).intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(shown(activity.findViewById(R.id.sign_in_button)));
        assertFalse(shown(activity.findViewById(R.id.progress)));
        assertFalse(activity.isFinishing());
    }
}
