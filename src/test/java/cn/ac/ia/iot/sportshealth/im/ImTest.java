package cn.ac.ia.iot.sportshealth.im;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview.ImConvActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.common.a_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ImTest extends ImTestBase {

    private static long imLogins() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("0Success")).count();
    }

    private static String imGet(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    private RecyclerView messages() {
        return view(R.id.activity_chat_message_list);
    }

    /** Drags the list's content down by hand, as a pull on the refresh layout. */
    private void pullDown() {
        View refresh = view(R.id.activity_chat_refresh);
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 60, 500};
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (float y : ys) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[2], 0));
        idle();
    }

    @Test
    public void homeSignsInToImEachTimeItOpens() throws Exception {
        String name = userOf("110108");
        signIn(name);
        waitFor("IM login", () -> imLogins() > 0);
        // the result is only logged, once per log adapter (each test's application adds one)
        long once = imLogins();

        launch();
        waitFor("IM login again", () -> imLogins() == 2 * once);
    }

    @Test
    public void chatSendsATextAndShowsTheInstructorsAnswer() throws Exception {
        String name = userOf("110108");
        signIn(name);
        contacts();
        openChat("赵明");
        assertEquals("赵明", ((Toolbar) view(R.id.activity_chat_toolbar)).getTitle());
        assertFalse(view(R.id.chat_send_message).isEnabled());

        type(R.id.chat_input_txt, "赵老师好");
        view(R.id.chat_send_message).performClick();
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        TextView state = ((View) rowOf("赵老师好").getParent()).findViewById(R.id.im_chat_send_state);
        assertEquals("发送中", state.getText().toString());
        assertTrue(state.isShown());
        assertEquals("", text(R.id.chat_input_txt));
        waitFor("sent", () -> !state.isShown());
        assertTrue(imGet("im/history?username=" + INSTRUCTOR + "&peer=" + uid(name)).contains("赵老师好"));

        imSend(INSTRUCTOR, uid(name), "练完记得拉伸");
        waitFor("answer on screen", () -> rowOf("练完记得拉伸") != null);
        assertEquals(2, messages().getAdapter().getItemCount());

        // the SDK hands the newest message over once more: the chat's duplicate check keeps it out
        a_2.a(0, "", JMessageClient.getSingleConversation(INSTRUCTOR, "YOUR_JPUSH_APP_KEY")
                .getMessagesFromNewest(0, 1).get(0));
        imSend(INSTRUCTOR, uid(name), "明天见");
        waitFor("next answer", () -> rowOf("明天见") != null);
        assertEquals(3, messages().getAdapter().getItemCount());
    }

    @Test
    public void historyShowsTheNewestPageAndOlderOnesOnPull() throws Exception {
        String name = userOf("110108");
        for (int i = 1; i <= 20; i++) {
            imSend(INSTRUCTOR, uid(name), "第" + i + "条");
        }
        signIn(name);
        contacts();
        openChat("赵明");
        RecyclerView list = messages();
        assertEquals(18, list.getAdapter().getItemCount());
        assertNotNull(rowOf("第20条"));

        list.scrollToPosition(17);
        idle();
        assertNotNull(rowOf("第3条"));
        pullDown();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(0f, list.getTranslationY(), 0f);
        list.scrollToPosition(19);
        idle();
        assertNotNull(rowOf("第1条"));
    }

    @Test
    public void messagesSentWhileSignedOutAreHandedOverAtLoginAndShownInTheChat() throws Exception {
        String name = userOf("110108");
        imSend(INSTRUCTOR, uid(name), "有空来活动室");
        signIn(name);
        waitFor("hand-over at IM login", () -> server.store().list("imInbox", uid(name)).isEmpty());
        contacts();
        openChat("赵明");
        assertNotNull(rowOf("有空来活动室"));
        assertEquals(1, messages().getAdapter().getItemCount());
    }

    @Test
    public void conversationListOpens() {
        chat = Robolectric.buildActivity(ImConvActivity.class).setup().get();
        assertNotNull(rowOf("会话"));
    }
}
