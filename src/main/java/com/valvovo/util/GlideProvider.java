/*
 * Casts the result of e_2.b(context) to GlideRequestManager; any other result type throws
 * ClassCastException.
 */
package com.valvovo.util;

import android.content.Context;

import com.bumptech.glide.e_2;

/**
 * Static access to this app's Glide request manager.
 */
public final class GlideProvider {

    public static GlideRequestManager getGlideManager(Context context) {
        return (GlideRequestManager) e_2.b(context);
    }
}
