package com.brararen.adapter;

import com.brararen.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts to scroll
 * <p>The onScrollingFinished() method is called then the wheel finishes scrolling
 * 移动轮滚动的监听器接口。
 * <p> onScrollingStarted（）方法是在轮子开始滚动时调用。
 * <p> onScrollingFinished（）方法是完成滚动后的车轮
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
