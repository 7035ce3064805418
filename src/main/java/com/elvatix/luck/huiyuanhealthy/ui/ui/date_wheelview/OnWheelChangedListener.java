/*
 * Callback contract with one method that receives a WheelView plus an old and a new int value.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview;

/**
 * 当前值改变的监听器
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
