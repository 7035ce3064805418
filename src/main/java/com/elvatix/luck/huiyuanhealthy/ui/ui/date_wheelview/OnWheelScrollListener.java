/*
 * Callback contract with two methods, each receiving the WheelView whose scrolling starts or
 * finishes.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview;

/**
 * 滚动监听器
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
