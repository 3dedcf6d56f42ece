/*
 * Builds vector drawables from resource ids and can return one tinted with a color resource. When
 * the vector cannot be built, a fixed mipmap icon is used instead.
 */
package com.valvovo.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

import com.agm.automaticwifiweblogin.R;

public class DrawableUtils {

    /**
     * VectorDrawableCompat.create returns null when the resource cannot be built as a vector, and
     * getTintedDrawable depends on that null to pick its fallback.
     */
    public static Drawable getVectorDrawable(Context context, int drawableId) {
        return VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
    }


    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = getVectorDrawable(context, drawableId);
        if (drawable == null) {
            // The fallback icon is mutated so that the tint below does not spread to other users
            // of the same cached drawable.
            drawable = context.getResources().getDrawable(R.mipmap.ic_add_circle_white_24dp).mutate();
        }
        // color is a color resource id, not an ARGB value; SRC_IN replaces the drawable's colors
        // with it and keeps the shape's alpha.
        drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
