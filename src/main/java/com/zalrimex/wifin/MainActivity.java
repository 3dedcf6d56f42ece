/*
 * Main screen with a toolbar and navigation drawer. Drawer items swap one of four fragments into a
 * shared container, send a feedback email or show a share dialog, while the options menu opens
 * SettingsActivity straight at its general preferences fragment. At creation it shows the status
 * fragment when stored configurations exist and the help fragment otherwise, initializes the
 * network helper and wires the floating visit button. Each resume refreshes preferences and asks
 * the helper to restart the background service. As the fragments' callback target, it deletes a
 * configuration from the store and from the configurations fragment's static list and adapter.
 */
package com.zalrimex.wifin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valvovo.wifi.AboutFragment;
import brian.waako.AppPrefs;
import brian.waako.BaseActivity;
import brian.waako.ConfigItem;
import brian.waako.ConfigStore;
import brian.waako.ConfigurationsFragment;
import android.support.v7.app.ActionBarDrawerToggle;
import brian.waako.FeedbackMailer;
import brian.waako.HelpFragment;
import brian.waako.NetworkStateHelper;
import brian.waako.ShareDialog;
import brian.waako.StatusFragment;
import brian.waako.VisitClickListener;

import com.agm.automaticwifiweblogin.R;
import com.github.clans.fab.FloatingActionButton;
import com.valvovo.activity.SettingsActivity;

import java.util.Timer;

