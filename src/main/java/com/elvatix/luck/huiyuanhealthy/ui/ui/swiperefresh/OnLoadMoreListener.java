/*
 * Callback invoked when more list data should be loaded.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

public interface OnLoadMoreListener {
        void loadMore();
    }
