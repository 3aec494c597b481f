// Stand-in for the picture_selector image picker library, which no reachable registry serves.
package com.cl.picture_selector;

import android.widget.ImageView;

/**
 * Loads a thumbnail of a file on the device into the picker's grid cell; the app supplies one.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
