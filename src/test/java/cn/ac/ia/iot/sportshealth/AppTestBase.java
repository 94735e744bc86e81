package cn.ac.ia.iot.sportshealth;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.sportshealth.ui.activity.MainActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app tests: the replacement server in-process, the app from MainActivity, waiting on the UI. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StubServer.ensureStarted();
        // process-wide singletons keep the context of the previous test's application
        resetStatic("cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils", "instance");
        resetStatic("cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator", "sRetrofit");
        resetStatic("cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils", "sLastClickTime");
        // pages of earlier tests' activities stay registered on the default bus
        resetStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
    }

    protected static void resetStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == long.class ? 0L : null);
    }

    /** Lets the next click through the pages' guards against repeated clicks (as a person's click a second later). */
    protected static void allowClick() {
        try {
            resetStatic("cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils", "sLastClickTime");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static int users;

    /** The server's handlers by path, so a test can swap one for a failing answer and put it back. */
    @SuppressWarnings("unchecked")
    protected static Map<String, StubServer.Handler> routes() throws Exception {
        Field f = StubServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        return (Map<String, StubServer.Handler>) f.get(server);
    }

    /** A new user stored on the server (county 110108), not signed in: returns the user name (also the phone). */
    protected static String newUser(String password) {
        String tel = String.format("1390000%04d", ++users + (int) (System.nanoTime() % 5000));
        server.store().addUser(tel, tel, MD5Utils.md5(password), "110108");
        return tel;
    }

    /** Starts the app, signs a new user in through the sign-in page and waits for the tab bar. */
    protected String signedIn() {
        String name = newUser("secret1");
        signIn(name);
        return name;
    }

    /** Starts the app with the permissions it asks for granted and signs the user (password secret1) in. */
    protected void signIn(String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        launch();
        type(R.id.edit_text_account, name);
        type(R.id.edit_text_pwd, "secret1");
        click(R.id.btn_sign_in);
        waitFor("tab bar", () -> shown(R.id.tl_main));
    }

    /** The other IM user writes through the server's IM endpoint, as its own client would (IM names are user ids). */
    protected static void imSend(String from, String to, String text) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(StubServer.BASE + "im/send").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = con.getOutputStream()) {
            out.write(("{\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"text\":\"" + text + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, con.getResponseCode());
        con.getInputStream().close();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads post their answers to it). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        if (!waitFor(what, condition, 10000)) {
            fail("timed out waiting for " + what);
        }
    }

    protected static boolean waitFor(String what, Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Activity top() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            fail("no view " + top().getResources().getResourceEntryName(id));
        }
        return (T) v;
    }

    protected void type(int id, String text) {
        EditText e = view(id);
        e.setText(text);
        idle();
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }

    protected boolean shown(int id) {
        View v = top().findViewById(id);
        return v != null && v.isShown();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Prints the shown views with their ids and texts. */
    public static void dump(View v, String indent, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        out.append(indent).append(v.getClass().getSimpleName()).append(id);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) {
            out.append(" loaded ").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
