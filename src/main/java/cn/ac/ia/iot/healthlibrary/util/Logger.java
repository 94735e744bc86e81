/*
 * Sends error logs to android.util.Log under a tag fixed at construction.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.util.Log;

public class Logger {
    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }
}
