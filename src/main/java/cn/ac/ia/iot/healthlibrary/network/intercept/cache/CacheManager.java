/*
 * Measures and clears the app's internal and external cache directories, taking the context from
 * ApplicationDelegate, which must have been initialised first.
 */
package cn.ac.ia.iot.healthlibrary.network.intercept.cache;

import android.content.Context;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理：应用缓存目录（网络与图片缓存）的大小和清理
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public String getCacheSize() {
        Context context = ApplicationDelegate.getAppContext();
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Sizes print with one decimal: 500 bytes gives 500B, 1536 gives 1.5KB and 3670016 gives
        // 3.5MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / (1024f * 1024f));
    }

    public void clearAllCache() {
        Context context = ApplicationDelegate.getAppContext();
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A missing directory, such as an absent external cache, counts as 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null on an I/O error, and that directory then counts as empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /** Deletes what the directory holds, keeping the directory itself. */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are emptied first because File.delete removes only empty directories; a
            // file that cannot be deleted is left in place without an error.
            if (child.isDirectory()) delete(child);
            child.delete();
        }
    }
}
