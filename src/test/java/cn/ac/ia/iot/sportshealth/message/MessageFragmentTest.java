/*
 * Robolectric test of the message board placed inside the main fragment as a child page in place
 * of the home page. It checks the first page of 20 posts, that an empty send adds nothing, that a
 * typed send adds the post and clears the input, and that the tab bar hides while the keyboard
 * takes space and returns after.
 */
package cn.ac.ia.iot.sportshealth.message;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ac.ia.iot.sportshealth.AppTestBase;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.home.HomeFragment;
import cn.ac.ia.iot.sportshealth.ui.fragment.main.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message board as a child page of MainFragment: sending adds the post, the keyboard hides and shows the tab bar. */
public class MessageFragmentTest extends AppTestBase {

    /**
     * Advances the main looper 40 times by 16 ms, 640 ms in frame-sized steps, so posted work and
     * animations can finish.
     */
    private static void frames() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Checks only attached child rows, so a post scrolled off screen counts as not shown.
     */
    private boolean postShown(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_item_message_post);
            if (tv != null && text.equals(tv.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendAddsThePostAndKeyboardTogglesTheTabBar() {
        signedIn();
        MainFragment main = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                main = (MainFragment) f;
            }
        }
        MessageFragment board = MessageFragment.newInstance();
        // loadMultipleRootFragment adds the board to the main container, and showHideFragment
        // shows it while hiding the home page.
        main.loadMultipleRootFragment(R.id.fl_main_container, 0, board);
        main.showHideFragment(board, main.findChildFragment(HomeFragment.class));
        frames();
        RecyclerView rv = view(R.id.rv_message);
        assertEquals(20, rv.getAdapter().getItemCount());

        // Sending with an empty input leaves the count at 20.
        click(R.id.iv_message_send);
        assertEquals(20, rv.getAdapter().getItemCount());
        type(R.id.et_message_input, "今天跑了五公里");
        click(R.id.iv_message_send);
        frames();
        assertEquals("", text(R.id.et_message_input));
        assertEquals(21, rv.getAdapter().getItemCount());
        assertTrue(postShown(rv, "今天跑了五公里"));

        // the window shrinks as the keyboard opens (adjustResize) and grows back as it closes
        View content = activity.findViewById(android.R.id.content);
        // 300 pixels of bottom padding on the content view imitate the shrunk window; the board
        // then hides the tab bar and keeps its input row.
        content.setPadding(0, 0, 0, 300);
        frames();
        assertFalse(shown(R.id.tl_main));
        assertTrue(shown(R.id.ll_message_input));
        content.setPadding(0, 0, 0, 0);
        frames();
        assertTrue(shown(R.id.tl_main));
    }
}
