/*
 * Singleton helper that recolours an ImageView's drawable with one solid colour.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints icons.
 */
public class ImageViewUtils {

    private static final ImageViewUtils instance = new ImageViewUtils();

    private ImageViewUtils() {
    }

    public static ImageViewUtils getIntance() {
        return instance;
    }

    public void setIconColor(ImageView imageView, int color) {
        // SRC_IN keeps the icon's alpha shape and replaces its colours with color.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
