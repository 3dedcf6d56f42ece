/*
 * Signs the user in with a Google account and moves on to MainActivity once an account is known.
 * onStart first checks for an account already signed in. If one exists, the screen closes straight
 * away; otherwise an error toast appears and the sign-in button stays visible. A click hides the
 * button, shows the progress bar and launches the sign-in intent with request code 9001.
 * onActivityResult then restores the views and passes the outcome through handleSignInResult to
 * handleAccount.
 */
package com.valvovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import es.dmoral.toasty.Toasty;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class GoogleSignInActivity extends AppCompatActivity implements View.OnClickListener {

    MaterialProgressBar progressBar;

    SignInButton signInButton;
    private GoogleSignInClient signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout is shown without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_google_sign_in);

        //init progress bar
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // Set up the sign-in button.
        signInButton = findViewById(R.id.sign_in_button);
        // Replaces the button's label through its inner TextView.
        setSignInButtonText(getString(R.string.sign_in_wi_google));
        signInButton.setOnClickListener(GoogleSignInActivity.this);
        // Build GoogleSignInOptions on top of the default options.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // requestEmail in these options asks for the account's email along with the default
        // sign-in data.
        signInClient = GoogleSignIn.getClient(GoogleSignInActivity.this, gso);
        signInButton.setSize(0);
        signInButton.setColorScheme(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so with no saved account the error toast appears before the user
        // has pressed anything.
        handleAccount(GoogleSignIn.getLastSignedInAccount(this));
    }

    protected void setSignInButtonText(String buttonText) {
        // Only the first TextView child is changed, since the loop returns right after it; if the
        // button has no TextView child, the label stays as it was.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 ties this result to the intent started in signIn; results with any other request
        // code are ignored here.
        if (requestCode == 9001) {
            progressBar.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in does not succeed, and the catch passes
            // null so the button returns with an error toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            handleAccount(account);
        } catch (ApiException e) {
            //authentication not successfull
            handleAccount(null);
        }
    }

    private void signIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);
    }

    private void handleAccount(GoogleSignInAccount account) {
        // A non-null account opens MainActivity and finishes this screen, so back does not return
        // to sign-in.
        if (account != null) {
            //got account
            //show welcome user and proceed
            Toasty.success(getBaseContext(), getString(R.string.welcome), Toast.LENGTH_LONG).show();
            startActivity(new Intent(getBaseContext(),MainActivity.class));
            finish();
        } else {
            //no acc, ask user to try again
            Toasty.error(getBaseContext(), getString(R.string.no_account), Toast.LENGTH_LONG).show();
            //show signin button
            signInButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.sign_in_button:
                progressBar.setVisibility(View.VISIBLE);
                signInButton.setVisibility(View.GONE);
                signIn();
                break;
        }
    }
}
