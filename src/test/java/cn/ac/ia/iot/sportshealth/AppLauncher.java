package cn.ac.ia.iot.sportshealth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import cn.ac.ia.iot.healthlibrary.util.MD5Utils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: starts the replacement server, launches the launcher activity (or -Dactivity=class)
 * under Robolectric, follows the activities it starts, runs -Dsteps ("type:view_id:text;click:view_id;back;wait:ms",
 * separated by ';'), then prints the shown screen and, where NATIVE graphics loads, writes target/screen.png.
 * click also takes the text of a shown view (a row of a list, also in a dialog); "allow" grants the permissions the app
 * asked for last; the text {sms:phone} types the SMS code the server sent to that phone; "say:ms" speaks a tone that
 * long into the microphone.
 */
public class AppLauncher extends AppTestBase {
    /** The microphone (Robolectric's AudioRecord shadow) is silent, except for a tone until this time; read at real time. */
    private static volatile long speakUntil;
    private final Deque<Activity> opened = new ArrayDeque<>();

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
        ShadowActivity.PermissionsRequest asked = null;
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            String[] p = step.trim().split(":", 3);
            if (p[0].isEmpty()) {
                continue;
            }
            int id = p.length > 1 ? current.getResources().getIdentifier(p[1], "id", current.getPackageName()) : 0;
            switch (p[0]) {
                case "type":
                    ((android.widget.EditText) current.findViewById(id)).setText(p[2].startsWith("{sms:")
                            ? server.store().smsCode(p[2].substring(5, p[2].length() - 1)) : p[2]);
                    break;
                case "click":
                    if (id != 0) {
                        View v = current.findViewById(id);
                        (v == null && shownDialog() != null ? shownDialog().findViewById(id) : v).performClick();
                    } else {
                        clickText(current, p[1]);
                    }
                    break;
                case "allow":
                    asked = shadowOf(current).getLastRequestedPermission();
                    if (asked == null) {
                        System.out.println("== no permission was asked");
                        break;
                    }
                    shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                    current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                            new int[asked.requestedPermissions.length]);
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                case "user":
                    server.store().addUser(p[1], p[1], MD5Utils.md5(p[2]), "110108");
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
            if (shadowOf(current).getLastRequestedPermission() != asked) {
                asked = shadowOf(current).getLastRequestedPermission();
                System.out.println("== permission asked: " + Arrays.toString(asked.requestedPermissions) + " (step allow grants it)");
            }
        }
        StringBuilder out = new StringBuilder("== screen of " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        dump(root, "", out);
        if (shownDialog() != null) {
            out.append("== dialog\n");
            dump(shownDialog().getWindow().getDecorView(), "", out);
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

    /** Clicks the item with this text of a shown list (also one scrolled out of sight), else the shown view with this text. */
    private static void clickText(Activity current, String text) {
        List<View> found = new ArrayList<>();
        if (!clickItem(shownDialog() != null ? shownDialog().getWindow().getDecorView() : current.getWindow().getDecorView(),
                text, found)) {
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no shown view with the id or text " + text);
            }
            View v = found.get(0);
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
    }

    private static boolean clickItem(View v, String text, List<View> found) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (hasText(list.getAdapter().getView(i, null, list), text)) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickItem(((ViewGroup) v).getChildAt(i), text, found)) {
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
                System.out.println("== started outside the app: " + next);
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
