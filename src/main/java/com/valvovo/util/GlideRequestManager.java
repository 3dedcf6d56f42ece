/*
 * Extends k so that its one-letter builder factories return GlideRequestBuilder: the overrides
 * forward to named methods, which call super and cast. asType builds a GlideRequestBuilder
 * straight from the inherited fields a and b. The protected a(e) copies any options that are not
 * GlideRequestOptions into a new GlideRequestOptions before passing them to super. Options set
 * through it therefore always reach super as this app's type.
 */
package com.valvovo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;

public class GlideRequestManager extends com.bumptech.glide.k
{
    @Override
    public com.bumptech.glide.j a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public com.bumptech.glide.j f() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.j g() {
        return asDrawable();
    }

    public GlideRequestManager(
            e_2 glide, com.bumptech.glide.c.h lifecycle,
            m treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Creates a request builder of this app's builder type for the given resource class.
     *
     * @see com.bumptech.glide.k#a(Class)
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass)
    {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap(){
        // The cast holds only when super.f() returns a GlideRequestBuilder; otherwise it throws
        // ClassCastException.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<Drawable> asDrawable(){
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    public GlideRequestBuilder<Drawable> loadUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void a(com.bumptech.glide.f.e requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyRequestOptions(requestOptions));
        }
    }


}