public class MainActivity extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        AboutFragment.AboutListener,
        ConfigurationsFragment.OnFragmentInteractionListener,
        HelpFragment.OnFragmentInteractionListener,
        StatusFragment.OnFragmentInteractionListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    FloatingActionButton visitButton;
    Timer timerLong;
    private final String visitUrl = "https://market.android.com/txtTitle?id=com.agm.automaticwifiweblogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Log.d(TAG, "Title: " + toolbar.getHeight());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle must be registered as the drawer listener and synced so the toolbar icon
        // matches whether the drawer is open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // showInitialFragment picks the first screen from the config store, and this happens
        // before the network helper is initialized.
        showInitialFragment();

        NetworkStateHelper.initialize(getBaseContext());

        Log.d(TAG, "Expiration date: "+AppPrefs.getExpirationDate());
        // Only whether the password is null is logged, never its value.
        Log.d(TAG, "emailPassword: "+ (AppPrefs.getEmailPassword() == null ? "null" : "<hidden>"));

        // Setup visit fab button
        setupVisitButton();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppPrefs.refresh(this);
        // Runs on every resume, not only the first, so each return to this screen restarts the
        // service through the helper.
        NetworkStateHelper.restartService(getBaseContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any failure to cancel, including a null timer, is logged instead of thrown, so
        // destruction completes.
        try { timerLong.cancel(); } catch (Exception e) {
            Log.e(TAG, "cannot cancel timerLong: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnValue = true;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
            // GeneralPreferenceFragment is one of the two names SettingsActivity.isValidFragment
            // accepts, and EXTRA_NO_HEADERS hides the header list so only that fragment shows.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName() );
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
            startActivity(intent);
        } else { returnValue = super.onOptionsItemSelected(item); }
        return returnValue;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            showAboutFragment();
        } else if (id == R.id.nav_configs) {
            showConfigurationsFragment();
        } else if (id == R.id.nav_status) {
            showStatusFragment();
        } else if (id == R.id.nav_help) {
            showHelpFragment();
        } else if (id == R.id.nav_feedback) {
            // get the address that receives the feedback
            String feedbackAddress = NetworkStateHelper.getFeedbackAddress(getBaseContext());
            // sendEmail takes an array of recipients, which here holds the single configured
            // address.
            String[] receiverAddress = {feedbackAddress};
            String subject = getString(R.string.feedback_or_feature_request);

            FeedbackMailer.sendEmail(getBaseContext(), receiverAddress, subject);
        } else if (id == R.id.nav_share_menu) {
            ShareDialog diag = new ShareDialog();
            // Any exception from showing the dialog is logged, so the drawer below still closes.
            try {
                diag.show(getSupportFragmentManager(), "Share Fragment");
            } catch (Exception e) { e.printStackTrace();
                Log.e(TAG, "cannot show dialog: " + e.getMessage());
            }
        }

        // Every branch, even an unknown item, closes the drawer and returns true, which marks the
        // item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    // Show different fragments
    private void showHelpFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new fragment is built on each call but committed only when no fragment with this tag
        // is visible.
        Fragment helpFragment = new HelpFragment();

        // Fragments are tagged with their class's simple name, so this lookup finds the instance
        // an earlier call added, and choosing the screen already shown does nothing.
        if(isFragmentVisible(fragmentManager.findFragmentByTag(HelpFragment.class.getSimpleName()))) {
            Log.d(TAG, "HelpFragment is already visible, not reforming another...");
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            // replace removes the fragment currently in the container, so the previous screen goes
            // away.
            fragmentTransaction.replace(R.id.fragment_container, helpFragment, HelpFragment.class.getSimpleName());
            fragmentTransaction.commit();
            Log.d(TAG, "loaded 'HelpFragment' fragment");
        }
    }

    private void showStatusFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment statusFragment = new StatusFragment();

        // The same tag-and-visibility check as in showHelpFragment guards each of these show
        // methods.
        if(isFragmentVisible(fragmentManager.findFragmentByTag(StatusFragment.class.getSimpleName()))) {
            Log.d(TAG, "StatusFragment is already visible, not reforming another...");
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.fragment_container, statusFragment, StatusFragment.class.getSimpleName());
            fragmentTransaction.commit();
            Log.d(TAG, "loaded 'StatusFragment' fragment");
        }
    }

    private void showConfigurationsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment configurationsFragment = new ConfigurationsFragment();

        if(isFragmentVisible(fragmentManager.findFragmentByTag(ConfigurationsFragment.class.getSimpleName()))) {
            Log.d(TAG, "ConfigurationsFragment is already visible, not reforming another...");
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.fragment_container, configurationsFragment, ConfigurationsFragment.class.getSimpleName());
            fragmentTransaction.commit();
            Log.d(TAG, "loaded 'ConfigurationsFragment' fragment");
        }
    }

    private void showAboutFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment aboutFragment = new AboutFragment();

        if(isFragmentVisible(fragmentManager.findFragmentByTag(AboutFragment.class.getSimpleName()))) {
            Log.d(TAG, "AboutFragment is already visible, not reforming another...");
        } else {
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
            fragmentTransaction.replace(R.id.fragment_container, aboutFragment, AboutFragment.class.getSimpleName());
            fragmentTransaction.commit();
            Log.d(TAG, "loaded 'ConfigurationsFragment' fragment");
        }
    }

    /** Shows an initial fragment depending on whether we have configurations or not */
    private void showInitialFragment() {
        // Check if configs exist
        if(ConfigStore.hasConfigs(getBaseContext())) showStatusFragment();
        else showHelpFragment();
    }

    /**
     * A null result from findFragmentByTag counts as not visible.
     */
    private boolean isFragmentVisible(Fragment fragment){ return (fragment != null && fragment.isVisible()); }

    // ConfigurationsFragment callback on config delete
    @Override
    public void onConfigDeleted(ConfigItem configItem) {
        // Delete config here
        ConfigStore store = new ConfigStore(getBaseContext());
        // The store is opened, the row with the item's id deleted, then closed. Afterwards the
        // item is removed from the fragment's static list and the static adapter redrawn, so both
        // must already exist.
        store.open();
        store.delete(configItem.getId());
        store.close();

        // Remove from list
        ConfigurationsFragment.configItems.remove(configItem);

        // Notify the list adapter
        ConfigurationsFragment.adapter.notifyDataSetChanged();
    }

    // FAB visit website
    private void setupVisitButton() {
        visitButton = findViewById(R.id.menu_item_visit);
        // Clicks go to a VisitClickListener that is given this activity.
        visitButton.setOnClickListener(new VisitClickListener(this));
    }

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW. With no such app
     * startActivity throws, and the error is only logged.
     */
    public void fabVisitSite(View v) {
        Intent visitIntent = new Intent(Intent.ACTION_VIEW);
        visitIntent.setData(Uri.parse("http://www.vendor-site.example"));
        try {
            startActivity(visitIntent); // Cannot work if there is no default
        } catch (Exception e) {
            Log.e(TAG, "Cannot start web activity, is a browser installed on this device?: "+e.toString());
            e.printStackTrace();
        }
    }
}
