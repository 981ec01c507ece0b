// Stand-in for SmartRefreshLayout 1.x: the refresh container as the app sees it. Every method
// returns the layout so calls can be chained.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);

    /** While true, pulling up at the end of the list does not call onLoadMore. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Ends the current load and then behaves as setNoMoreData(true). */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
