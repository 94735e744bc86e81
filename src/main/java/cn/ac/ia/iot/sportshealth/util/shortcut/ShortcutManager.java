/*
 * Puts a home-screen shortcut to SplashActivity on the launcher and checks whether one exists.
 * addShortcut chooses by platform version: requestPinShortcut through the system ShortcutManager
 * on API 26 and up, otherwise the legacy install-shortcut broadcast, both with the app_name_cn
 * label and android_template icon. hasShortcut looks that label up in the launcher's favorites
 * provider.
 */
package cn.ac.ia.iot.sportshealth.util.shortcut;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.ui.activity.SplashActivity;

public final class ShortcutManager {

    /**
     * Legacy launcher broadcast action, used only below Android O.
     */
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public ShortcutManager() {

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void addShortCutAboveO(Context context) {

        android.content.pm.ShortcutManager shortcutManager =
                (android.content.pm.ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        // When the service is missing or the launcher cannot pin shortcuts, nothing happens and no
        // error is reported.
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
            Intent shortcutInfoIntent = new Intent(context, SplashActivity.class);
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW); //action must be ACTION_VIEW
            // The fixed id makes every request describe the same shortcut rather than a new one
            // each time.
            ShortcutInfo info = new ShortcutInfo.Builder(context, "The only id")
                    .setIcon(Icon.createWithResource(context, R.mipmap.android_template))
                    .setShortLabel(context.getString(R.string.app_name_cn))
                    .setIntent(shortcutInfoIntent)
                    .build();

            Intent pinnedShortcutCallbackIntent = new Intent(context, MyShortcutReceiver.class);

            // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent,
            // which fires MyShortcutReceiver once the shortcut is pinned.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                    pinnedShortcutCallbackIntent, /* flags */ PendingIntent.FLAG_UPDATE_CURRENT);

            shortcutManager.requestPinShortcut(info, successCallback.getIntentSender());
        }
    }


    /**
     * <uses-permission android:name="com.android.launcher.permission.INSTALL_SHORTCUT" />
     * android 8.0以下
     */
    public static void addShortcutBelowAndroidO(Context context) {
        // The request is a broadcast to the launcher, so whether a shortcut appears depends on the
        // launcher handling it.
        Intent shortcutIntent = new Intent(ACTION_ADD_SHORTCUT);

        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);

        // 快捷方式名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name_cn));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.android_template);
        shortcutIntent
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);


        // Explicit intent the shortcut launches when tapped.
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                intent);

        context.sendBroadcast(shortcutIntent);
    }

    public static void addShortcut(Context context) {
        // API 26 (O) and above take the pinning path, older versions the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addShortCutAboveO(context);
        } else {
            addShortcutBelowAndroidO(context);
        }
    }

    /**
     * 需要权限
     * <uses-permission android:name="com.android.launcher.permission.READ_SETTINGS" />
     */
    public static boolean hasShortcut() {
        boolean result = false;
        Context context = ApplicationDelegate.getAppContext();
        String appName = context.getString(R.string.app_name_cn).trim();
        ContentResolver resolver = context.getContentResolver();
        final String AUTHORITY = "com.android.launcher.settings";
        // Favorites table of the launcher provider at this authority; where no such provider
        // exists the query returns null and the result stays false.
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        // Matches rows whose title equals the trimmed app label, so a shortcut with a different
        // title is not found.
        Cursor c = resolver.query(CONTENT_URI, new String[]{
                "title",
                "iconResource"
        }, "title=?", new String[]{appName}, null);
        if (c != null) {
            // Any matching row counts, including duplicates; the cursor is closed only when
            // non-null.
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        return result;
    }
}
