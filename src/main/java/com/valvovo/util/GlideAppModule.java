package com.valvovo.util;

/**
 * The app-wide Glide module of this application.
 */
public class GlideAppModule extends com.bumptech.glide.d.a_2
{
}
