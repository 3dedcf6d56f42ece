// Stand-in for Google sign-in's shrunk name for the last signed-in account lookup: a(context) is
// GoogleSignIn.getLastSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class a_2 {
    public static GoogleSignInAccount a(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }
}
