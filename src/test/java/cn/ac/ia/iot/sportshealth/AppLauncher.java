package cn.ac.ia.iot.sportshealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: starts the replacement server, launches the launcher activity (or -Dactivity=class)
 * under Robolectric, follows the activities it starts, runs -Dsteps ("type:view_id:text;click:view_id;back;wait:ms",
 * separated by ';'), then prints the shown screen and, where NATIVE graphics loads, writes target/screen.png.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "cn.ac.ia.iot.sportshealth.ui.activity.SplashActivity");
        Activity current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        current = follow(current);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            String[] p = step.trim().split(":", 3);
            if (p[0].isEmpty()) {
                continue;
            }
            int id = p.length > 1 ? current.getResources().getIdentifier(p[1], "id", current.getPackageName()) : 0;
            switch (p[0]) {
                case "type":
                    ((android.widget.EditText) current.findViewById(id)).setText(p[2]);
                    break;
                case "click":
                    current.findViewById(id).performClick();
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                case "wait":
                    waitFor("pause", () -> false, Long.parseLong(p[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            waitFor("pause", () -> false, 300);
            current = follow(current);
            System.out.println("== after " + step + (ShadowToast.getTextOfLatestToast() != null
                    ? " (toast: " + ShadowToast.getTextOfLatestToast() + ")" : ""));
        }
        StringBuilder out = new StringBuilder("== screen of " + current.getClass().getName() + "\n");
        View root = current.getWindow().getDecorView();
        dump(root, "", out);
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

    private Activity follow(Activity current) {
        waitFor("start", () -> false, 500);
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("== started outside the app: " + next);
                continue;
            }
            try {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            waitFor("start", () -> false, 500);
        }
        return current;
    }
}
