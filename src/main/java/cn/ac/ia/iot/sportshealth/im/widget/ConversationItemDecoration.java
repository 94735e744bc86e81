/*
 * Adds a two-pixel gap below every item of a RecyclerView by setting only the bottom offset in
 * getItemOffsets.
 */
package cn.ac.ia.iot.sportshealth.im.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ConversationItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 2);
    }
}
