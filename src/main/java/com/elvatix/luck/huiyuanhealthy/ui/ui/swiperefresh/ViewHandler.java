/*
 * Adapts a content view for load-more: it attaches the footer view and click listener, and reports
 * when the bottom is reached.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.view.View;

public interface ViewHandler {
    boolean handleSetAdapter(View contentView, ILoadViewMoreFactory.ILoadMoreView mFootView, View.OnClickListener loadMoreListener);
    void setOnScrollBottomListener(View contentView, OnScrollBottomListener onScrorllListener);
}
