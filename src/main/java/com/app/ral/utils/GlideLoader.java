/*
 * Loads each picker thumbnail by passing its path to Glide with the ImageView's context, and Glide
 * fills the view.
 */
package com.app.ral.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cl.picture_selector.ImageLoader;

/**
 * Loads the image picker's thumbnails through Glide.
 */
public class GlideLoader implements ImageLoader {
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }
}
