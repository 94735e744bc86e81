package cn.ac.ia.iot.healthlibrary.app;

import android.content.Context;

/**
 * Holds the application context for the library part; the Application calls init in onCreate.
 */
public class ApplicationDelegate {
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
