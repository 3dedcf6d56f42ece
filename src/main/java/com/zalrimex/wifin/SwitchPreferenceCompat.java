/*
 * Checkbox preference that keeps CheckBoxPreference's stored boolean and click handling but draws
 * its widget from a switch layout resource. Every constructor calls the same setup after the
 * superclass constructor.
 */
package com.zalrimex.wifin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.agm.automaticwifiweblogin.R;

public class SwitchPreferenceCompat extends CheckBoxPreference {
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initWidgetLayout();

    }

    /**
     * The four-argument superclass constructor exists only from API 21, which the target
     * annotation reflects.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWidgetLayout();
    }

    public SwitchPreferenceCompat(Context context) {
        super(context);

        initWidgetLayout();
    }

    /**
     * Replaces only the widget area of the preference row; the title and summary keep the default
     * layout.
     */
    private void initWidgetLayout() { setWidgetLayoutResource(R.layout.preference_switch_layout); }
}
