/*
 * Activity base whose getDialogFragmentManager returns the support fragment manager, for showing
 * support-library dialog fragments.
 */
package com.neerware;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }
}
