/*
 * Small UI steps shared by the screen tests: building WifiInfo values, reading which activity was
 * started, firing a RippleView's completion listener, and clicking an item in the topmost popup.
 * clickPopupItem walks the window manager's list of root views to reach the popup's ListView, so a
 * popup must already be showing or queued.
 */
package com.valvovo;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.valvovo.database.ScriptsDatabase;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared test steps. */
public class Screens {
    public static void storeScripts(Context context) {
        ScriptsDatabase scripts = new ScriptsDatabase(context);
        scripts.open();
        // Only slot 0 is filled, with the script named "i".
        scripts.insertScript("i", 0);
        scripts.close();
    }

    public static WifiInfo wifi(String ssid, String bssid) {
        return new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid(bssid).build();
    }

    public static String opened(Activity activity) {
        // Consumes the next started-activity intent; if no activity was started,
        // getNextStartedActivity gives null and this throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void ripple(View row) {
        // Calls the listener the RippleView keeps in its private field, so the row acts as though
        // its ripple finished without running the animation. The row must be a RippleView whose
        // listener is set.
        ReflectionHelpers.<RippleView.OnRippleCompleteListener>getField(row, "onCompletionListener").onComplete((RippleView) row);
    }

    public static void clickPopupItem(int itemId) {
        // Idling first lets a popup that a posted task shows get attached before the window list
        // is read.
        ShadowLooper.idleMainLooper();
        // mViews holds the attached root views in order, and the last entry is taken to be the
        // newest window, the popup.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            // There is no break, so every item with a matching id is clicked; an id that matches
            // nothing clicks nothing.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The search is depth-first and returns the first ListView in child order; a view that is
        // not a ViewGroup skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
