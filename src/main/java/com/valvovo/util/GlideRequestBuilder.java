/*
 * Extends j so that chained calls keep returning GlideRequestBuilder. Each overridden one-letter
 * method forwards to a named method, which calls the super version explicitly and casts the
 * result. The two setters read the options through a(), convert them to GlideRequestOptions when
 * they are some other type, and store the new options in the inherited field b.
 */
package com.valvovo.util;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.e_2;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable
{
    @Override
    public com.bumptech.glide.j a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.e options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return loadModel(model);
    }

    @Override
    public com.bumptech.glide.j b() {
        return cloneBuilder();
    }

    @Override
    public Object clone() {
        return cloneBuilder();
    }

    /**
     * Package-private, so only classes in this package, such as GlideRequestManager.asType, can
     * create builders.
     */
    GlideRequestBuilder(
            e_2 glide,
            com.bumptech.glide.k requestManager,
            Class<TranscodeType> transcodeClass,
            Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Sets a resource placeholder.
     *
     * @param resourceId resource id
     * @return this RequestBuilder object
     */
    public GlideRequestBuilder<TranscodeType> setPlaceholder(int resourceId){

        // The returned options are stored back in b; dropping the return value would lose the
        // placeholder whenever the call yields a new object.
        if(a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).setPlaceholderRes(resourceId);
        }else {
            b = new GlideRequestOptions().applyRequestOptions(b).setPlaceholderRes(resourceId);
        }
        return this;
    }

    /**
     * Applies {@link GlideRequestOptions#copyNoTransform()} to this request's options.
     *
     * @return this RequestBuilder object
     */
    public GlideRequestBuilder<TranscodeType> setNoTransition(){

        if(a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).copyNoTransform();
        }else {
            b = new GlideRequestOptions().applyRequestOptions(b).copyNoTransform();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.f.e options) {
        // Calling super here, not a(options), avoids looping back through the override. The cast
        // throws ClassCastException if super returns another type.
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
