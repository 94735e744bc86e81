/*
 * Robolectric tests of app start: the splash screen hands over to the main activity, which shows
 * the sign-in page when no login is stored and four tabs with home selected when one is. A first
 * back press only warns with a toast; a second opens the launcher home instead of finishing the
 * activity.
 */
package cn.ac.ia.iot.sportshealth.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.ui.activity.MainActivity;
import cn.ac.ia.iot.sportshealth.ui.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashOpensMainWithSignInPageWhenNothingIsStored() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("main activity", () -> {
            // peek leaves the started intent in place, so the condition can be checked again on
            // each poll.
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        launch();
        assertTrue(shown(R.id.btn_sign_in));
        assertFalse(shown(R.id.tl_main));
    }

    @Test
    public void storedLoginShowsFourTabsAndHome() {
        signedIn();
        // Destroying the first activity before relaunching shows the login is kept in shared
        // preferences, not only in that activity.
        controller.pause().stop().destroy();
        assertTrue(SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).isLogin());
        launch();
        // A condition that never holds makes waitFor wait its full 1000 ms, giving home time to
        // load before the tab checks.
        waitFor("home loaded", () -> false, 1000);
        TabLayout tabs = view(R.id.tl_main);
        assertTrue(tabs.isShown());
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(shown(R.id.btn_sign_in));
    }

    @Test
    public void secondBackPressWithinThreeSecondsOpensLauncherHome() {
        launch();
        activity.onBackPressed();
        idle();
        assertEquals("再次点击退出APP", ShadowToast.getTextOfLatestToast());
        // The first press starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Going home leaves the activity running rather than finishing it.
        assertFalse(activity.isFinishing());
    }
}
