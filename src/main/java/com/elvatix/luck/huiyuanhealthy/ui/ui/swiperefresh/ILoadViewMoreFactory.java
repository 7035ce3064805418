/*
 * The factory supplies a load-more footer. init hands the footer a FootViewAdder for attaching its
 * view, together with the click listener. The show methods then switch its displayed state.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh;

import android.view.View;

public interface ILoadViewMoreFactory {

    ILoadMoreView madeLoadMoreView();
    interface FootViewAdder{
        View addFootView(View view);
        View addFootView(int viewResId);
    }

    interface ILoadMoreView{
        void init(FootViewAdder bottomAdder,View.OnClickListener footClickListener);
        void showLoading();
        void showFail(Exception e);
        void showNormal();
        void showNomore();
    }
}
