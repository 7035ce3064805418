/*
 * Reuses ListViewHandler's scroll-to-bottom detection but attaches no footer: the adder returns
 * views without placing them anywhere, so the footer view is never shown.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.view.LayoutInflater;
import android.view.View;

/**
 * GridView: 没有footer, 只回调滚动到底部
 */
public class GridViewHandler extends ListViewHandler {

    @Override
    public boolean handleSetAdapter(final View contentView, ILoadViewMoreFactory.ILoadMoreView mFootView, View.OnClickListener loadMoreListener) {
        mFootView.init(new ILoadViewMoreFactory.FootViewAdder() {
            @Override
            public View addFootView(View view) {
                return view;
            }

            @Override
            public View addFootView(int viewResId) {
                return LayoutInflater.from(contentView.getContext()).inflate(viewResId, null);
            }
        }, loadMoreListener);
        // Returns false where ListViewHandler returns true, matching that no footer was placed.
        return false;
    }
}
