/*
 * Shows the app's preference screen on the framework PreferenceActivity, but routes content views,
 * menus, titles and lifecycle calls through an AppCompatDelegate so that a support Toolbar can sit
 * above the preference list. On extra-large screens with API 11 or later it runs in multi-pane
 * mode with headers loaded from a resource. Otherwise it builds no headers, and the fragment to
 * show must come from the starting intent. From onCreate to onDestroy it listens to the default
 * SharedPreferences and turns changes to the enable switch into starting or stopping the sign-in
 * service.
 */
package com.valvovo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.AppUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    static String TAG = "..." + SettingsActivity.class.getSimpleName();

    /**
     * True only for the extra-large size class, because the masked size bits are compared with
     * SCREENLAYOUT_SIZE_XLARGE, so a large screen counts as not large here.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE; // 3=Large, 4=XLarge... 2=Normal (96-128dp), 1=smallscreen(height 320dp)
    }

    /**
     * Single pane below API 11, where PreferenceFragment and headers are not available, and on
     * every screen smaller than extra-large.
     */
    private static boolean isSinglePane(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return true;

        if (!isLargeScreen(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created lazily by getDelegate(). Every forwarded call below goes through that getter rather
     * than the field, so the delegate exists before its first use.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate so AppCompat can take part in
        // inflating the views the superclass creates, and the delegate's onCreate follows it.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        // register Preferences change listener
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Menus and content views go through the delegate instead of the framework window, so the
        // AppCompat decor and its styling apply to them.
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The delegate receives onPostResume, configuration changes, onStop and onDestroy after
        // the framework callback, which keeps its state in step with the activity.
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies each title change into the delegate so the AppCompat bar shows the same title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // preference store stops calling back into a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle the 'up' arrow press event in this activity.
        if (item.getItemId() == android.R.id.home) {
            // When the superclass leaves up unhandled, NavUtils.navigateUpFromSameTask is called.
            // Either way the press counts as handled.
            if(!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            } else return true;
        } else return super.onMenuItemSelected(featureId, item); // Any other toolbar item
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);

        checkPaneMode();

        // Add a toolbar above the preference list
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // root is the ancestor three levels above the framework list view, cast to LinearLayout.
        // The cast fails if the inherited layout nests the list differently.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top

        // The toolbar's navigation icon behaves like the system Back key and leaves this screen.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void checkPaneMode() {
        if(!isSinglePane(this)) {
        }
    }

    @Override
    public boolean onIsMultiPane() { // This is called first when the settings activity opens
        // Reduces to an extra-large screen on API 11 or later, because isSinglePane already
        // returns true for every smaller screen.
        return isLargeScreen(this) && !isSinglePane(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers load only in multi-pane mode. In single pane the list stays empty, so the
        // fragment must be named through EXTRA_SHOW_FRAGMENT, as MainActivity does together with
        // EXTRA_NO_HEADERS.
        if(!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Exactly two class names pass: the framework PreferenceFragment and
        // GeneralPreferenceFragment. Any other name, even a subclass of either, is refused, so a
        // new preference fragment must be added here before it can be shown.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setHasOptionsMenu makes toolbar item presses reach onOptionsItemSelected below.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                // Home starts a fresh SettingsActivity instead of finishing this one, and
                // returning true stops the event from going further.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        boolean value;
        // Toggling the enable switch stores the value the app reads, then starts or stops the
        // sign-in service. A missing value reads as enabled.
        if (key.equals("key_enable_app")) {
            value = prefs.getBoolean("key_enable_app", true);
            // The boolean is also copied as the string "true" or "false" into the app's own
            // setting store under a separate key, so that store matches the switch.
            AppUtils.saveSetting(getBaseContext(), "SETTING_KEY_IS_APP_ENABLED", String.valueOf(value));
            if(value) {
                Log.d(TAG, "app is now enabled");
                AppUtils.startSignInService(getBaseContext(), false);
            } else {
                Log.d(TAG, "app is now disabled");
                AppUtils.killSignInService(getBaseContext());
            }
        } else if (key.equals("key_google_restricted_country")) {
            // Defaults to false when unset, and in this method it only produces a log line.
            value = prefs.getBoolean("key_google_restricted_country", false);
            if(value) Log.d(TAG, "google is restricted in this country");
            else Log.d(TAG, "google is NOT restricted in this country");
        }
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // With a null callback the delegate reports nothing back through an AppCompatCallback.
            // It is created once and reused for the activity's lifetime.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
