/*
 * Makes load-more footers, each a centred grey TextView whose text follows the load state. init
 * must run before any show method, because it creates the TextView they write to; it also sets the
 * footer's click listener and hands the view to the FootViewAdder that the list handler supplies.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 默认的加载更多footer: 一个TextView
 */
public class DefaultLoadViewFactory implements ILoadViewMoreFactory {

    private Context context;

    public DefaultLoadViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public ILoadMoreView madeLoadMoreView() {
        return new LoadMoreView();
    }

    private class LoadMoreView implements ILoadMoreView {
        private TextView footView;

        @Override
        public void init(FootViewAdder bottomAdder, View.OnClickListener footClickListener) {
            footView = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            footView.setPadding(0, padding, 0, padding);
            footView.setGravity(Gravity.CENTER);
            footView.setTextColor(Color.parseColor("#999999"));
            footView.setOnClickListener(footClickListener);
            // The text is set before the view is handed over, so the footer never appears blank.
            showNormal();
            bottomAdder.addFootView(footView);
        }

        @Override
        public void showLoading() {
            footView.setText("加载中...");
        }

        @Override
        public void showFail(Exception e) {
            // A failure shows the same text as the normal state and ignores the exception, leaving
            // the footer ready to be tapped again.
            footView.setText("点击加载更多");
        }

        @Override
        public void showNormal() {
            footView.setText("点击加载更多");
        }

        @Override
        public void showNomore() {
            footView.setText("没有更多了");
        }
    }
}
