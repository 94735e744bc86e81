/*
 * Application entry point that keeps the application context in a static field and, in onCreate,
 * sets up the shared library part and the logging library.
 */
package cn.ac.ia.iot.sportshealth.app;

import android.app.Application;
import android.content.Context;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class SportApplication extends Application {
    /**
     * Null until onCreate runs, so getContext returns null before then.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // The library part (preferences, network) reads the application context from here.
        ApplicationDelegate.init(this);
        // Logger calls are printed through this Android adapter.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public static Context getContext() {
        return sContext;
    }
}
