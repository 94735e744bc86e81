/*
 * Walks a Context down to the Activity behind it and reports whether image loading may still go
 * ahead.
 */
package cn.ac.ia.iot.healthlibrary.ui.picker.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class AndroidLifecycleUtils {

    /** 宿主Activity已销毁或正在结束时不能再加载图片 */
    public static boolean canLoadImage(Context context) {
        // Unwraps ContextWrapper layers until an Activity or a non-wrapper base is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        // A Context with no Activity behind it, such as the application context, always allows
        // loading.
        return true;
    }
}
