/*
 * Supplies Glide with a String-to-InputStream loader: each build wraps the registry's GlideUrl
 * stream loader in an AdaptiveImageUrlLoader, so URL strings are rewritten before they are
 * fetched.
 */
package com.qualevel.solrebex.view.adaptiveimage;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class AdaptiveImageModelFactory implements ModelLoaderFactory<String, InputStream> {
    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new AdaptiveImageUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {

    }
}
