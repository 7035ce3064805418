package com.elvatix.luck.huiyuanhealthy.ui.ui.date_wheelview;

/**
 * 数据适配器
 */
public interface WheelAdapter {
	/**
	 * 获取数值个数
	 */
	int getItemsCount();
	
	/** 
	 * 获取项目详情
	 */
	String getItem(int index);
	
	/** 
	 * 获取长度 
	 */
	int getMaximumLength();

	/**
	 * 获取当前的id
	 */
	String getCurrentId(int index);
	
}
