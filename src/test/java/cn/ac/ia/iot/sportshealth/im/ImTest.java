/*
 * Robolectric tests of the instant-messaging screens: IM sign-in on each launch, sending a text
 * and receiving answers, a failed send, paged history with pull-to-refresh, hand-over of messages
 * kept while signed out, streams bound to the chat's lifecycle, and the conversation list. Most
 * tests create a user with userOf, sign in, open the contacts tab and tap the instructor to start
 * the chat activity. They then read the screen through rowOf, which finds only shown views. Text
 * from the instructor enters through imSend, and imGet reads what the stub server kept over plain
 * HTTP.
 */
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

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.list.ChatMessageAdapter;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview.ImChatActivity;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview.ImConvActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.ImCore;
import cn.jpush.im.android.b.c;
import cn.jpush.im.android.common.a_2;
import cn.jpush.im.android.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ImTest extends ImTestBase {

    /**
     * Counts every captured log line whose message contains "0Success", so callers compare it with
     * a count taken earlier rather than with a fixed number.
     */
    private static long imLogins() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("0Success")).count();
    }

    private static String imGet(String path) throws Exception {
        // A GET on the stub server at port 18080 of the loopback address; try-with-resources
        // closes the stream even if reading fails.
        try (InputStream in = new URL("http://127.0.0.1:18080/" + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    private RecyclerView messages() {
        return view(R.id.activity_chat_message_list);
    }

    /** Drags the list's content down by hand, as a pull on the refresh layout. */
    private void pullDown() {
        View refresh = view(R.id.activity_chat_refresh);
        // All events share one timestamp, so the gesture has no duration and only the positions
        // drive the pull.
        long t = SystemClock.uptimeMillis();
        // Down at y 20, moves through 20, 60 and 500, up at 500: a drag of 480 pixels downward at
        // a fixed x of 100.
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
        // launch() opens the main activity again, and a second IM login logs the same number of
        // lines once more, so the total doubles: with one adapter 1 becomes 2, with two adapters 2
        // becomes 4.
        waitFor("IM login again", () -> imLogins() == 2 * once);
    }

    @Test
    public void chatSendsATextAndShowsTheInstructorsAnswer() throws Exception {
        String name = userOf("110108");
        signIn(name);
        contacts();
        openChat("赵明");
        assertEquals("赵明", ((Toolbar) view(R.id.activity_chat_toolbar)).getTitle());
        // The send button starts disabled while the input is empty.
        assertFalse(view(R.id.chat_send_message).isEnabled());

        type(R.id.chat_input_txt, "赵老师好");
        view(R.id.chat_send_message).performClick();
        View root = chat.getWindow().getDecorView();
        // The list only creates row views during layout, so measuring and laying out the window by
        // hand lets rowOf find the new row before another frame runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The send-state label sits in the same row as the text, so it is looked up from the text
        // view's parent.
        TextView state = ((View) rowOf("赵老师好").getParent()).findViewById(R.id.im_chat_send_state);
        assertEquals("发送中", state.getText().toString());
        assertTrue(state.isShown());
        assertEquals("", text(R.id.chat_input_txt));
        // The label hiding marks the end of the send; the history request below then checks that
        // the server kept the text.
        waitFor("sent", () -> !state.isShown());
        // The instructor goes in as username and the user's id as peer.
        assertTrue(imGet("im/history?username=" + INSTRUCTOR + "&peer=" + uid(name)).contains("赵老师好"));

        imSend(INSTRUCTOR, uid(name), "练完记得拉伸");
        waitFor("answer on screen", () -> rowOf("练完记得拉伸") != null);
        // Two rows: the sent text and the answer.
        assertEquals(2, messages().getAdapter().getItemCount());

        // the SDK hands the newest message over once more: the chat's duplicate check keeps it out
        a_2.a(0, "", JMessageClient.getSingleConversation(INSTRUCTOR, "YOUR_JPUSH_APP_KEY")
                .getMessagesFromNewest(0, 1).get(0));
        // A further message after the repeated one: a count of 3 rather than 4 shows the repeat
        // added no row.
        imSend(INSTRUCTOR, uid(name), "明天见");
        waitFor("next answer", () -> rowOf("明天见") != null);
        assertEquals(3, messages().getAdapter().getItemCount());
    }

    @Test
    public void aSendThatFailsSaysSo() throws Exception {
        signIn(userOf("110108"));
        contacts();
        openChat("赵明");
        JMessageClient.logout(); // the IM session ended, as on a sign-in elsewhere
        type(R.id.chat_input_txt, "赵老师好");
        view(R.id.chat_send_message).performClick();
        waitFor("failure shown", () -> rowOf("发送失败") != null);
    }

    @Test
    public void historyShowsTheNewestPageAndOlderOnesOnPull() throws Exception {
        String name = userOf("110108");
        // Twenty messages, 第1条 to 第20条, are stored before sign-in, so the chat opens on an
        // existing history.
        for (int i = 1; i <= 20; i++) {
            imSend(INSTRUCTOR, uid(name), "第" + i + "条");
        }
        signIn(name);
        contacts();
        openChat("赵明");
        RecyclerView list = messages();
        // Only the newest 18 are loaded at first, 第3条 to 第20条.
        assertEquals(18, list.getAdapter().getItemCount());
        assertNotNull(rowOf("第20条"));

        // Index 17 is the last loaded position and holds the oldest loaded row, 第3条, so older
        // messages sit at higher positions.
        list.scrollToPosition(17);
        idle();
        assertNotNull(rowOf("第3条"));
        pullDown();
        // One pull loads the two left, 第1条 and 第2条, for 20 in all.
        assertEquals(20, list.getAdapter().getItemCount());
        // A translation of 0 shows the list settled back after the drag instead of staying offset.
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
        // The server's inbox for this user is empty once the IM login has taken the queued
        // message.
        waitFor("hand-over at IM login", () -> server.store().list("imInbox", uid(name)).isEmpty());
        contacts();
        openChat("赵明");
        assertNotNull(rowOf("有空来活动室"));
        assertEquals(1, messages().getAdapter().getItemCount());
    }

    @Test
    public void theChatSetsUpOnceAndEndsTheStreamsBoundToIt() throws Exception {
        signIn(userOf("110108"));
        contacts();
        ImChatActivity a = openChat("赵明");
        // TextView's private list of text watchers, read by reflection; a size of 1 means the
        // chat's setup added its watcher only once.
        Field watchers = TextView.class.getDeclaredField("mListeners");
        watchers.setAccessible(true);
        assertEquals(1, ((List<?>) watchers.get(view(R.id.chat_input_txt))).size());

        // bindToLifecycle ends a stream at the event opposite to the current one; bound while
        // resumed after setup, it completes on pause.
        TestObserver<Object> untilPause = Observable.never().compose(a.bindToLifecycle()).test();
        TestObserver<Object> untilDestroy = Observable.never().compose(a.bindUntilEvent(ActivityEvent.DESTROY)).test();
        chatController.pause();
        untilPause.assertComplete();
        untilDestroy.assertNotComplete();
        // Stop must come before destroy, in the activity lifecycle order.
        chatController.stop().destroy();
        untilDestroy.assertComplete();
    }

    @Test
    public void theOpenChatShowsMessagesHandedOverLaterAlsoWithANonTextOne() throws Exception {
        String name = userOf("110108");
        imSend(INSTRUCTOR, uid(name), "有空来活动室");
        signIn(name);
        contacts();
        openChat("赵明");
        ChatMessageAdapter adapter = (ChatMessageAdapter) messages().getAdapter();
        // An empty add must change nothing: the count stays 1 until the event below is handled.
        adapter.addMessages(new ArrayList<>());

        // as the SDK hands them over after a reconnect: a kept text and one of its prompt notices
        c conversation = (c) JMessageClient.getSingleConversation(INSTRUCTOR, "YOUR_JPUSH_APP_KEY");
        EventBus.getDefault().post(new OfflineMessageEvent(conversation, new ArrayList<>(Arrays.asList(
                ImCore.received(conversation, new TextContent("下午三点集合"), 98L, System.currentTimeMillis(), INSTRUCTOR),
                conversation.a(new PromptContent("赵明", PromptContent.PromptType.app_rprbs), "", INSTRUCTOR,
                        "YOUR_JPUSH_APP_KEY", 0, 99L, "")))));
        // The sleep gives any listener on a background thread time to act; a count still at 1
        // shows nothing was added off the main thread.
        Thread.sleep(300);
        assertEquals("list changed off the main thread", 1, adapter.getItemCount());
        waitFor("offline message", () -> rowOf("下午三点集合") != null);
        // Three rows: the earlier message, the new text and the prompt notice.
        assertEquals(3, adapter.getItemCount());
        int[] older = new int[2];
        int[] newer = new int[2];
        // getLocationOnScreen fills x then y, so index 1 compares the rows' vertical positions.
        rowOf("有空来活动室").getLocationOnScreen(older);
        rowOf("下午三点集合").getLocationOnScreen(newer);
        assertTrue("the newer message below the older", newer[1] > older[1]);
    }

    @Test
    public void conversationListOpens() {
        // Set as chat so that top(), and through it rowOf, searches this activity's window.
        chat = Robolectric.buildActivity(ImConvActivity.class).setup().get();
        assertNotNull(rowOf("会话"));
    }
}
