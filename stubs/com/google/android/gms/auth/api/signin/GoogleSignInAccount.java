// Stand-in for Google sign-in's GoogleSignInAccount: c() is the account's email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String c() {
        return email;
    }
}
