package com.valvovo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.valvovo.wifi.AboutFragment;
import com.valvovo.wifi.HistoryFragment;
import com.valvovo.wifi.HomeFragment;
import com.valvovo.wifi.NetworksFragment;

/**
 * Feeds the main ViewPager with five pages: home, networks, history, and About in the rest. Only
 * the networks fragment at position 1 is remembered as the pager creates it, so others can reach
 * it through getRegisteredFragment. The entry is dropped again when the pager destroys that page.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is home, 1 networks, 2 history, and 3 or higher About, so with a count of 5
        // positions 3 and 4 both show About.
        if (position == 0) {
            return HomeFragment.newInstance("", "");
        } else if (position == 1) {
            return NetworksFragment.newInstance(1);

        } else if (position == 2) {
            return HistoryFragment.newInstance(1);
        } else if (position == 3) {
            return AboutFragment.newInstance("", "");
        } else {
            return AboutFragment.newInstance("", "");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem may return an existing fragment from the FragmentManager rather
        // than calling getItem, so the reference is taken here and not in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 1) {
            fragments.put(position, fragment);
        } else {
            fragments.put(position, null);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position == 1) {
            fragments.remove(position);
        } else {
            fragments.remove(position);
        }

        super.destroyItem(container, position, object);

    }

    /**
     * Returns the live networks fragment for position 1, or null if that page is not instantiated
     * right now. Any other position gets null, and a non-fatal exception is logged to Crashlytics.
     */
    public Fragment getRegisteredFragment(int position) {
        if (position == 1) {
            return fragments.get(position);
        } else {
            Crashlytics.logException(new RuntimeException("We intenstionally did not register this fragment. Register it first if you want to keep refrenece to it"));
            return null;
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
