/*
 * Wraps a SwipeRefreshLayout so one object drives both pull-to-refresh and loading more items at
 * the end of the list. The constructor finds the content view and, for a GridView or ListView,
 * picks a ViewHandler for it. After setLoadMoreEnable(true), a footer view is installed. Both a
 * click on the footer and the scroll-to-bottom callback go through loadMore, which calls the
 * OnLoadMoreListener. The caller ends each cycle with refreshComplete or loadMoreComplete, and
 * further load requests are ignored until loadMoreComplete runs.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载更多
 */
public class SwipeRefreshHelper {

    public interface OnSwipeRefreshListener {
        void onRefresh();
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mContentView;
    private ViewHandler mViewHandler;
    private ILoadViewMoreFactory.ILoadMoreView mLoadMoreView;
    private OnSwipeRefreshListener mOnSwipeRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoadMoreEnable = false;
    /**
     * Set when a load starts and cleared only by loadMoreComplete, so repeated bottom scrolls
     * during one request cause only one loadMore call.
     */
    private boolean isLoading = false;
    /**
     * Starts true so the first load is allowed, and becomes false after loadMoreComplete(false) or
     * setNoMoreData.
     */
    private boolean hasMore = true;

    public SwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        // 内容view: 不是SwipeRefreshLayout内部圆形进度ImageView的第一个子view
        for (int i = 0; i < swipeRefreshLayout.getChildCount(); i++) {
            View child = swipeRefreshLayout.getChildAt(i);
            if (!(child instanceof ImageView)) {
                mContentView = child;
                break;
            }
        }
        // Any other content type leaves mViewHandler null, and setLoadMoreEnable then never
        // installs a footer.
        if (mContentView instanceof GridView) {
            mViewHandler = new GridViewHandler();
        } else if (mContentView instanceof ListView) {
            mViewHandler = new ListViewHandler();
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnSwipeRefreshListener != null) {
                    mOnSwipeRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        mOnSwipeRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        isLoadMoreEnable = enable;
        // The footer is built only once: enabling again reuses it, and disabling leaves it
        // attached while loadMore refuses to run.
        if (enable && mViewHandler != null && mLoadMoreView == null) {
            mLoadMoreView = new DefaultLoadViewFactory(mContentView.getContext()).madeLoadMoreView();
            mViewHandler.handleSetAdapter(mContentView, mLoadMoreView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            mViewHandler.setOnScrollBottomListener(mContentView, new OnScrollBottomListener() {
                @Override
                public void onScorllBootom() {
                    loadMore();
                }
            });
        }
    }

    public void refreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void loadMoreComplete(boolean hasMore) {
        isLoading = false;
        this.hasMore = hasMore;
        if (mLoadMoreView != null) {
            if (hasMore) {
                mLoadMoreView.showNormal();
            } else {
                mLoadMoreView.showNomore();
            }
        }
    }

    public void setNoMoreData() {
        loadMoreComplete(false);
    }

    private void loadMore() {
        // All four checks must pass, so a second bottom scroll while isLoading is true, or any
        // scroll after setNoMoreData, does nothing.
        if (isLoadMoreEnable && !isLoading && hasMore && mOnLoadMoreListener != null) {
            isLoading = true;
            mLoadMoreView.showLoading();
            mOnLoadMoreListener.loadMore();
        }
    }
}
