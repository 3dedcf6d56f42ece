/*
 * Hosts the main tabs and listens for its fragments: permission requests, tab visibility, network
 * list refreshes and rating results arrive through its interface methods. onCreate first handles a
 * blacklist intent, then either hands over to setup or builds the pager, and finally schedules the
 * background job. Later intents arrive through onNewIntent.
 */
package com.valvovo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.agm.automaticwifiweblogin.R;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.valvovo.adapters.MainPagerAdapter;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;
import com.valvovo.wifi.AboutFragment;
import com.valvovo.wifi.HistoryFragment;
import com.valvovo.wifi.HomeFragment;
import com.valvovo.wifi.NetworksFragment;

/**
 * Main screen: the MainPagerAdapter pages under a toolbar and tabs. Until the scripts are stored it
 * hands over to SettingUpActivity, which comes back here through IntroActivity once it has them.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.GrantPermissionListener,
        HistoryFragment.HistoryListener, AboutFragment.AboutListener, NetworksFragment.NetworksListener,
        RatingDialogListener {

    /**
     * Null until onCreate builds the pager; handleIntent checks for this because it can run before
     * the pager exists.
     */
    MainPagerAdapter pagerAdapter;
    TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity still holds the intent it was started with, so it is handled once.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // The intent is handled before this check, so a blacklist request still takes effect when
        // setup takes over.
        if (!WifiDbUtil.hasScripts(this)) {
            startActivity(new Intent(getBaseContext(), SettingUpActivity.class));
            // finish and return keep this instance from inflating a layout it will never show.
            finish();
            return;
        }
        setContentView(R.layout.activity_main_pager);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager pager = findViewById(R.id.main_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Every page stays alive, so Home's polling never posts to a destroyed view.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(pager);
        // The titles come from a string array indexed like the adapter's pages, so the array needs
        // at least as many entries as there are tabs.
        String[] titles = getResources().getStringArray(R.array.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        AppUtils.scheduleJob(this, 900);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one the
        // activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The blacklist notification opens this screen with the network to blacklist.
     */
    private void handleIntent(Intent intent) {
        if ("ACTION_BLACKLIST_NETWORK".equals(intent.getAction())) {
            AppUtils.handleBlacklistedNetwork(this, intent);
            // When called from onCreate the pager is not built yet, so there is no list to
            // refresh; when called from onNewIntent, it is built.
            if (pagerAdapter != null) {
                onNetworksChanged();
            }
        }
    }

    @Override
    public void onGrantPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the pager takes over the tabs' space while they are
        // hidden.
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the networks page's lists. Only that page (1) is registered in the adapter, and only
     * while it exists.
     */
    @Override
    public void onNetworksChanged() {
        NetworksFragment networks = (NetworksFragment) pagerAdapter.getRegisteredFragment(1);
        if (networks != null && networks.getView() != null) {
            networks.refreshLists();
        }
    }

    /**
     * The About page's rating dialog: 4 or 5 stars rate in the store, fewer send feedback.
     */
    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        if (rate >= 4) {
            AppUtils.rateApp(this);
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    /**
     * Dismissing the rating dialog needs no action.
     */
    @Override
    public void onNegativeButtonClicked() {
    }

    @Override
    public void onNeutralButtonClicked() {
    }
}
