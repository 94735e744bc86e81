/*
 * Robolectric tests of LoadMoreAbleCommonAdapter inside a real RecyclerView. Setup records each
 * item's bound position, the start index of each insert and each load-more call. The tests check
 * the placeholder rows (EMPTY, FOOT, END) kept in the adapter's data. They also check that
 * scrolling to the end loads more only while more data is expected and loading is enabled.
 */
package cn.ac.ia.iot.healthlibrary.commorecyclerview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter.TAG;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;

import static org.junit.Assert.assertEquals;

/** Row positions handed to the rows, removing a row, the single trailing foot/end row, load more only while allowed. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAbleCommonAdapterTest {
    private final Map<String, Integer> bound = new HashMap<>();
    private final List<Integer> inserted = new ArrayList<>();
    private int loads;
    private RecyclerView rv;
    private LoadMoreAbleCommonAdapter<String> adapter;

    @Before
    public void bindList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        adapter = new LoadMoreAbleCommonAdapter<String>(activity, new ArrayList<>(), R.layout.item_end) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                bound.put(item, position);
            }
        }.setFoot(R.layout.item_foot).setEnd(R.layout.item_end).setEmpty(R.layout.item_empty)
                .setOnLoadMoreListener(() -> loads++).init(rv);
        rv.setAdapter(adapter);
        // Registered after setAdapter, so only inserts made by the tests themselves are recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
    }

    @Test
    public void rowsGetTheirOwnPositionsAndOneTrailingRow() {
        // Only one insert is seen, at index 1, so EMPTY was already present and only FOOT was
        // added.
        adapter.setNoMoreData(false);
        assertEquals(Arrays.asList(TAG.EMPTY, TAG.FOOT), adapter.getDatas());
        assertEquals(Collections.singletonList(1), inserted);

        // Adding rows replaces the EMPTY placeholder. The rows take positions 0 to 2 because FOOT
        // stays last.
        adapter.add(Arrays.asList("a", "b", "c"));
        // Runs pending main-looper work so the RecyclerView lays out and binds the new rows before
        // bound is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("a", "b", "c", TAG.FOOT), adapter.getDatas());
        assertEquals(Integer.valueOf(0), bound.get("a"));
        assertEquals(Integer.valueOf(2), bound.get("c"));

        // Removing at the position "b" was bound to (1) drops it and leaves FOOT last.
        adapter.removeItem(bound.get("b"));
        assertEquals(Arrays.asList("a", "c", TAG.FOOT), adapter.getDatas());

        // Each state is set twice to check that switching is idempotent: a single END replaces
        // FOOT instead of stacking, and FOOT comes back the same way.
        adapter.setNoMoreData(true);
        adapter.setNoMoreData(true);
        assertEquals(Arrays.asList("a", "c", TAG.END), adapter.getDatas());
        adapter.setNoMoreData(false);
        adapter.setNoMoreData(false);
        assertEquals(Arrays.asList("a", "c", TAG.FOOT), adapter.getDatas());
    }

    /**
     * Jumps to the last row, then a small smooth scroll gives the adapter a scroll to react to;
     * idling the looper lets both take effect.
     */
    private void scrollToEnd() {
        rv.scrollToPosition(adapter.getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        rv.smoothScrollBy(0, 50);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadsMoreOnlyWhileMoreDataIsLeftAndLoadingIsOn() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        adapter.add(rows);
        scrollToEnd();
        // Thirty rows fill more than the screen, so reaching the end triggers exactly one load.
        assertEquals(1, loads);
        adapter.setNoMoreData(true);
        scrollToEnd();
        assertEquals(1, loads);
        adapter.setNoMoreData(false);
        // More data is expected again but loading is disabled, so the count must stay at 1.
        adapter.enableLoadMore(false);
        scrollToEnd();
        assertEquals(1, loads);
    }
}
