/*
 * Drives the contacts page through the running app against the in-process server: which
 * instructors a user's county brings, the empty state and a pull that fills it, the new-message
 * dot, and rating an instructor. Each test signs in a user of a given county, opens the contacts
 * page and finds rows by their text. A pull is simulated by calling the layout's refresh listener
 * directly. Server state is changed in two ways: through the store for county and stored
 * evaluations, and by swapping a route handler for a failing one and putting it back afterwards.
 */
package cn.ac.ia.iot.sportshealth.contract;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.ImTestBase;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContractTest extends ImTestBase {

    /**
     * The listener field is private, so reflection is the only way to get it; calling onRefresh
     * runs the page's reload without a swipe gesture.
     */
    private void pull() throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(view(R.id.srl_contracts))).onRefresh();
    }

    /**
     * The dot is looked up in the row's parent, so it must sit in the same item layout as the
     * contact's name.
     */
    private View dot(String contact) {
        return ((View) rowOf(contact).getParent()).findViewById(R.id.contact_new_message);
    }

    @Test
    public void listsTheInstructorsOfTheUsersCountyAndItsParents() {
        signIn(userOf("110108"));
        contacts();
        assertNotNull(rowOf("赵明"));
        assertNotNull(rowOf("王建华"));
        // The county 110108 user must see its own county's and its parents' instructors but not
        // this one, who only appears later for county 310000.
        assertNull(rowOf("陈志强"));
        assertTrue(shown(R.id.tv_user_evaluate));
    }

    @Test
    public void noInstructorShowsTheEmptyTextWithoutEvaluateUntilAPullFindsOne() throws Exception {
        String name = userOf("999999");
        signIn(name);
        contacts();
        assertNotNull(rowOf("您尚未绑定指导员"));
        assertFalse(shown(R.id.tv_user_evaluate));

        // Moves the signed-in user to another county on the server only; the app learns of it only
        // through the following pull.
        server.store().findUser(name).put("orgId", "310000");
        pull();
        waitFor("instructor after pull", () -> rowOf("陈志强") != null);
        assertNull(rowOf("您尚未绑定指导员"));
        assertTrue(shown(R.id.tv_user_evaluate));
        // The page itself must stop the spinner once the reload answers, since calling the
        // listener never started it.
        assertFalse(((SwipeRefreshLayout) view(R.id.srl_contracts)).isRefreshing());
    }

    @Test
    public void aMessageFromAContactShowsTheDotOnThatContactOnly() throws Exception {
        String name = userOf("110108");
        signIn(name);
        contacts();
        assertFalse(dot("赵明").isShown());

        // The message is posted over HTTP by the other IM party and reaches the app through its IM
        // connection, so the dot appears asynchronously.
        imSend(INSTRUCTOR, uid(name), "今天练了吗？");
        waitFor("new-message dot", () -> dot("赵明").isShown());
        assertFalse(dot("王建华").isShown());
    }

    @Test
    public void evaluatesTheInstructorWithTheServersLevels() throws Exception {
        String name = userOf("110108");
        signIn(name);
        contacts();
        click(R.id.tv_user_evaluate);
        waitFor("instructor", () -> rowOf("您的指导员是:  王建华") != null);
        Spinner levels = view(R.id.spinner_evaluate_instructor);
        waitFor("levels", () -> levels.getAdapter() != null && levels.getCount() == 5);
        assertEquals("请选择", levelText(levels, 0));
        assertEquals("非常满意", levelText(levels, 1));
        // Read once before any submit and checked again after each one, so the assertions rely on
        // this being the store's live list.
        List<Map<String, Object>> stored = server.store().list("evaluations", uid(name));

        click(R.id.tv_viewstub_toolbar_user);
        waitForToast("请输入您的评价");

        type(R.id.et_evaluate_instructor_text_content, "指导很耐心");
        click(R.id.tv_viewstub_toolbar_user);
        // A missing level is only signalled by a 200 ms vibration; the following check shows
        // nothing was stored.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertTrue(stored.isEmpty());

        // Position 0 is the "请选择" placeholder, so 2 is the second real level, and it is stored as
        // the string "2".
        levels.setSelection(2);
        idle();
        click(R.id.tv_viewstub_toolbar_user);
        waitFor("评价成功！", () -> "评价成功！".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(1, stored.size());
        assertEquals("900001", stored.get(0).get("insId"));
        assertEquals("2", stored.get(0).get("level"));
        assertEquals("指导很耐心", stored.get(0).get("content"));
    }

    @Test
    public void evaluateAfterAFailedInstructorRequestOnlyTells() throws Exception {
        signIn(userOf("110108"));
        contacts();
        Map<String, StubServer.Handler> routes = routes();
        // Map.put returns the handler it replaces, which the finally block puts back so later
        // requests get real answers.
        StubServer.Handler real = routes.put("systemsetting-service/status", r -> StubServer.fail("1003", "服务器忙"));
        try {
            click(R.id.tv_user_evaluate);
            waitForToast("服务器忙");
        } finally {
            routes.put("systemsetting-service/status", real);
        }
        // After the failed request the evaluate page still opens and loads its levels; only the
        // instructor is unknown.
        Spinner levels = view(R.id.spinner_evaluate_instructor);
        waitFor("levels", () -> levels.getAdapter() != null && levels.getCount() == 5);
        type(R.id.et_evaluate_instructor_text_content, "指导很耐心");
        levels.setSelection(2);
        idle();
        click(R.id.tv_viewstub_toolbar_user);
        // Read at once with no wait, so the app shows this toast synchronously on submit instead
        // of sending a request without an instructor.
        assertEquals("未获取到指导员信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Spinner items are EvaluateLevel beans, and the shown text is their level value.
     */
    private static String levelText(Spinner s, int position) {
        return ((cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.EvaluateLevel) s.getItemAtPosition(position))
                .getLevelValue();
    }
}
