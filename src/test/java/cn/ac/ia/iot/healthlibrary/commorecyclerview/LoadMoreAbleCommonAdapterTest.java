package cn.ac.ia.iot.healthlibrary.commorecyclerview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter.TAG;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;

import static org.junit.Assert.assertEquals;

/** Row positions handed to the rows, removing a row, and the single trailing foot/end row. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAbleCommonAdapterTest {

    @Test
    public void rowsGetTheirOwnPositionsAndOneTrailingRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        Map<String, Integer> bound = new HashMap<>();
        LoadMoreAbleCommonAdapter<String> adapter = new LoadMoreAbleCommonAdapter<String>(activity, new ArrayList<>(),
                R.layout.item_end) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                bound.put(item, position);
            }
        }.setFoot(R.layout.item_foot).setEnd(R.layout.item_end).setEmpty(R.layout.item_empty).init(rv);
        rv.setAdapter(adapter);
        adapter.setNoMoreData(false);
        assertEquals(Arrays.asList(TAG.EMPTY, TAG.FOOT), adapter.getDatas());

        adapter.add(Arrays.asList("a", "b", "c"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("a", "b", "c", TAG.FOOT), adapter.getDatas());
        assertEquals(Integer.valueOf(0), bound.get("a"));
        assertEquals(Integer.valueOf(2), bound.get("c"));

        adapter.removeItem(bound.get("b"));
        assertEquals(Arrays.asList("a", "c", TAG.FOOT), adapter.getDatas());

        adapter.setNoMoreData(true);
        adapter.setNoMoreData(true);
        assertEquals(Arrays.asList("a", "c", TAG.END), adapter.getDatas());
        adapter.setNoMoreData(false);
        adapter.setNoMoreData(false);
        assertEquals(Arrays.asList("a", "c", TAG.FOOT), adapter.getDatas());
    }
}
