package com.brararen.adapter;

import com.brararen.view.WheelView;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method be called when controlled wheel changed value. 
 * 移动轮变化的监听接口
 * <p> onChanged（）方法是指当控制轮更改值时。
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * 当前项更改时要调用的回调方法
	 * @param wheel the wheel view whose state has changed
	 * 该轮视图的状态已经发生变化
	 * @param oldValue the old value of current item
	 *当前项的原始值
	 * @param newValue the new value of current item
	 * 当前项的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
