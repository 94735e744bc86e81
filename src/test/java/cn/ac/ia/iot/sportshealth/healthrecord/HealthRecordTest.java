/*
 * Exercises the health-record tab end to end against the stub server. Each test creates a
 * signed-in user, posts equipment records for that user through the server's save endpoint, then
 * opens the tab and checks the rows. The rows come from the visible text of each bound row. Tests
 * also page through the list, refresh it, open record details and open the weekly report. The uid
 * field ties the two steps together, so signedInWith must run before save or any store lookup.
 */
package cn.ac.ia.iot.sportshealth.healthrecord;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.HealthRecordDetailsFragment;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordBlankItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordHeaderItem;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthRecordTest extends AppTestBase {
    /**
     * Posted as dataArray with every record; the details test expects its four values 30, 12.5, 15
     * and 14 to appear as detail rows.
     */
    private static final String DATA = "{\"101103\":30,\"101104\":12.5,\"101101\":15,\"101102\":14}";
    private String uid;

    /** Signs a new user in, then posts records through the server's saveEquipmentUseData with that user's session. */
    private void signedInWith(int multiFit, int other) throws Exception {
        // signedIn() yields the user's name; the store maps it to the userId that save and the
        // store queries need.
        uid = (String) server.store().findUser(signedIn()).get("userId");
        // Type "1" records are the ones that open details; the other type only shows a toast when
        // clicked.
        save("1", multiFit);
        save("2", other);
    }

    private void save(String type, int n) throws Exception {
        // Each call opens a fresh store session, so posting does not depend on the app's own
        // cookie and still works after the app's session has expired.
        String cookie = StubServer.COOKIE + "=" + server.store().newSession(uid);
        for (int i = 0; i < n; i++) {
            FormBody form = new FormBody.Builder().add("equipmentType", type).add("dataArray", DATA)
                    .add("level", "1").add("usePosture", "站姿").add("body", "手臂酸").build();
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(StubServer.BASE
                    + "equipment-service/equipment/scientific-fitness/saveEquipmentUseData").header("Cookie", cookie).post(form).build()).execute()) {
                // Stops the test at once if the server rejects a save, before the list is ever
                // opened.
                assertTrue(r.body().string().contains("\"result\":\"1\""));
            }
        }
    }

    private RecyclerView openTab() {
        TabLayout tabs = view(R.id.tl_main);
        tabs.getTabAt(1).select();
        idle();
        RecyclerView rv = view(R.id.rv_health_record);
        // Waiting for more than one item means the records have loaded, not just the first row.
        waitFor("records", () -> rv.getAdapter().getItemCount() > 1);
        return rv;
    }

    /** The texts of every row, each row's texts joined by "|"; rows are brought into view one by one. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds holders only near the visible area, so without the scroll
            // findViewHolderForAdapterPosition would return null for rows further down.
            rv.scrollToPosition(i);
            idle();
            StringBuilder s = new StringBuilder();
            texts(rv.findViewHolderForAdapterPosition(i).itemView, s);
            rows.add(s.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        // Hidden views are skipped together with all their children, so labels that are not shown
        // never appear in the joined text.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(out.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String today() {
        // Uses the same pattern as the day titles; records saved during a test carry today's date,
        // so this is the title they are grouped under.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void listShowsHeaderDayTitlesAndRecordsGroupedByDayNewestFirst() throws Exception {
        signedInWith(3, 0);
        List<Map<String, Object>> recs = server.store().records(uid);
        // The store is changed under its own lock because the server may read it from another
        // thread. This leaves one record today and one on each of two older days.
        synchronized (server.store()) {
            recs.get(0).put("USE_TIME", "2020-01-02 08:00:00");
            recs.get(1).put("USE_TIME", "2020-01-03 09:30:00");
        }
        RecyclerView rv = openTab();
        List<String> rows = rows(rv);
        assertEquals("健康评估报告", rows.get(0));
        assertEquals(today(), rows.get(1));
        assertTrue(rows.get(2).startsWith("多功能训练器|" + today()));
        assertEquals("2020-01-03", rows.get(3));
        assertEquals("多功能训练器|2020-01-03 09:30:00", rows.get(4));
        assertEquals("2020-01-02", rows.get(5));
        assertEquals("多功能训练器|2020-01-02 08:00:00", rows.get(6));
        // Seven rows are checked by content; the eighth is one trailing row after the last record.
        assertEquals(8, rows.size());
        ImageView image = rv.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.im_equipment_record);
        // The equipment image loads asynchronously, so the test waits for a drawable instead of
        // asserting straight away.
        waitFor("equipment image", () -> image.getDrawable() != null);
    }

    @Test
    public void newUserSeesHeaderAndBlankRow() throws Exception {
        signedInWith(0, 0);
        RecyclerView rv = openTab();
        List<Object> items = ((MultiItemTypeAdapter<Object>) rv.getAdapter()).getDatas();
        assertTrue(items.get(0) instanceof HealthRecordHeaderItem);
        assertTrue(items.get(1) instanceof HealthRecordBlankItem);
        assertEquals(3, items.size());
    }

    @Test
    public void scrollingLoadsMorePagesUntilLengthThenShowsEndAndRetriesAFailedPage() throws Exception {
        signedInWith(21, 0);
        RecyclerView rv = openTab();
        // 21 records all fall on today: 1 header + 1 day title + the 20 records of page one + 1
        // trailing row = 23.
        assertEquals(1 + 1 + 20 + 1, rv.getAdapter().getItemCount());
        String list = "equipment-service/equipment/scientific-fitness/getEquipmentUseRecordList";
        Map<String, StubServer.Handler> routes = routes();
        StubServer.Handler real = routes.get(list);
        try {
            // Every list call now fails with a 500, so the load-more that the scroll triggers
            // fails and shows a toast. The real handler goes back in finally even if the wait
            // times out.
            server.route(list, r -> new StubServer.Reply(500, "text/plain", new byte[0]));
            scrollToEnd(rv);
            waitFor("failed page 2", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据失败"));
        } finally {
            routes.put(list, real);
        }
        scrollToEnd(rv);
        // The retry loads the 21st record, and the count rises from 23 to 25: the record plus one
        // more title row.
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 1 + 2 + 21 + 1);
        scrollToEnd(rv);
        waitFor("end row", () -> rows(rv).get(24).equals("没有更多了"));
        // The count stays at 25 after the end is reached, so the end row takes the trailing row's
        // place instead of adding a new one.
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Jumps to the last row, then makes a small real scroll so the list reports scroll
        // movement with the end already in view.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        rv.smoothScrollBy(0, 10);
        idle();
    }

    @Test
    public void pullToRefreshShowsNewRecordsAndAFailedCallShowsTheErrorRow() throws Exception {
        signedInWith(1, 0);
        RecyclerView rv = openTab();
        // 4 = header + day title + one record + trailing row; saving one more record and
        // refreshing gives 5.
        assertEquals(4, rv.getAdapter().getItemCount());
        save("1", 1);
        refresh();
        waitFor("refreshed", () -> rv.getAdapter().getItemCount() == 5);

        // Invalidates the app's session, so the next refresh fails with the login-expired toast
        // and the error row replaces the records.
        server.store().expireSessions();
        refresh();
        waitForToast("获取数据失败 : 登录状态已失效，请重新登录");
        assertEquals("加载失败，请下拉重试", ((TextView) rv.findViewById(R.id.tv_empty_notify)).getText().toString());
    }

    private void refresh() throws Exception {
        // No swipe gesture exists in the test, so the listener is read from the support library's
        // private mListener field and called directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(view(R.id.srl_health_record))).onRefresh();
        idle();
    }

    @Test
    public void multiFitRecordOpensDetailsOtherEquipmentShowsToast() throws Exception {
        signedInWith(1, 1);
        RecyclerView rv = openTab();
        // Called only to bind every row, so the holders at positions 2 and 3 exist; the result is
        // not used.
        rows(rv);
        // newest first: the other equipment's record, then the multi-fit one
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("当前为测试数据，不予跳转！", ShadowToast.getTextOfLatestToast());
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        waitFor("details", () -> activity.getSupportFragmentManager().findFragmentByTag(HealthRecordDetailsFragment.class.getName()) != null);
        RecyclerView details = view(R.id.rv_health_record_details);
        waitFor("detail rows", () -> details.getAdapter() != null);
        assertEquals("多功能训练器", text(R.id.tv_toolbar_user_title));
        // The posture comes from usePosture and the numbers from DATA; the posted body text
        // appears separately in tv_describe.
        assertEquals("[运动姿势|站姿|, 坚持时间|30|秒, 消耗热量|12.5|千卡, 右臂次数|15|次, 左臂次数|14|次, 反馈评价|效果很好|, 反馈信息||]",
                rows(details).toString());
        assertEquals("手臂酸", text(R.id.tv_describe));
    }

    @Test
    public void weeklyReportOpensServerPageWithRecordsOrToastsWithout() throws Exception {
        signedInWith(0, 0);
        RecyclerView rv = openTab();
        rows(rv);
        // Position 0 is the report header; with no records it only toasts.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForToast("暂无运动记录");

        save("1", 1);
        // No refresh happens between the save and this click, so the record check is made when the
        // header is clicked.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("report page", () -> activity.getSupportFragmentManager().findFragmentByTag(WebFragmentImpl.class.getName()) != null);
        idle();
        String url = shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.BASE + "app/index.html#/weekly?weeklyId=w"));
        assertEquals("健康评估报告", text(R.id.tv_toolbar_article_title));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(StubServer.BASE + "app/weekly.html?weeklyId="
                + url.substring(url.indexOf("=") + 1)).build()).execute()) {
            assertTrue(r.body().string().contains("运动 1 次"));
        }
    }
}
