// Stand-in for Google Play services' SignInButton: a FrameLayout around one Button whose clicks
// are the SignInButton's own. setSize: 1 wide, else standard; setColorScheme: 0 dark, 1 light.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    private final Button button;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setText("Sign in");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setColorScheme(0);
    }

    public void setSize(int size) {
        // The library's icon-only size, 2, is laid out as standard here, and wide means at least
        // half the screen width.
        button.setMinWidth(size == 1 ? getResources().getDisplayMetrics().widthPixels / 2 : 0);
    }

    public void setColorScheme(int colorScheme) {
        // The library's auto scheme, 2, is drawn as dark here.
        button.setBackgroundColor(colorScheme == 1 ? Color.WHITE : Color.rgb(66, 133, 244));
        button.setTextColor(colorScheme == 1 ? Color.DKGRAY : Color.WHITE);
    }
}
