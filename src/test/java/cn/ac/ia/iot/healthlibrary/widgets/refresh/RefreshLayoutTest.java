/*
 * Exercises RefreshLayout.ViewBinder on a RecyclerView that fills a vertical LinearLayout above a
 * fixed view: binding wraps the list in place, then synthetic drags pull down to refresh and push
 * up to load more. The listeners only bump the refreshed and loaded counters, and every step
 * advances the main looper in 16 ms frames so the layout's animations and head behaviour progress
 * as on screen.
 */
package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RefreshLayout.ViewBinder wrapping a RecyclerView: pull down, pull up past the foot, empty view, auto-hiding and still head. */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {
    private Activity activity;
    private LinearLayout root;
    private RecyclerView list;
    private final List<String> rows = new ArrayList<>();
    /**
     * Head, foot and empty view in that order, each 50 px tall.
     */
    private final TextView[] views = new TextView[3];
    private int refreshed;
    private int loaded;
    private RefreshLayout layout;

    @Before
    public void bindList() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(fixed("")) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        // Height 0 with weight 1 lets the list take whatever height the fixed view below leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(fixed("below"));
        activity.setContentView(root);
        for (int i = 0; i < views.length; i++) {
            views[i] = fixed("view " + i);
        }
        layout = new RefreshLayout.ViewBinder()
                .setHeadView(views[0])
                .setHeadMode(HeadScrollBehavior.AUTO_HIDE)
                .setFootView(views[1])
                .setDataEmptyView(views[2])
                .setOnRefreshListener(() -> refreshed++)
                .setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
                    @Override
                    public void onPushPercent(float percent) {
                    }

                    @Override
                    public void onLoadMore() {
                        loaded++;
                    }
                })
                .bind(list);
        // Lets the first layout pass and the head's initial animation run before any test acts.
        idle(600);
    }

    private TextView fixed(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        return tv;
    }

    private static void idle(long ms) {
        // idle(600) runs 38 frames, i = 0 to 592, which advances the clock 608 ms.
        for (long i = 0; i < ms; i += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private void setRows(int n) {
        rows.clear();
        for (int i = 0; i < n; i++) {
            rows.add("row " + i);
        }
        // The adapter reads rows directly, so the change must be announced and laid out before the
        // empty view or scroll position is checked.
        list.getAdapter().notifyDataSetChanged();
        idle(100);
    }

    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // Twenty moves 10 ms apart, each a twentieth of the way; drag(100, 500) moves 20 px per
        // event, and the 500 ms after the lift let the release animation finish.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
        idle(500);
    }

    @Test
    public void wrapsTheListInPlaceAndRefreshesOnPullDown() throws Exception {
        // Binding put the wrapper where the list was, and the list now sits first inside the
        // content view.
        assertEquals(0, root.indexOfChild(layout));
        assertEquals(list, ((ViewGroup) layout.findViewWithTag(RefreshLayout.CONTENT_TAG)).getChildAt(0));
        setRows(30);
        drag(100, 500);
        assertTrue(layout.isRefreshing());
        // Robolectric runs view animations without drawing, so the spinner's end is delivered as a drawn view gets it
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(layout.getChildAt(i));
            }
        }
        assertEquals(1, refreshed);
    }

    @Test
    public void pullUpPastTheFootLoadsMoreOnce() {
        setRows(30);
        // Scrolled to the last row so an upward drag reaches past the foot.
        list.scrollToPosition(29);
        idle(100);
        // A 20 px push is too short to load; the 280 px one below loads.
        drag(300, 280);
        assertEquals(0, loaded);
        drag(300, 20);
        assertEquals(1, loaded);
        assertTrue(layout.isLoading());
        assertEquals(View.VISIBLE, views[1].getVisibility());
        // A further push while already loading does not fire the listener again.
        drag(300, 20);
        assertEquals(1, loaded);
    }

    @Test
    public void autoHideHeadHidesAndEmptyViewFollowsTheRows() {
        assertEquals(0f, views[0].getY(), 0f);
        idle(3000);
        // After 3 s the auto-hiding head sits exactly its own height above the top.
        assertEquals(-views[0].getHeight(), views[0].getY(), 0f);
        // A nonzero height keeps the previous check from passing as 0 equals -0.
        assertTrue(views[0].getHeight() > 0);

        assertEquals(View.VISIBLE, views[2].getVisibility());
        setRows(3);
        assertEquals(View.GONE, views[2].getVisibility());
        setRows(0);
        assertEquals(View.VISIBLE, views[2].getVisibility());
    }

    @Test
    public void stillHeadStaysAndAutoHideRestoresTheContentPadding() {
        View content = layout.findViewWithTag(RefreshLayout.CONTENT_TAG);
        // A still head stays in place and the content is padded by its height; switching back to
        // auto-hide drops that padding within 100 ms.
        layout.setHeadMode(HeadScrollBehavior.STILLNESS_HEAD);
        idle(3000);
        assertEquals(0f, views[0].getY(), 0f);
        assertEquals(views[0].getHeight(), content.getPaddingTop());
        layout.setHeadMode(HeadScrollBehavior.AUTO_HIDE);
        idle(100);
        assertEquals(0, content.getPaddingTop());
    }
}
