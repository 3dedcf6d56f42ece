/*
 * CardView that draws a single bold, white, upper-case label centred on the primary colour. It is
 * sized in dp so it looks the same at every screen density.
 */
package com.valvovo.clonedLibrary.floatingTextButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;

/**
 * A floating rounded button showing a title. In XML the title is android:text.
 */
public class FloatingTextButton extends CardView {

    private final TextView titleView;

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp: on a 2.0-density screen, the 24 dp padding and corner radius become 48
        // px, and the 6 dp elevation becomes 12 px.
        float density = getResources().getDisplayMetrics().density;
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setAllCaps(true);
        titleView.setGravity(Gravity.CENTER);
        // The padding, not the card, sets the size: the card wraps the text plus 24 dp on each
        // side and 12 dp above and below.
        titleView.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setRadius(24 * density);
        setCardElevation(6 * density);
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setClickable(true);

        // A one-entry array puts android:text at index 0. When the attribute is absent, getString
        // returns null and the title stays empty; the array is recycled right after and must not
        // be read again.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        setTitle(attributes.getString(0));
        attributes.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
