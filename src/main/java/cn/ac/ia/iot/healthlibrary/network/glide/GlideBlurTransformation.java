/*
 * Blurs images loaded through Glide: transform shrinks the bitmap, runs boxBlur over rows and then
 * columns twice, and writes the pixels back. The transformation has no parameters, so equals,
 * hashCode and updateDiskCacheKey give all instances one cache key.
 */
package cn.ac.ia.iot.healthlibrary.network.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 高斯模糊的近似：缩小为1/4后做两遍盒式模糊
 */
public class GlideBlurTransformation extends BitmapTransformation {
    private static final String ID = "cn.ac.ia.iot.healthlibrary.network.glide.GlideBlurTransformation";
    private static final int SAMPLING = 4;
    private static final int RADIUS = 6;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is divided by four but kept at least 1: a 400 by 300 bitmap becomes 100 by 75,
        // and a 3 by 3 one becomes 1 by 1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        // The scaled bitmap is copied as a mutable ARGB_8888 bitmap so that setPixels can write to
        // it.
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, 1, width);
            boxBlur(pixels, height, width, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs each line of len pixels (step apart); lines start lineStep apart.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int lineStep) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            // The line is copied first so that each average uses this pass's input, not pixels
            // already blurred.
            for (int i = 0; i < len; i++) line[i] = pixels[start + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window spans 2 times 6 plus 1 = 13 pixels, cut at the edges: for i = 0 it
                // covers 0 to 6, so n = 7.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
