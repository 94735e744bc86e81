// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshHeader: the view shown above the
// content while it is pulled down, told how far it is pulled and when refreshing starts and ends.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** percent = pulled distance / distance that triggers a refresh. */
    void onMoving(float percent);

    void onRefreshing();

    void onFinish(boolean success);
}
