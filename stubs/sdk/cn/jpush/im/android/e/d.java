// Stand-in for the JMessage SDK-internal callback helper: results reach a BasicCallback on the main thread.
package cn.jpush.im.android.e;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.api.BasicCallback;

public class d {
    public static void a(BasicCallback callback, int responseCode, String responseMessage) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(responseCode, responseMessage));
        }
    }
}
