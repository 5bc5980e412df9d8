package com.qualevel.solrebex.view.adaptiveimage;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Puts AdaptiveImageModelFactory in front of Glide's loaders for string models, so an image URL
 * is first rewritten to the resized copy that fits the target size. Registered in the manifest
 * (meta-data with the value "GlideModule"), as the build runs no annotation processor.
 */
@SuppressWarnings("deprecation")
public class AdaptiveImageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(String.class, InputStream.class, new AdaptiveImageModelFactory());
    }
}
