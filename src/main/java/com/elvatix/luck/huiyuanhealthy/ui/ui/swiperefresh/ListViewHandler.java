/*
 * Adapts a ListView for load-more. handleSetAdapter lets the footer view attach itself below the
 * list through a FootViewAdder and returns true, since a footer was added.
 * setOnScrollBottomListener calls the callback whenever scrolling stops with the last row visible.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView: footer加在列表下面, 滚动到最后一项时回调
 */
public class ListViewHandler implements ViewHandler {

    @Override
    public boolean handleSetAdapter(View contentView, ILoadViewMoreFactory.ILoadMoreView mFootView, View.OnClickListener loadMoreListener) {
        final ListView listView = (ListView) contentView;
        mFootView.init(new ILoadViewMoreFactory.FootViewAdder() {
            @Override
            public View addFootView(View view) {
                // Added as not selectable with no data object, so the footer triggers no list item
                // click; its own click listener still works.
                listView.addFooterView(view, null, false);
                return view;
            }

            @Override
            public View addFootView(int viewResId) {
                // Inflating with the list as parent but not attaching it keeps the layout's own
                // parameters before the footer is added.
                return addFootView(LayoutInflater.from(listView.getContext()).inflate(viewResId, listView, false));
            }
        }, loadMoreListener);
        return true;
    }

    @Override
    public void setOnScrollBottomListener(View contentView, final OnScrollBottomListener onScrorllListener) {
        ((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling settles, not on every frame, so the callback fires
                // once per stop at the bottom; getCount includes the footer, so with 20 rows plus
                // a footer the count is 21 and the last visible position must be 20.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    onScrorllListener.onScorllBootom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
