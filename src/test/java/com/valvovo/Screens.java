package com.valvovo;

import android.content.Context;
import android.net.wifi.WifiInfo;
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

/**
 * Shared test steps: the stored scripts MainActivity needs, a row's finished ripple, a tap on an
 * item of the popup menu shown last.
 */
public class Screens {
    public static void storeScripts(Context context) {
        ScriptsDatabase scripts = new ScriptsDatabase(context);
        scripts.open();
        scripts.insertScript("i", 0);
        scripts.close();
    }

    public static WifiInfo wifi(String ssid, String bssid) {
        return new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid(bssid).build();
    }

    public static void ripple(View row) {
        ReflectionHelpers.<RippleView.OnRippleCompleteListener>getField(row, "onCompletionListener").onComplete((RippleView) row);
    }

    public static void clickPopupItem(int itemId) {
        ShadowLooper.idleMainLooper();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(roots.get(roots.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (((android.view.MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
