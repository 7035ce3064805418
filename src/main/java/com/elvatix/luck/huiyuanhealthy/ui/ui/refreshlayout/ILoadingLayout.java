/*
 * Contract for a pull-to-refresh header or footer that reports pull progress and exposes its State
 * and content size.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.refreshlayout;

public interface ILoadingLayout {
    enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
        LOADING, NO_MORE_DATA, State
    }

    void onPull(float scale);

    State getState();

    void setState(State state);

    int getContentSize();

}
