package com.brararen.adapter;

/**
 * Called when a row's delete button is tapped; position is the row index.
 */
public interface OnDeleteListener {
	/**
	 * 点击按钮的回调
	 * 
	 * @param position
	 *            位置
	 */
	void onDeleteClick(int position);
}
