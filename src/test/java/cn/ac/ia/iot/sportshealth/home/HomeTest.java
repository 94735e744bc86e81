/*
 * Drives the home screen against the stub server: the header counts, the paged article list, and
 * the article web page with collect and share. It also covers the floating buttons, the loading
 * dialog, and the update check with its dialogs and download. Tests find the home fragment by
 * searching the nested fragment managers, and they read list state straight from the adapter's
 * data list. The list holds article beans plus the adapter's FOOT or END marker. Tests that change
 * the server's route table, seeded articles or newest-app record put them back afterwards, in
 * finally blocks or in the @After method.
 */
package cn.ac.ia.iot.sportshealth.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter.TAG;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.fitness.equipments.EquipmentFragment;
import cn.ac.ia.iot.sportshealth.home.bean.CommonSense;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * The list route shared by the tests that swap its handler.
     */
    private static final String LIST = "courseware-service/courseware/course/getPublishDocumentByFolderId";

    @After
    public void restoreNewApp() {
        server.store().newApp().put("versionCode", "1.0.0");
        server.store().newApp().put("isInstall", 0);
    }

    private HomeFragment home() {
        return find(activity.getSupportFragmentManager().getFragments(), HomeFragment.class);
    }

    /**
     * A depth-first search that only descends into fragments that are added. It returns the first
     * fragment of the class, or null if none matches.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> c) {
        for (Fragment f : fragments) {
            if (c.isInstance(f)) return c.cast(f);
            T t = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), c) : null;
            if (t != null) return t;
        }
        return null;
    }

    private String homeSignedIn() {
        String name = signedIn();
        // A first row of type CommonSense shows that articles have arrived; a list of one row is
        // not enough.
        waitFor("home list", () -> home() != null && rows().size() > 1 && rows().get(0) instanceof CommonSense);
        return name;
    }

    private RecyclerView list() {
        return home().getView().findViewById(R.id.rv_home);
    }

    private List<Object> rows() {
        return ((LoadMoreAbleMultiItemTypeAdapter<?>) list().getAdapter()).getDatas();
    }

    private static void idleFor(long ms) {
        // Robolectric's paused main looper runs only the tasks that fall due within this much
        // simulated time, so delayed posts from scrolling get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void scrollToEnd() {
        RecyclerView rv = list();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The two waits let the jump, and then the small scroll, finish their delayed work before
        // the caller checks the rows.
        idleFor(100);
        rv.smoothScrollBy(0, 50);
        idleFor(500);
    }

    private void pullToRefresh() throws Exception {
        // Same reflective call as a swipe would make; nothing is idled here, so callers wait for
        // the result themselves.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(view(R.id.srl_common_sense))).onRefresh();
    }

    private String uid(String name) {
        return (String) server.store().findUser(name).get("userId");
    }

    @Test
    public void headerShowsCountsFromStoredRecordsAndNoUpdateDialogForSameVersion() throws Exception {
        String name = homeSignedIn();
        waitFor("header", () -> shown(R.id.ll_head));
        assertFalse(shown(R.id.shimmer_layout));
        assertEquals("0", text(R.id.tv_head_day));
        assertEquals("0", text(R.id.tv_head_time));

        // Three records on two distinct dates: the header should count 3 uses over 2 days. Each
        // record holds only a USE_TIME.
        for (String time : new String[]{"2019-05-01 08:00:00", "2019-05-01 18:00:00", "2019-05-03 09:00:00"}) {
            Map<String, Object> record = new HashMap<>();
            record.put("USE_TIME", time);
            server.store().records(uid(name)).add(record);
        }
        pullToRefresh();
        waitFor("counts", () -> "3".equals(text(R.id.tv_head_time)));
        assertEquals("2", text(R.id.tv_head_day));
        // The server's version equals the installed one, so no update dialog is expected.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof MaterialDialog);
        }
    }

    @Test
    public void listPagesUntilLengthShowsOneEndRowAndRefreshStartsAgain() throws Exception {
        homeSignedIn();
        // Page one holds 20 articles at positions 0 to 19, with the FOOT marker at position 20.
        assertEquals(21, rows().size());
        assertEquals(TAG.FOOT, rows().get(20));
        scrollToEnd();
        // Page two adds 5 articles at positions 20 to 24 and moves FOOT to 25, for 26 rows.
        waitFor("second page", () -> rows().size() == 26);
        CommonSense last = (CommonSense) rows().get(24);
        // The last seeded article is expected to come back with an empty saveId and an empty image
        // URL.
        assertEquals("", last.getSaveId());
        assertEquals("", last.getSysFile().getImgUrl());
        scrollToEnd();
        // Once all articles are loaded, END takes FOOT's place and the size stays at 26; a further
        // scroll adds nothing.
        waitFor("end row", () -> rows().get(25) == TAG.END);
        scrollToEnd();
        assertEquals(26, rows().size());

        pullToRefresh();
        // Refresh drops back to page one with FOOT, and paging then works again as before.
        waitFor("first page again", () -> rows().size() == 21 && rows().get(20) == TAG.FOOT);
        scrollToEnd();
        waitFor("second page again", () -> rows().size() == 26 && rows().get(25) == TAG.FOOT);
    }

    @Test
    public void errorAndEmptyRowsThenTapReloads() throws Exception {
        Map<String, StubServer.Handler> map = routes();
        StubServer.Handler real = map.get(LIST);
        // The seeded array is the live one the server reads from, so it is emptied and refilled in
        // place; the deep copy holds the original items for restoring.
        JsonArray articles = server.store().seedArray("articles");
        JsonArray saved = articles.deepCopy();
        try {
            // The failure's message appears in the toast after the fixed prefix.
            server.route(LIST, r -> StubServer.fail("1003", "服务器忙"));
            signedIn();
            waitForToast("获取数据失败 : 服务器忙");
            waitFor("error row", () -> shown(R.id.tv_empty_notify));
            assertEquals("加载失败，请下拉重试", text(R.id.tv_empty_notify));

            map.put(LIST, real);
            while (articles.size() > 0) articles.remove(0);
            ((View) view(R.id.tv_empty_notify).getParent()).performClick();
            waitFor("empty row", () -> "暂无数据".equals(text(R.id.tv_empty_notify)) && shown(R.id.tv_empty_notify));

            articles.addAll(saved);
            ((View) view(R.id.tv_empty_notify).getParent()).performClick();
            waitFor("rows", () -> rows().size() == 21);
        } finally {
            map.put(LIST, real);
            while (articles.size() > 0) articles.remove(0);
            articles.addAll(saved);
        }
    }

    private WebFragmentImpl openFirstArticle() {
        // Lets pending list work settle so the first row's holder and card exist before the click.
        idleFor(100);
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_item_home_common_sense).performClick();
        waitFor("article page", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(WebFragmentImpl.class.getName());
            return f != null && f.isResumed();
        });
        return (WebFragmentImpl) activity.getSupportFragmentManager().findFragmentByTag(WebFragmentImpl.class.getName());
    }

    @Test
    public void articleOpensFromServerCollectsSharesAndUpdatesRow() throws Exception {
        String uid = uid(homeSignedIn());
        CommonSense first = (CommonSense) rows().get(0);
        WebFragmentImpl page = openFirstArticle();
        assertEquals("健康常识", text(R.id.tv_toolbar_article_title));
        WebView web = page.getView().findViewById(R.id.web_view);
        // The article page URL ends in the article's id.
        assertEquals("http://127.0.0.1:18080/app/index.html#/?id=" + first.getArticleId(), shadowOf(web).getLastLoadedUrl());

        allowClick();
        click(R.id.iv_toolbar_article_collect);
        waitForToast("收藏成功");
        // Collections are stored per user, so the one just added is found under this user's id.
        List<Map<String, Object>> collections = server.store().list("collections", uid);
        assertEquals(first.getArticleId(), collections.get(0).get("articleId"));

        click(R.id.iv_toolbar_article_share);
        // Share starts a chooser that wraps the send intent; the subject is the article title, and
        // the text includes the loaded page URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shadowOf(web).getLastLoadedUrl()));

        click(R.id.iv_toolbar_article_back);
        // The same row object is changed in place when the page closes, taking the collected flag
        // and the saveId the server stored.
        waitFor("row collected", () -> first.getIsCollected() == 1);
        assertEquals(collections.get(0).get("saveId"), first.getSaveId());

        openFirstArticle();
        allowClick();
        click(R.id.iv_toolbar_article_collect);
        waitForToast("取消收藏成功");
        // Uncollecting removes the entry from the very list fetched earlier, which is now empty.
        assertTrue(collections.isEmpty());
        click(R.id.iv_toolbar_article_back);
        waitFor("row not collected", () -> first.getIsCollected() == 0);
    }

    @Test
    public void shareOnAPageOpenedWithoutArticleDoesNotCrash() {
        homeSignedIn();
        ((BaseFragment) home().getParentFragment()).start(WebFragmentImpl.newInstance(StubServer.BASE + "app/index.html"));
        waitFor("page", () -> activity.getSupportFragmentManager().findFragmentByTag(WebFragmentImpl.class.getName()) != null);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(WebFragmentImpl.class.getName());
        waitFor("page shown", page::isResumed);
        click(R.id.iv_toolbar_article_share);
        assertTrue(page.isResumed());
    }

    @Test
    public void floatingButtonsOpenEquipmentPage() {
        homeSignedIn();
        for (int fab : new int[]{R.id.fab_home, R.id.fab_home_fold}) {
            view(fab).performClick();
            waitFor("equipment page", () -> activity.getSupportFragmentManager()
                    .findFragmentByTag(EquipmentFragment.class.getName()) != null);
            // Returns home and waits for the equipment page to be gone, so the second button
            // starts from the same state as the first.
            activity.getSupportFragmentManager().popBackStack();
            waitFor("back home", () -> activity.getSupportFragmentManager()
                    .findFragmentByTag(EquipmentFragment.class.getName()) == null);
        }
    }

    @Test
    public void optionalUpdateOffersDownloadAndCancel() {
        // 1.0.1 is newer than the installed 1.0.0, so an optional update dialog with download and
        // cancel is offered.
        server.store().newApp().put("versionCode", "1.0.1");
        homeSignedIn();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到软件版本更新", dialog.getTitleView().getText().toString());
        assertEquals("下载", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("取消", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Accepts the required update the server offers; returns the download's progress dialog. */
    private MaterialDialog downloadRequiredUpdate() {
        server.store().newApp().put("versionCode", "2.0");
        // A newer version with isInstall 1 makes the update required, so the cancel button is
        // hidden. The package manager shadow allows install requests.
        server.store().newApp().put("isInstall", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        homeSignedIn();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载最新安装包", progress.getContentView().getText().toString());
        return progress;
    }

    @Test
    public void requiredUpdateThatCannotBeSavedIsNotInstalled() {
        // a folder where the package file goes: writing it fails
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sport.apk").mkdirs());
        MaterialDialog progress = downloadRequiredUpdate();
        waitForToast("下载失败:保存安装包失败");
        assertFalse(progress.isShowing());
        // A failed save must not start any installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateDownloadsApkAndStartsInstaller() throws Exception {
        MaterialDialog progress = downloadRequiredUpdate();
        waitFor("installer", () -> {
            // peek leaves the intent queued, so the getNextStartedActivity call that follows still
            // returns it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
        // ISO-8859-1 maps each byte to one char, so the file's raw bytes can be searched: a ZIP
        // starts with "PK" and names its entries, here version.txt.
        String zip = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "sport.apk").toPath()), "ISO-8859-1");
        assertTrue(zip.startsWith("PK") && zip.contains("version.txt"));
    }

    @Test
    public void loaderShowsAndHidesWhenLoadingEnds() {
        homeSignedIn();
        home().showLoading();
        idle();
        // showLoading shows an AppCompatDialog containing dialog_tip, and hideLoading dismisses
        // that same dialog.
        AppCompatDialog loader = (AppCompatDialog) ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        assertNotNull(loader.findViewById(R.id.dialog_tip));
        home().hideLoading();
        idle();
        assertFalse(loader.isShowing());
    }

    @Test
    public void compareVersionBranches() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("1.0.0", UpdateApkUtils.getLocalVersionName(ctx));
        assertFalse(UpdateApkUtils.compareVersion(ctx, "1.0.0"));
        assertTrue(UpdateApkUtils.compareVersion(ctx, "1.0.1"));
        assertTrue(UpdateApkUtils.compareVersion(ctx, "1.1"));
        assertFalse(UpdateApkUtils.compareVersion(ctx, "0.9.9"));
        assertFalse(UpdateApkUtils.compareVersion(ctx, "1.0"));
        assertFalse(UpdateApkUtils.compareVersion(ctx, "1.0.0.0"));
        assertTrue(UpdateApkUtils.compareVersion(ctx, "1.0.0.1"));
    }
}
