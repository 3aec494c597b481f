// Stand-in for the picture_selector image picker library, which no reachable registry serves.
// It keeps only the builder calls the app makes and start(Activity, int).
package com.cl.picture_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Collects the picker's options, then start opens ImagePickerActivity for a result: the chosen
 * paths as the "selectItems" string-list extra.
 */
public class ImagePicker {
    public static final String EXTRA_SELECT_ITEMS = "selectItems";
    private static ImagePicker instance;

    String title;
    boolean showCamera;
    boolean showImage = true;
    boolean showVideo = true;
    boolean showLoading;
    String loadingText;
    int maxCount = 1;
    boolean singleType;
    ImageLoader imageLoader;
    final ArrayList<String> imagePaths = new ArrayList<>();

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker showLoading(boolean showLoading, String loadingText) {
        this.showLoading = showLoading;
        this.loadingText = loadingText;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** True: images and videos cannot be chosen together. */
    public ImagePicker setSingleType(boolean singleType) {
        this.singleType = singleType;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** The paths shown as already chosen; null chooses none. The list is copied. */
    public ImagePicker setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths.clear();
        if (imagePaths != null) this.imagePaths.addAll(imagePaths);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
