package cn.ac.ia.iot.sportshealth.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.crop.CropImgActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-center tab (issue 8), each job from MainActivity through the app's own screens. */
@Config(qualifiers = "w400dp-h1600dp")
public class UserCenterTest extends AppTestBase {
    private String name;
    private Map<String, Object> user;

    @Before
    public void resetClickGuard() throws Exception {
        java.lang.reflect.Field f = Class.forName("cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils").getDeclaredField("sLastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    /** A new user signed in, on the 4th tab once its header has loaded. */
    private void userTab() {
        signIn();
        openTab();
    }

    private void signIn() {
        name = signedIn();
        user = server.store().findUser(name);
    }

    private void openTab() {
        ((TabLayout) view(R.id.tl_main)).getTabAt(3).select();
        waitFor("header", () -> text(R.id.tv_user_growth_value).length() > 0);
    }

    private String uid() {
        return (String) user.get("userId");
    }

    /** The shown view with this id (hidden pages below the top one hold the same ids). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shownView(int id) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> v.getId() == id, all);
        return all.isEmpty() ? null : (T) all.get(0);
    }

    private interface Match {
        boolean test(View v);
    }

    private static void collect(View v, Match m, List<View> out) {
        if (!v.isShown()) return;
        if (m.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), m, out);
        }
    }

    private String shownText(int id) {
        TextView t = shownView(id);
        return t == null ? null : t.getText().toString();
    }

    private void clickShown(int id) {
        shownView(id).performClick();
        idle();
    }

    /** The shown TextView whose text is s. */
    private TextView withText(String s) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()), all);
        return all.isEmpty() ? null : (TextView) all.get(0);
    }

    /** Clicks the nearest clickable view holding the text s. */
    private void clickText(String s) {
        waitFor("text " + s, () -> withText(s) != null);
        View v = withText(s);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private void waitTitle(String title) {
        waitFor("page " + title, () -> title.equals(shownText(R.id.tv_toolbar_user_title)));
    }

    /** The value shown in the personal-data row titled title. */
    private String row(String title) {
        return ((TextView) ((View) withText(title).getParent()).findViewById(R.id.et_personal_data_item_text)).getText().toString();
    }

    private static void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    @Test
    public void headerShowsBaseInfoAndFollowsNicknameEvent() {
        signIn();
        server.store().records(uid()).add(new HashMap<>());
        server.store().records(uid()).add(new HashMap<>());
        openTab();
        assertEquals(name, text(R.id.tv_user_name));
        assertEquals("成长值：20", text(R.id.tv_user_growth_value));
        EventBus.getDefault().post("小明");
        idle();
        assertEquals("小明", text(R.id.tv_user_name));
    }

    @Test
    public void albumPickCropsUploadsAndShowsNewHeadImage() throws Exception {
        userTab();
        ImageView head = view(R.id.civ_user_head_portrait);
        Object placeholder = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg_head_portrait)).getBitmap();
        assertEquals(placeholder, ((BitmapDrawable) head.getDrawable()).getBitmap());
        click(R.id.civ_user_head_portrait);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        ShadowActivity.IntentForResult cropStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImgActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, cropStart.intent).setup().get();
        ImageView cropView = crop.findViewById(R.id.crop_head_img);
        waitFor("picked image", () -> cropView.getDrawable() != null);
        assertEquals("移动和缩放", ((TextView) crop.findViewById(R.id.tv_toolbar_user_title)).getText().toString());
        crop.findViewById(R.id.tv_viewstub_toolbar_user).performClick();
        waitFor("upload", crop::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        String fileId = (String) user.get("headFileId");
        assertTrue(server.store().file(fileId).body.length > 0);

        shadowOf(activity).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("new head image", () -> ((BitmapDrawable) head.getDrawable()).getBitmap() != placeholder);
    }
}
