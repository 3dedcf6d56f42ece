/*
 * Mirrors every overridden one-letter option method of e with a final named method that calls the
 * super version and casts. Calls made through the base type and calls made by name both return
 * GlideRequestOptions. GlideRequestBuilder and GlideRequestManager convert foreign options with
 * new GlideRequestOptions().applyRequestOptions(other), so their chains keep this class. The
 * overrides must forward, and the named methods must call super explicitly; calling the
 * unqualified letter method from a named one would recurse without end.
 */
package com.valvovo.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.l;

/**
 * Request options whose option methods return this type, so that chained calls
 * keep the app's own options class.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.e implements Cloneable
{

   /**
    * clone() and a() both end in cloneOptions, so copying by either route yields this type,
    * provided super.a() returns it.
    */
   @Override
   public com.bumptech.glide.f.e a()
   {
      return cloneOptions();
   }

   @Override
   public com.bumptech.glide.f.e a(float sizeMultiplier)
   {
      return setSizeMultiplier(sizeMultiplier);
   }

   @Override
   public com.bumptech.glide.f.e a(int resourceId)
   {
      return setPlaceholderRes(resourceId);
   }

   @Override
   public com.bumptech.glide.f.e a(int width, int height)
   {
      return setOverrideSize(width, height);
   }

   @Override
   public com.bumptech.glide.f.e a(com.bumptech.glide.f.e requestOptions)
   {
      return applyRequestOptions(requestOptions);
   }

   @Override
   public com.bumptech.glide.f.e a(com.bumptech.glide.i priority)
   {
      return setPriority(priority);
   }

   @Override
   public com.bumptech.glide.f.e a(com.bumptech.glide.load.c.a.j strategy)
   {
      return setDownsampleStrategy(strategy);
   }

   /**
    * The raw parameter types let these overrides match the base signatures. setOptionValue then
    * binds T to Object, and setBitmapTransformation receives the raw l as an unchecked conversion.
    */
   @Override
   public com.bumptech.glide.f.e a(com.bumptech.glide.load.h option, Object value)
   {
      return setOptionValue(option, value);
   }

   @Override
   public com.bumptech.glide.f.e a(l transformation)
   {
      return setBitmapTransformation(transformation);
   }

   @Override
   public com.bumptech.glide.f.e a(boolean onlyFromCache)
   {
      return setOnlyFromCache(onlyFromCache);
   }

   @Override
   public com.bumptech.glide.f.e b(com.bumptech.glide.load.engine.i diskCacheStrategy)
   {
      return setDiskCacheStrategy(diskCacheStrategy);
   }

   @Override
   public com.bumptech.glide.f.e b(com.bumptech.glide.load.g decodeOption)
   {
      return setDecodeOption(decodeOption);
   }

   @Override
   public com.bumptech.glide.f.e b(Class resourceClass)
   {
      return setResourceClass(resourceClass);
   }

   @Override
   public com.bumptech.glide.f.e b(boolean isCacheable)
   {
      return setIsCacheable(isCacheable);
   }

   @Override
   public Object clone()
   {
      return cloneOptions();
   }

   @Override
   public com.bumptech.glide.f.e d()
   {
      return copyNoAnimation();
   }

   @Override
   public com.bumptech.glide.f.e e()
   {
      return copyNoTransform();
   }

   @Override
   public com.bumptech.glide.f.e f()
   {
      return copyCenterCrop();
   }

   @Override
   public com.bumptech.glide.f.e g()
   {
      return copyCenterInside();
   }

   @Override
   public com.bumptech.glide.f.e h()
   {
      return copyFitCenter();
   }

   @Override
   public com.bumptech.glide.f.e i()
   {
      return copyCircleCrop();
   }

   public final GlideRequestOptions setSizeMultiplier(float sizeMultiplier)
   {
      return (GlideRequestOptions) super.a(sizeMultiplier);
   }

   public final GlideRequestOptions setOnlyFromCache(boolean onlyFromCache)
   {
      return (GlideRequestOptions) super.a(onlyFromCache);
   }

   public final GlideRequestOptions setDiskCacheStrategy(com.bumptech.glide.load.engine.i diskCacheStrategy)
   {
      return (GlideRequestOptions) super.b(diskCacheStrategy);
   }

   public final GlideRequestOptions setPriority(com.bumptech.glide.i priority)
   {
      return (GlideRequestOptions) super.a(priority);
   }

   /**
    * Callers should keep the result: GlideRequestBuilder.setPlaceholder stores it in b rather than
    * relying on this instance.
    */
   @SuppressWarnings({"unchecked", "CheckResult"})
   public final GlideRequestOptions setPlaceholderRes(int resourceId)
   {
      return (GlideRequestOptions) super.a(resourceId);
   }


   @SuppressWarnings({"unchecked", "CheckResult"})
   public final GlideRequestOptions setOverrideSize(int width, int height)
   {
      return (GlideRequestOptions) super.a(width, height);
   }

   public final GlideRequestOptions setDecodeOption(com.bumptech.glide.load.g decodeOption)
   {
      return (GlideRequestOptions) super.b(decodeOption);
   }

   public final GlideRequestOptions setIsCacheable(boolean isCacheable) {
      return (GlideRequestOptions) super.b(isCacheable);
   }

   @SuppressWarnings("CheckResult")
   public final GlideRequestOptions cloneOptions()
   {
      return (GlideRequestOptions) super.a();
   }

   /**
    * For callers that use this method by name, T ties the value's type to the option's type at
    * compile time; the override above passes an unchecked Object.
    */
   public final <T> GlideRequestOptions setOptionValue(com.bumptech.glide.load.h<T> option, T value) {
      return (GlideRequestOptions) super.a(option, value);
   }

   public final GlideRequestOptions setResourceClass(Class<?> resourceClass) {
      return (GlideRequestOptions) super.b(resourceClass);
   }

   public final GlideRequestOptions setDownsampleStrategy(com.bumptech.glide.load.c.a.j strategy) {
      return (GlideRequestOptions) super.a(strategy);
   }

   public final GlideRequestOptions copyNoAnimation() {
      return (GlideRequestOptions) super.d();
   }

   /**
    * GlideRequestBuilder.setNoTransition calls this, and its result replaces the builder's
    * options.
    */
   public final GlideRequestOptions copyNoTransform() {
      return (GlideRequestOptions) super.e();
   }

   @SuppressWarnings("CheckResult")
   public final GlideRequestOptions copyCenterCrop() {
      return (GlideRequestOptions) super.f();
   }

   @SuppressWarnings("CheckResult")
   public final GlideRequestOptions copyCenterInside() {
      return (GlideRequestOptions) super.g();
   }

   public final GlideRequestOptions setBitmapTransformation(l<Bitmap> transformation) {
      return (GlideRequestOptions) super.a(transformation);
   }


    /**
     * GlideRequestBuilder and GlideRequestManager call this on a fresh instance whenever the
     * options they hold or receive are not already GlideRequestOptions.
     */
    public final GlideRequestOptions applyRequestOptions(com.bumptech.glide.f.e requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    @SuppressWarnings("CheckResult")
    public final GlideRequestOptions copyFitCenter() {
        return (GlideRequestOptions) super.h();
    }

    @SuppressWarnings("CheckResult")
    public final GlideRequestOptions copyCircleCrop() {
        // As with every named method here, the cast throws ClassCastException if super returns an
        // object of another class.
        return (GlideRequestOptions) super.i();
    }
}
