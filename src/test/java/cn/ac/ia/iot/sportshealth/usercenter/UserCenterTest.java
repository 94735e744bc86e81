/*
 * Drives the user-center screens end to end under Robolectric against a stub server, and checks
 * both what the UI shows and what the server's store holds afterwards. Each test signs in a fresh
 * user and keeps its name and the store's user map in fields, then opens the fourth tab. Tests
 * that seed data do it between signIn and openTab, so the first load already sees it. Pages are
 * stacked and reuse the same view ids, so lookups walk only shown views through collect, and
 * text-based clicks climb to a clickable ancestor. Server behaviour is varied by swapping route
 * handlers and putting them back in finally blocks.
 */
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

import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.collection.bean.Collection;
import cn.ac.ia.iot.sportshealth.usercenter.crop.CropImgActivity;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.PersonalDataFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-center tab and the pages it opens, each driven from MainActivity through the app's own screens. */
@Config(qualifiers = "w400dp-h1600dp")
public class UserCenterTest extends AppTestBase {
    /**
     * Account name of the signed-in user; the personal-data page also shows it as the phone
     * number.
     */
    private String name;
    /**
     * The stub store's record for this user. Writes made before the tab opens shape what the app
     * loads, and the app's saves show up here (sex, birthday, cardNum, headFileId).
     */
    private Map<String, Object> user;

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
        // The growth-value text is filled only once the header data arrives, so waiting for it to
        // be non-empty makes later header assertions stable.
        waitFor("header", () -> text(R.id.tv_user_growth_value).length() > 0);
    }

    private String uid() {
        // Server-side id that keys this user's records, collections, feedback and session.
        return (String) user.get("userId");
    }

    /** The shown view with this id (hidden pages below the top one hold the same ids). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shownView(int id) {
        List<View> all = new ArrayList<>();
        // Gathers every shown match depth-first from the decor view, with parents before children,
        // and keeps the first; null when none is shown, which callers use to test absence.
        collect(activity.getWindow().getDecorView(), v -> v.getId() == id, all);
        return all.isEmpty() ? null : (T) all.get(0);
    }

    private interface Match {
        boolean test(View v);
    }

    private static void collect(View v, Match m, List<View> out) {
        // Returning on a hidden view prunes its whole subtree, which is how pages lower in the
        // stack are skipped.
        if (!v.isShown()) return;
        if (m.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), m, out);
        }
    }

    private String shownText(int id) {
        TextView t = shownView(id);
        // Returns null rather than throwing when no view with that id is shown, so waitFor
        // conditions can poll it.
        return t == null ? null : t.getText().toString();
    }

    private void clickShown(int id) {
        // Throws NullPointerException if the view is not shown, so callers wait for the page
        // first.
        shownView(id).performClick();
        idle();
    }

    /** The shown TextView whose text is s. */
    private TextView withText(String s) {
        List<View> all = new ArrayList<>();
        // Matches the whole text exactly, so a label inside a longer text does not count.
        collect(activity.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()), all);
        return all.isEmpty() ? null : (TextView) all.get(0);
    }

    /** Clicks the nearest clickable view holding the text s (as a person would, more than a second after the last click). */
    private void clickText(String s) {
        // Waits before allowClick so that the click spacing applies to this click itself.
        waitFor("text " + s, () -> withText(s) != null);
        allowClick();
        View v = withText(s);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private void typeShown(int id, String text) {
        ((EditText) shownView(id)).setText(text);
        idle();
    }

    private void waitTitle(String title) {
        // The toolbar title of the top page tells which page is in front; after each save it
        // confirms the return to 个人资料.
        waitFor("page " + title, () -> title.equals(shownText(R.id.tv_toolbar_user_title)));
    }

    /** The value shown in the personal-data row titled title. */
    private String row(String title) {
        // A row holds its title and its value as siblings, so the value is found under the title's
        // parent; the title must be shown or this throws.
        return ((TextView) ((View) withText(title).getParent()).findViewById(R.id.et_personal_data_item_text)).getText().toString();
    }

    private boolean editMark(String title) {
        // Editable rows show the edit icon; read-only rows hide it.
        return ((View) withText(title).getParent()).findViewById(R.id.iv_personal_data_text_edit).isShown();
    }

    private void personalData() {
        click(R.id.ll_user_personal_data);
        // 慢性病史 is one of the rows, so its appearance signals that the list has bound.
        waitFor("personal data", () -> withText("慢性病史") != null);
    }

    private static String dialogMessage() {
        // Reads the message of the newest dialog; this works only for dialogs that use
        // android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void dialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The app builds both support and framework AlertDialogs. They share the button constants
        // but not a type, so each kind is cast separately.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** A 64x48 PNG the album picker hands back. */
    private static Uri pickedImage() throws Exception {
        // No media store resolves this URI; the supplier registered below answers any read of it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // ImageIO writes an all-black image; only its size and that it decodes matter to the crop
        // flow.
        javax.imageio.ImageIO.write(img, "png", png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        return picked;
    }

    @Test
    public void headerShowsBaseInfoAndTheNewNicknameAtOnce() {
        signIn();
        // Two empty records are seeded before the tab opens, and the header is expected to read 20
        // from them.
        server.store().records(uid()).add(new HashMap<>());
        server.store().records(uid()).add(new HashMap<>());
        openTab();
        assertEquals(name, text(R.id.tv_user_name));
        assertEquals("成长值：20", text(R.id.tv_user_growth_value));
        personalData();
        clickText("昵称");
        waitTitle("昵称");
        typeShown(R.id.et_change_data, "小明");
        // On edit pages the toolbar's right-hand text is the save action.
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        assertEquals("小明", row("昵称"));
        // The header name changes without the tab being reopened.
        assertEquals("小明", text(R.id.tv_user_name));
    }

    @Test
    public void albumPickCropsUploadsAndShowsNewHeadImage() throws Exception {
        userTab();
        ImageView head = view(R.id.civ_user_head_portrait);
        click(R.id.civ_user_head_portrait);
        // Tapping the head portrait starts the album picker for a result; no real picker runs, so
        // the result is fed back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(pickedImage()));
        idle();

        // The picked image makes the activity start the crop screen for a result.
        ShadowActivity.IntentForResult cropStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImgActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // The crop activity is built here from the intent it was started with, because Robolectric
        // does not launch started activities.
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, cropStart.intent).setup().get();
        ImageView cropView = crop.findViewById(R.id.crop_head_img);
        waitFor("picked image", () -> cropView.getDrawable() != null);
        assertEquals("移动和缩放", ((TextView) crop.findViewById(R.id.tv_toolbar_user_title)).getText().toString());
        crop.findViewById(R.id.tv_viewstub_toolbar_user).performClick();
        // Saving uploads and links the file, then finishes the crop activity.
        waitFor("upload", crop::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // headFileId is read from the store's user map, so the uploaded bytes can be looked up by
        // it.
        String fileId = (String) user.get("headFileId");
        assertTrue(server.store().file(fileId).body.length > 0);

        // Until the crop result is delivered, the header still shows the smaller placeholder.
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() < head.getWidth());
        // Hands the crop activity's result back to MainActivity as the system would.
        shadowOf(activity).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // the uploaded image, circle-cropped to the view (the placeholder is smaller)
        waitFor("new head image", () -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == head.getWidth());
    }

    @Test
    public void refusedOrFailedHeadUploadClosesTheLoadingDialog() throws Exception {
        userTab();
        // Started directly with an IMG_URL extra, skipping the picker, since only the save path is
        // under test here.
        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class,
                new Intent(activity, CropImgActivity.class).putExtra(CropImgActivity.IMG_URL, pickedImage())).setup().get();
        ImageView cropView = crop.findViewById(R.id.crop_head_img);
        waitFor("picked image", () -> cropView.getDrawable() != null);
        String upload = "zuul/systemsetting-service/file/upload", link = "modifyUserHeadPic";
        Map<String, StubServer.Handler> routes = routes();
        // Kept so that the finally block can restore the working handlers even when an assertion
        // fails partway.
        StubServer.Handler realUpload = routes.get(upload), realLink = routes.get(link);
        try {
            // Case one: the upload is refused with an error code and message.
            routes.put(upload, r -> StubServer.fail("2006", "上传失败"));
            saveFails(crop);
            routes.put(upload, realUpload);
            // Case two: the upload works but the link call says the image does not exist.
            routes.put(link, r -> StubServer.fail("2001", "图片不存在"));
            saveFails(crop);
            // Case three: the link call answers HTTP 500 with an empty body, which is not JSON.
            routes.put(link, r -> new StubServer.Reply(500, "text/plain", new byte[0]));
            saveFails(crop);
        } finally {
            routes.put(upload, realUpload);
            routes.put(link, realLink);
        }
        // None of the three failures may finish the crop screen, so the user can try again.
        assertFalse(crop.isFinishing());
    }

    private static void saveFails(CropImgActivity crop) {
        crop.findViewById(R.id.tv_viewstub_toolbar_user).performClick();
        // The save click is expected to show the loading dialog synchronously, so the newest
        // dialog is that one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Passes only once the failure path dismisses the dialog; a dismiss that never happens
        // times out here.
        waitFor("loading dialog closed", () -> !loading.isShowing());
    }

    @Test
    public void personalDataShowsSeventeenRowsReadOnlyOnesWithoutEditMark() {
        userTab();
        personalData();
        assertEquals("个人资料", shownText(R.id.tv_toolbar_user_title));
        // Counts adapter items rather than shown rows, so rows below the fold count too.
        assertEquals(17, ((RecyclerView) shownView(R.id.rv_user_personal_data)).getAdapter().getItemCount());
        assertEquals(name, row("用户名"));
        assertEquals(name, row("手机号"));
        assertEquals("北京市北京市海淀区", row("所在地区"));
        // Username, phone and region cannot be edited, so their rows hide the mark; the assertion
        // message names the failing row.
        for (String t : new String[]{"用户名", "手机号", "所在地区"}) assertFalse(t, editMark(t));
        for (String t : new String[]{"昵称", "真实姓名", "性别", "出生日期", "身高(cm)", "体重(kg)", "身份证号", "残疾类别", "残疾等级", "慢性病史"}) {
            assertTrue(t, editMark(t));
        }
    }

    @Test
    public void changeDataSelectDateAndTextModesSaveIntoTheRow() {
        signIn();
        // Seeded on the store's user before the tab opens; sex code 2 is expected to read as 女.
        user.put("sex", "2");
        user.put("birthday", "1985-06-15");
        openTab();
        personalData();
        assertEquals("女", row("性别"));

        clickText("性别");
        waitTitle("性别");
        waitFor("options", () -> withText("男") != null);
        // Each option row holds its label and a check icon, so each row is reached from its
        // label's parent.
        View female = (View) withText("女").getParent(), male = (View) withText("男").getParent();
        assertTrue(female.findViewById(R.id.iv_item_change_data_selected).isShown());
        assertFalse(male.findViewById(R.id.iv_item_change_data_selected).isShown());
        // Choosing 男 and saving stores sex code 1.
        clickText("男");
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        assertEquals("男", row("性别"));
        assertEquals("1", user.get("sex"));

        clickText("出生日期");
        waitTitle("出生日期");
        DatePicker picker = shownView(R.id.dp_change_data);
        assertEquals(1985, picker.getYear());
        // DatePicker months count from 0, so month 06 of the stored date reads back as 5.
        assertEquals(5, picker.getMonth());
        // Month 0 here is January, so the new date is 1990-01-05.
        picker.updateDate(1990, 0, 5);
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        // The row shows month and day without padding, while the store receives the zero-padded
        // form.
        assertEquals("1990-1-5", row("出生日期"));
        assertEquals("1990-01-05", user.get("birthday"));

        clickText("身份证号");
        waitTitle("身份证号");
        // Seventeen characters, one short of the accepted 18, so the format check rejects it and
        // the page stays open.
        typeShown(R.id.et_change_data, "11010819900105123");
        clickShown(R.id.tv_viewstub_toolbar_user);
        assertEquals("格式错误，请检查", ShadowToast.getTextOfLatestToast());
        // Eighteen characters ending in a lowercase x are accepted.
        typeShown(R.id.et_change_data, "11010819900105123x");
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        assertEquals("11010819900105123x", row("身份证号"));
        assertEquals("11010819900105123x", user.get("cardNum"));
    }

    @Test
    public void changeDataWarnsOnEmptyNumbersTakesAnUpperXAndAnUnreadBirthday() {
        signIn();
        // An empty birthday must not stop the date page from opening or saving.
        user.put("birthday", "");
        openTab();
        personalData();
        for (String t : new String[]{"身高(cm)", "体重(kg)"}) {
            clickText(t);
            waitTitle(t);
            // An empty numeric field is rejected with the same format message.
            typeShown(R.id.et_change_data, "");
            clickShown(R.id.tv_viewstub_toolbar_user);
            assertEquals("格式错误，请检查", ShadowToast.getTextOfLatestToast());
            // Going back without saving returns to the list, so the loop can open the next field.
            clickShown(R.id.iv_toolbar_user_back);
            waitTitle("个人资料");
        }
        clickText("身份证号");
        waitTitle("身份证号");
        // An uppercase X at the end is accepted too and stored as typed.
        typeShown(R.id.et_change_data, "11010819900105123X");
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        assertEquals("11010819900105123X", user.get("cardNum"));

        clickText("出生日期");
        waitTitle("出生日期");
        ((DatePicker) shownView(R.id.dp_change_data)).updateDate(1990, 0, 5);
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("个人资料");
        assertEquals("1990-01-05", user.get("birthday"));

        // the edit page may hand back an equal title that is another String object
        ((PersonalDataFragment) activity.getSupportFragmentManager().findFragmentByTag(PersonalDataFragment.class.getName()))
                .onChangeDataListener(new String("昵称"), "小红");
        waitFor("edited row", () -> "小红".equals(row("昵称")));
    }

    private static String login(String account, String password) throws Exception {
        // Posts a form straight to the stub login endpoint, outside the app, so the server's
        // current password can be checked.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(stubserver.StubServer.BASE + "login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + account + "1&password=" + cn.ac.ia.iot.healthlibrary.util.MD5Utils.md5(password)).getBytes());
        // Returns the reply's result field as a string.
        return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream())).getAsJsonObject().get("result").getAsString();
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        userTab();
        personalData();
        // On the personal-data page the toolbar's right-hand action opens the password page.
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitFor("password page", () -> shownView(R.id.btn_change_password) != null);
        typeShown(R.id.et_old_password, "wrong1");
        typeShown(R.id.et_new_password, "secret2");
        clickShown(R.id.btn_change_password);
        // The server refuses the wrong old password and the page stays open for another try.
        waitForToast("原密码错误");
        // Only the old-password field changes; the new field still holds secret2.
        typeShown(R.id.et_old_password, "secret1");
        clickShown(R.id.btn_change_password);
        waitForToast("修改成功");
        waitTitle("个人资料");
        // After the change the new password logs in (1) and the old one is refused (0).
        assertEquals("1", login(name, "secret2"));
        assertEquals("0", login(name, "secret1"));
    }

    private void collect(String articleId) {
        Map<String, Object> saved = new HashMap<>();
        // nextId gives each saved entry its own saveId, so the two entries stay distinct.
        saved.put("saveId", server.store().nextId("s"));
        saved.put("articleId", articleId);
        // Added directly to the store; the app sees it only on its next load of the list.
        server.store().list("collections", uid()).add(saved);
    }

    @Test
    public void collectionsListOpenAndUncollectRemovesThatRow() {
        userTab();
        click(R.id.ll_user_collection);
        waitFor("empty text", () -> withText("暂无收藏") != null);
        // Leaving and reopening the page makes it fetch again, now with the seeded entries.
        clickShown(R.id.iv_toolbar_user_back);
        collect("a001");
        collect("a002");
        click(R.id.ll_user_collection);
        waitFor("rows", () -> withText("科学健身的基本原则") != null && withText("上肢训练的正确姿势") != null);
        // Holds this adapter instance so it can be inspected after the list reloads.
        MultiItemTypeAdapter<?> rows = (MultiItemTypeAdapter<?>) ((RecyclerView) shownView(R.id.rv_collection)).getAdapter();
        clickText("上肢训练的正确姿势");
        waitFor("article page", () -> shownView(R.id.iv_toolbar_article_collect) != null);
        assertEquals("我的收藏", shownText(R.id.tv_toolbar_article_title));
        // Article pages load the web app with the article id in the URL fragment.
        assertEquals("http://127.0.0.1:18080/app/index.html#/?id=a002",
                shadowOf((android.webkit.WebView) shownView(R.id.web_view)).getLastLoadedUrl());
        // opening the article makes the list reload (the sticky article event); it is back before the star is tapped
        waitFor("list reloaded", () -> "上肢训练的正确姿势科学健身的基本原则".equals(titles(rows)));
        // Records where rows are removed, to show that un-collecting removes a single row rather
        // than redrawing the whole list.
        List<Integer> removed = new ArrayList<>();
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        // The drawable object marks the collected state; a different object means the star has
        // changed.
        Object collectedIcon = ((ImageView) shownView(R.id.iv_toolbar_article_collect)).getDrawable();
        clickShown(R.id.iv_toolbar_article_collect);
        waitFor("un-collected", () -> ((ImageView) shownView(R.id.iv_toolbar_article_collect)).getDrawable() != collectedIcon);
        assertEquals(1, server.store().list("collections", uid()).size());
        clickShown(R.id.iv_toolbar_article_back);
        waitTitle("我的收藏");
        // Only position 0 was removed: the a002 row that headed the list.
        assertEquals("[0]", removed.toString());
        assertEquals("科学健身的基本原则", titles(rows));

        // the last one removed elsewhere: a pull leaves only the empty text
        server.store().list("collections", uid()).clear();
        // Calls the listener directly instead of performing a swipe.
        pullListener(shownView(R.id.srl_collection)).onRefresh();
        waitFor("empty text", () -> withText("暂无收藏") != null);
        // titles is empty once no Collection rows remain; the empty-text item is not a Collection.
        assertEquals("", titles(rows));
    }

    private static android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener pullListener(View layout) {
        try {
            // The listener is a private field of the support SwipeRefreshLayout with no getter, so
            // reflection reads it; reflection failures surface as IllegalStateException.
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            return (android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String titles(MultiItemTypeAdapter<?> adapter) {
        StringBuilder titles = new StringBuilder();
        // getDatas may hold rows of other item types; only Collection titles are joined, in list
        // order and with no separator, so two titles compare as one string.
        for (Object row : adapter.getDatas()) {
            if (row instanceof Collection) titles.append(((Collection) row).getTitle());
        }
        return titles.toString();
    }

    @Test
    public void myDevicesListsStoredDevicesOrTheEmptyView() {
        userTab();
        click(R.id.ll_my_device);
        // With no stored device, the list shows the empty-notify view.
        waitFor("empty view", () -> shownView(R.id.tv_empty_notify) != null);
        assertEquals("我的设备", shownText(R.id.tv_toolbar_user_title));
        clickShown(R.id.iv_toolbar_user_back);
        // Stored locally through the app's util, not on the server; reopening the page picks it
        // up.
        cn.ac.ia.iot.sportshealth.util.BleDeviceUtils.addDevice(activity, new cn.ac.ia.iot.sportshealth.bean.BleDevice(
                cn.ac.ia.iot.sportshealth.bean.Equipments.MULTI_FIT_EQUIPMENT, "臂力器A", "AA:BB:CC:DD:EE:01", null));
        click(R.id.ll_my_device);
        waitFor("device row", () -> withText("臂力器A") != null);
        // The equipment name comes from the device type, not from the label the device was given.
        assertEquals("多功能训练器", shownText(R.id.tv_equipment_name));
        assertNull(shownView(R.id.tv_empty_notify));
        // The image may load after the row appears, hence the wait.
        waitFor("equipment image", () -> ((ImageView) shownView(R.id.img_equipment)).getDrawable() != null);
    }

    @Test
    public void settingsShowsCacheSizeAndClearsIt() throws Exception {
        userTab();
        File junk = new File(activity.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 3 × 1024 × 1024 = 3,145,728 bytes, shown as 3.0MB. The file is written before the
            // settings page opens, where the size is read.
            out.write(new byte[3 * 1024 * 1024]);
        }
        click(R.id.ll_user_set);
        waitTitle("设置");
        assertEquals("3.0MB", shownText(R.id.tv_set_cache_size));
        // The clear is checked right away, with no wait, for both the toast and the 0B label.
        clickShown(R.id.ll_set_cache);
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", shownText(R.id.tv_set_cache_size));
        assertFalse(junk.exists());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdate() {
        userTab();
        click(R.id.ll_user_set);
        clickShown(R.id.ll_set_about);
        waitTitle("关于");
        assertEquals("当前版本：1.0.0", shownText(R.id.tv_local_version));
        // The store's latest-app record is what the update check compares with the local version.
        Map<String, Object> newApp = server.store().newApp();
        try {
            // Equal to the local 1.0.0, so no update is offered.
            newApp.put("versionCode", "1.0.0");
            clickShown(R.id.tv_check_updates);
            waitForToast("当前已是最新版本");
            // A higher version makes the page show the update dialog.
            newApp.put("versionCode", "1.0.1");
            clickShown(R.id.tv_check_updates);
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("检测到软件版本更新", ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        } finally {
            // Reset so that later tests do not see a pending update.
            newApp.put("versionCode", "1.0.0");
        }
    }

    private void feedbackPage() {
        click(R.id.ll_user_set);
        clickShown(R.id.ll_set_feedback);
        waitTitle("反馈");
    }

    @Test
    public void feedbackChecksTextAndThemeThenIsStored() {
        userTab();
        feedbackPage();
        // Empty content is checked before the theme.
        clickShown(R.id.btn_feedback_submit);
        assertEquals("请输入您的反馈内容", ShadowToast.getTextOfLatestToast());
        typeShown(R.id.et_feedback_text_content, "希望增加夜间模式");
        Spinner themes = shownView(R.id.spinner_feedback_theme);
        // Once loaded, the theme spinner has five entries; submitting while the first is still
        // selected is refused below.
        waitFor("themes", () -> themes.getAdapter() != null && themes.getAdapter().getCount() == 5);
        idle();
        clickShown(R.id.btn_feedback_submit);
        assertEquals("请您选择反馈的主题", ShadowToast.getTextOfLatestToast());
        // Index 1 is stored as 功能建议.
        themes.setSelection(1);
        idle();
        clickShown(R.id.btn_feedback_submit);
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("反馈成功！", dialogMessage());
        List<Map<String, Object>> stored = server.store().list("feedback", uid());
        assertEquals(1, stored.size());
        assertEquals("功能建议", stored.get(0).get("theme"));
        assertEquals("希望增加夜间模式", stored.get(0).get("content"));
        // Dismissing the success dialog returns to settings.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitTitle("设置");
    }

    @Test
    public void feedbackHistoryIsPagedNewestFirst() throws Exception {
        signIn();
        for (int i = 0; i < 25; i++) {
            Map<String, Object> f = new HashMap<>();
            // Seconds 00 to 24 give each entry its own time, so entry i is newer than entry i−1
            // and 反馈24 is the newest.
            f.put("createTime", String.format("2019-01-01 10:00:%02d", i));
            f.put("theme", "其他");
            f.put("content", "反馈" + i);
            f.put("state", "待处理");
            server.store().list("feedback", uid()).add(f);
        }
        openTab();
        feedbackPage();
        // On the feedback page the toolbar's right-hand action opens the history.
        clickShown(R.id.tv_viewstub_toolbar_user);
        waitTitle("反馈历史");
        RecyclerView list = shownView(R.id.lv_feedback_history);
        // With 25 entries stored, the first page brings the adapter to 21 items: 反馈24 is shown,
        // while 反馈4 belongs to a later page.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 21);
        assertNotNull(withText("反馈内容： 反馈24"));
        assertNull(withText("反馈内容： 反馈4"));
        // a failed next page is asked for again by the next scroll
        String path = "systemsetting-service/feedback/listFeedbacksByUser";
        // put returns the handler it replaced, which is kept for the finally block.
        StubServer.Handler real = routes().put(path, r -> StubServer.fail("1003", "服务器忙"));
        try {
            list.smoothScrollToPosition(20);
            waitFor("failed page", () -> {
                // Smooth scrolling moves in timed steps, so each poll advances the main looper by
                // 100 ms to let it reach the end and ask for the next page.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return "获取数据失败 : 服务器忙".equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            routes().put(path, real);
        }
        // Going back to the top and scrolling down again repeats the request that failed.
        list.scrollToPosition(0);
        idle();
        list.smoothScrollToPosition(20);
        waitFor("second page", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The five remaining entries take the count from 21 to 26.
            return list.getAdapter().getItemCount() == 26;
        });
        list.scrollToPosition(24);
        idle();
        // 反馈0, the oldest entry, ends the list.
        assertNotNull(withText("反馈内容： 反馈0"));
    }

    private static String sessionToken() {
        // Mode 0 is MODE_PRIVATE; the cookie store keeps each cookie as a string value.
        for (Object c : RuntimeEnvironment.getApplication().getSharedPreferences("cookies_prefs", 0).getAll().values()) {
            String v = String.valueOf(c);
            // Skips the 10 characters of "SESSIONID=" and stops at the first ';', so
            // "SESSIONID=abc; Path=/" gives "abc".
            if (v.startsWith("SESSIONID=")) return v.substring(10, v.indexOf(';'));
        }
        // null when no session cookie is stored.
        return null;
    }

    @Test
    public void logoutConfirmsEndsTheSessionAndShowsSignIn() {
        userTab();
        String token = sessionToken();
        // Before logout, the token maps to this user on the server.
        assertEquals(uid(), server.store().sessionUser(token));
        click(R.id.ll_user_logout);
        assertEquals("确定退出登录？", dialogMessage());
        // Confirming ends the session on the server and returns to the sign-in page.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("sign-in page", () -> shown(R.id.btn_sign_in));
        assertFalse(shown(R.id.tl_main));
        // The old token no longer resolves to a user.
        assertNull(server.store().sessionUser(token));
    }
}
