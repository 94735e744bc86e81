package cn.ac.ia.iot.sportshealth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: starts the replacement server, launches the launcher activity (or -Dactivity=class)
 * under Robolectric, follows the activities it starts, runs -Dsteps ("type:view_id:text;click:view_id;back;wait:ms",
 * separated by ';'), then prints the shown screen and, where NATIVE graphics loads, writes target/screen.png.
 * click also takes the text of a shown view (a row of a list or a Spinner, also in a dialog or a popup window); "allow"
 * grants the permissions the app asked for last; the text {sms:phone} types the SMS code the server sent to that phone;
 * "say:ms" speaks a tone that long into the microphone. The README lists the other steps.
 */
public class AppLauncher extends AppTestBase {
    /** The microphone (Robolectric's AudioRecord shadow) is silent, except for a tone until this time; read at real time. */
    private static volatile long speakUntil;
    private final Deque<Activity> opened = new ArrayDeque<>();
    /** The last activity the app started outside itself (the album picker, the installer): pick answers it. */
    private Intent outside;

    @Test
    public void start() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                boolean tone = System.currentTimeMillis() < speakUntil;
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = tone ? (short) (8000 * Math.sin(i * Math.PI / 40)) : 0;
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        String name = System.getProperty("activity", "cn.ac.ia.iot.sportshealth.ui.activity.SplashActivity");
        Activity current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        current = follow(current);
        Set<ShadowActivity.PermissionsRequest> told = new HashSet<>();
        String userId = null;
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            String[] p = step.trim().split(":", 3);
            if (p[0].isEmpty()) {
                continue;
            }
            View byId = p.length > 1 ? byId(current, p[1]) : null;
            switch (p[0]) {
                case "type":
                    ((android.widget.EditText) byId).setText(p[2].startsWith("{sms:")
                            ? server.store().smsCode(p[2].substring(5, p[2].length() - 1)) : p[2]);
                    break;
                case "click":
                    if (byId != null) {
                        if (byId.isEnabled()) {
                            byId.performClick();
                        }
                    } else {
                        clickText(current, p[1]);
                    }
                    break;
                case "longclick":
                    View held = byId != null ? byId : withText(current, p[1]);
                    while (!held.isLongClickable() && held.getParent() instanceof View) {
                        held = (View) held.getParent();
                    }
                    if (held.isEnabled()) {
                        held.performLongClick();
                    }
                    break;
                case "scroll":
                    RecyclerView list = (RecyclerView) byId;
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    pause(200);
                    drag(list, -list.getHeight() / 4);
                    break;
                case "pull":
                    ViewGroup pulled = (ViewGroup) byId;
                    for (int i = 0; i < pulled.getChildCount(); i++) {
                        if (pulled.getChildAt(i) instanceof RecyclerView) {
                            ((RecyclerView) pulled.getChildAt(i)).scrollToPosition(0);
                        }
                    }
                    pause(200);
                    drag(pulled, Math.max(pulled.getHeight() / 2, 300));
                    pause(500);
                    // Robolectric runs view animations without drawing: the end that drawing tells the views is told here
                    Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                    animationEnd.setAccessible(true);
                    for (int i = 0; i < pulled.getChildCount(); i++) {
                        animationEnd.invoke(pulled.getChildAt(i));
                    }
                    break;
                case "pick":
                    byte[] image = Files.readAllBytes(Paths.get(p[1]));
                    Uri picked = Uri.parse("content://media/external/images/media/" + (p[1].hashCode() & 0xffff));
                    shadowOf(current.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
                    shadowOf(current).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(picked));
                    break;
                case "im":
                    String to = SharedPreferencesUtils.getInstance(current).getUserId();
                    imSend(p[1], to.isEmpty() ? userId : to, p[2]);
                    break;
                case "expire":
                    server.store().expireSessions();
                    break;
                case "newapp":
                    server.store().newApp().put("versionCode", p[1]);
                    server.store().newApp().put("isInstall", Integer.parseInt(p[2]));
                    break;
                case "installs":
                    shadowOf(current.getPackageManager()).setCanRequestPackageInstalls(true);
                    break;
                case "allow":
                    ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                    if (asked == null) {
                        System.out.println("== no permission was asked");
                        break;
                    }
                    shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                    // answered as the system's permission screen answers: its result ends the request
                    shadowOf(current).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                            Activity.RESULT_OK, new Intent()
                                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                                            new int[asked.requestedPermissions.length]));
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                case "user":
                    userId = (String) server.store().addUser(p[1], p[1], MD5Utils.md5(p[2]), "110108").get("userId");
                    break;
                case "bluetooth":
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled("on".equals(p[1]));
                    break;
                case "say":
                    speakUntil = System.currentTimeMillis() + Long.parseLong(p[1]);
                    pause(Long.parseLong(p[1]));
                    break;
                case "wait":
                    pause(Long.parseLong(p[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            pause(300);
            current = follow(current);
            System.out.println("== after " + step + (ShadowToast.getTextOfLatestToast() != null
                    ? " (toast: " + ShadowToast.getTextOfLatestToast() + ")" : ""));
            ShadowActivity.PermissionsRequest last = shadowOf(current).getLastRequestedPermission();
            if (last != null && told.add(last)) {
                System.out.println("== permission asked: " + Arrays.toString(last.requestedPermissions) + " (step allow grants it)");
            }
        }
        StringBuilder out = new StringBuilder("== screen of " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        List<View> windows = windows(current);
        for (int i = windows.size() - 1; i >= 0; i--) {
            out.append(i == windows.size() - 1 ? "" : windows.get(i) == popupView() ? "== popup window\n" : "== dialog\n");
            dump(windows.get(i), "", out);
        }
        System.out.println(out);
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("== screenshot: target/screen.png");
        } catch (Throwable e) {
            System.out.println("== no screenshot here: " + e);
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View popupView() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** The roots of the shown windows, the top one first: a popup window, a dialog, the activity. */
    private static List<View> windows(Activity current) {
        List<View> roots = new ArrayList<>();
        if (popupView() != null) {
            roots.add(popupView());
        }
        if (shownDialog() != null) {
            roots.add(shownDialog().getWindow().getDecorView());
        }
        roots.add(current.getWindow().getDecorView());
        return roots;
    }

    /** The view with this id name in the top window that has one, or null. */
    private static View byId(Activity current, String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        for (View root : windows(current)) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown view with this text in the top window that has one. */
    private static View withText(Activity current, String text) {
        for (View root : windows(current)) {
            List<View> found = new ArrayList<>();
            clickItem(root, text, found, false);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        throw new IllegalArgumentException("no shown view with the id or text " + text);
    }

    /**
     * Chooses the row with this text of a shown list or Spinner (also one scrolled out of sight), else clicks the shown
     * view with this text; a disabled view takes no click.
     */
    private static void clickText(Activity current, String text) {
        for (View root : windows(current)) {
            if (clickItem(root, text, new ArrayList<>(), true)) {
                return;
            }
        }
        View v = withText(current, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    /** A finger on the middle of the view moves dy pixels (down when positive) and lifts. */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
            pause(20);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static boolean clickItem(View v, String text, List<View> found, boolean choose) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; choose && i < list.getCount(); i++) {
                if (hasText(list.getAdapter().getView(i, null, list), text)) {
                    if (!list.isEnabled()) {
                        return true;
                    } else if (list instanceof Spinner) {
                        list.setSelection(i);
                    } else {
                        list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    }
                    return true;
                }
            }
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickItem(((ViewGroup) v).getChildAt(i), text, found, choose)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        boolean has = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; !has && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            has = hasText(((ViewGroup) v).getChildAt(i), text);
        }
        return has;
    }

    /** Lets time pass for the app as for a person: Robolectric's clock moves on with the real one. */
    private static void pause(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            waitFor("pause", () -> false, 50);
        }
    }

    /** The size of what the app hands outside, as " (n bytes)", or "" where it can't be read. */
    private static String bytes(Activity current, Uri uri) {
        long n = 0;
        try {
            InputStream in = current.getContentResolver().openInputStream(uri);
            for (int r; (r = in.read(new byte[8192])) > 0; ) {
                n += r;
            }
            in.close(); // on JDK 17, Robolectric can't reach the closed descriptor: the bytes are counted before
        } catch (Exception e) {
            // nothing to read, or the close above
        }
        return n > 0 ? " (" + n + " bytes)" : "";
    }

    /** Opens the activities the current one started; a finished one hands its result to the one below it. */
    private Activity follow(Activity current) {
        pause(500);
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null || current.isFinishing() && !opened.isEmpty()) {
            if (next == null) {
                Activity below = opened.pop();
                shadowOf(below).receiveResult(current.getIntent(), shadowOf(current).getResultCode(),
                        shadowOf(current).getResultIntent());
                current = below;
            } else if (next.getComponent() == null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    continue; // the step allow answers it
                }
                outside = next;
                System.out.println("== started outside the app: " + next + (next.getData() == null ? ""
                        : ", data " + next.getData() + bytes(current, next.getData())));
                continue;
            } else {
                opened.push(current);
                try {
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            pause(500);
        }
        return current;
    }
}
