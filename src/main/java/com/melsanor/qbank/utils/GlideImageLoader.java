/*
 * Serves the image picker's loader calls through Glide, loading local file paths into image views.
 * The thumbnail call shows a default drawable while loading and on error, the preview call shows
 * none, and both cache every disk level.
 */
package com.melsanor.qbank.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.melsanor.qbank.R;

import java.io.File;

public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Activity activity, String data, ImageView imageView, int width, int height) {
        // The width and height arguments are not used, so Glide sizes the image from the target
        // view.
        com.bumptech.glide.Glide.with(activity)
                .load(Uri.fromFile(new File(data)))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(R.drawable.ic_default_image)
                        .placeholder(R.drawable.ic_default_image)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String data, ImageView imageView, int width, int height) {
        com.bumptech.glide.Glide.with(activity)
                .load(Uri.fromFile(new File(data)))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Empty, so Glide's memory cache is left untouched when the picker asks for it to be cleared.
     */
    @Override
    public void clearMemoryCache() {
    }

}
