// Stand-in for the JMessage SDK-internal logger.
package cn.jpush.im.android.e;

import android.util.Log;

public class j {
    public static void f(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
