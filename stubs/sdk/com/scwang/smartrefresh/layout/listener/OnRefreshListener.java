// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.listener.OnRefreshListener.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The library passes the RefreshLayout interface, not SmartRefreshLayout.
 */
public interface OnRefreshListener {

    void onRefresh(SmartRefreshLayout refreshLayout);
}
