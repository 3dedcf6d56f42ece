// Stand-in for Google sign-in's GoogleSignInClient: the sign-in intent names a sign-in screen that
// is not on the device; its answer is what GoogleSignIn.resultIntent builds.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * There is no signOut or revokeAccess here, though the library's client has both.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putExtra("requestEmail", options.requestEmail);
    }
}
