// Stand-in for Google sign-in's GoogleSignIn: the signed-in account is kept in the app's
// SharedPreferences (of the context last given to getClient or getLastSignedInAccount), so
// getLastSignedInAccount finds it again.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String PREFS = "google_sign_in";
    private static final String KEY_EMAIL = "email";
    /** Status code of a sign-in that was cancelled or returned no account. */
    public static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String email = prefs().getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /** The answer the sign-in screen gives for an account (tests put it as the activity result). */
    public static Intent resultIntent(String email) {
        return new Intent().putExtra(KEY_EMAIL, email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(KEY_EMAIL);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        // If neither getClient nor getLastSignedInAccount ran first, the account is returned but
        // not saved, so a later getLastSignedInAccount gives null; the library keeps the signed-in
        // account either way.
        if (appContext != null) {
            prefs().edit().putString(KEY_EMAIL, email).apply();
        }
        return new Task<>(new GoogleSignInAccount(email), null);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
