/*
 * Callback invoked when a scrolled content view reaches its bottom.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

public interface OnScrollBottomListener {
        void onScorllBootom();
    }
