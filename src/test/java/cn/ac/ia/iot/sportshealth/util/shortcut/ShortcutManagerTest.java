/*
 * Checks the app's ShortcutManager three ways. addShortcut pins a shortcut through the platform
 * ShortcutManager, addShortcutBelowAndroidO sends the older install broadcast, and hasShortcut
 * looks the shortcut up in a launcher's favorites provider. Both the pinned shortcut and the
 * broadcast must carry the label 运动健康 and the android_template icon, and both must open
 * SplashActivity. For the lookup, LauncherFavorites is registered under the launcher's authority,
 * which turns hasShortcut from false to true.
 */
package cn.ac.ia.iot.sportshealth.util.shortcut;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.ui.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pinned shortcut (API 26+), the launcher broadcast below it, and the launcher-favorites lookup. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest {

    /** A launcher's favorites table holding one shortcut titled 运动健康. */
    public static class LauncherFavorites extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns were asked for, and only the exact title query
            // gets a row, so any other query sees an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if ("title=?".equals(selection) && "运动健康".equals(args[0])) {
                // The row has two values, so it fits only a projection of two columns.
                c.addRow(new Object[]{"运动健康", "cn.ac.ia.iot.sportshealth:mipmap/android_template"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The lookup only reads, so the write methods do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pinsOrBroadcastsTheShortcutToSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager.addShortcut(app);
        // Robolectric's platform ShortcutManager keeps pinned shortcuts, so the request can be
        // read back.
        List<ShortcutInfo> pinned = app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("运动健康", pinned.get(0).getShortLabel().toString());
        assertEquals(Intent.ACTION_VIEW, pinned.get(0).getIntent().getAction());
        assertEquals(SplashActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        // The icon was made from a resource id, so getResId returns it.
        assertEquals(R.mipmap.android_template, pinned.get(0).getIcon().getResId());
        // the pin request's callback goes to the receiver the manifest declares
        assertEquals(MyShortcutReceiver.class.getName(),
                app.getPackageManager().getReceiverInfo(new ComponentName(app, MyShortcutReceiver.class), 0).name);

        ShortcutManager.addShortcutBelowAndroidO(app);
        // The newest broadcast is the one addShortcutBelowAndroidO just sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ShortcutManager.ACTION_ADD_SHORTCUT, sent.getAction());
        assertEquals("运动健康", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true makes this fail if the extra is missing; false asks the launcher not
        // to add a second copy.
        assertFalse(sent.getBooleanExtra("duplicate", true));
        Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The older API names the icon by its full resource name, not its id.
        assertEquals(app.getResources().getResourceName(R.mipmap.android_template), icon.resourceName);
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void hasShortcutAsksTheLauncher() {
        // With no provider at that authority, the lookup reports no shortcut.
        assertFalse(ShortcutManager.hasShortcut());
        // Registers LauncherFavorites under the authority that hasShortcut queries.
        Robolectric.setupContentProvider(LauncherFavorites.class, "com.android.launcher.settings");
        assertTrue(ShortcutManager.hasShortcut());
    }
}
