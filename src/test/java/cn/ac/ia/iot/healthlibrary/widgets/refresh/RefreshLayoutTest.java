package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> rows = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(tv) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static TextView fixed(Activity a, String text) {
        TextView tv = new TextView(a);
        tv.setText(text);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        tv.setMinHeight(50);
        return tv;
    }

    private static View drawn;

    private static void idle(long ms) {
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < ms / 16; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (drawn != null) {
                try {
                    java.lang.reflect.Field f = View.class.getDeclaredField("mAttachInfo");
                    f.setAccessible(true);
                    Object ai = f.get(drawn);
                    java.lang.reflect.Field d = ai.getClass().getDeclaredField("mDrawingTime");
                    d.setAccessible(true);
                    d.setLong(ai, SystemClock.uptimeMillis());
                } catch (Exception e) { throw new RuntimeException(e); }
                drawn.draw(c);
            }
        }
    }

    private static void drag(View v, int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            int y = fromY + (toY - fromY) * i / 20;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
        idle(100);
    }

    @Test
    public void wrapsListRefreshesLoadsMoreAndShowsEmptyView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Rows rows = new Rows();
        list.setAdapter(rows);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(fixed(activity, "below"));
        activity.setContentView(root);
        drawn = root;

        int[] refreshed = {0};
        int[] loaded = {0};
        TextView empty = fixed(activity, "empty");
        TextView head = fixed(activity, "head");
        RefreshLayout layout = new RefreshLayout.ViewBinder()
                .setHeadView(head)
                .setHeadMode(HeadScrollBehavior.AUTO_HIDE)
                .setFootView(fixed(activity, "foot"))
                .setDataEmptyView(empty)
                .setOnRefreshListener(() -> refreshed[0]++)
                .setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
                    @Override
                    public void onPushPercent(float percent) {
                    }

                    @Override
                    public void onLoadMore() {
                        loaded[0]++;
                    }
                })
                .bind(list);
        idle(600);
        System.out.println("index " + root.indexOfChild(layout) + " h=" + layout.getHeight() + " list h=" + list.getHeight() + " empty vis " + empty.getVisibility() + " head y " + head.getY() + " h " + head.getHeight());
        idle(3000);
        System.out.println("head y " + head.getY());

        for (int i = 0; i < 30; i++) {
            rows.rows.add("row " + i);
        }
        rows.notifyDataSetChanged();
        idle(600);
        System.out.println("empty vis " + empty.getVisibility() + " children " + list.getChildCount());

        drag(layout, 100, 100, 500);
        for (int k = 0; k < layout.getChildCount(); k++) System.out.println("child " + layout.getChildAt(k) + " anim " + layout.getChildAt(k).getAnimation());
        View circle = layout.getChildAt(0);
        System.out.println("circle " + circle + " anim " + circle.getAnimation() + " vis " + circle.isShown() + " " + circle.getVisibility() + " attach " + circle.isAttachedToWindow() + " w " + circle.getWidth());
        idle(1000);
        System.out.println("refreshed " + refreshed[0] + " refreshing " + layout.isRefreshing());
        layout.setRefreshing(false);
        idle(500);
        list.scrollToPosition(29);
        idle(200);
        drag(layout, 100, 300, 20);
        idle(500);
        idle(5000);
        System.out.println("head y after " + head.getY());
        System.out.println("loaded " + loaded[0] + " loading " + layout.isLoading());
    }
}
