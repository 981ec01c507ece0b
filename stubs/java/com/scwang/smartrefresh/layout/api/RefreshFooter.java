// Stand-in for SmartRefreshLayout 1.x: a footer the layout shows at its bottom while loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();
}
