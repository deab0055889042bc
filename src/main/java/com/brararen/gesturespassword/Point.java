/*
 * Holds one grid cell's bounds, its centre, its 1-based number and the view that shows it, plus a
 * highlight flag. Setting the flag also replaces the view's background, so the flag and the drawn
 * state stay in step.
 */
package com.brararen.gesturespassword;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 手势密码的一个点：位置、编号和显示它的视图
 */
public class Point {

	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	private int centerX;
	private int centerY;
	private int num;
	private View view;
	private boolean highLighted;

	public Point(int leftX, int rightX, int topY, int bottomY, View view, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		// Integer division truncates, e.g. left 450 and right 630 give a centre of 540.
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		this.view = view;
		this.num = num;
		// Painting the ring here gives every dot a background as soon as it is created.
		setHighLighted(false);
	}

	public int getLeftX() {
		return leftX;
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getNum() {
		return num;
	}

	public boolean isHighLighted() {
		return highLighted;
	}

	/**
	 * 高亮时实心蓝色圆，否则灰色圆环
	 */
	public void setHighLighted(boolean highLighted) {
		this.highLighted = highLighted;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		if (highLighted) {
			circle.setColor(Color.rgb(53, 214, 247));
		} else {
			circle.setColor(Color.TRANSPARENT);
			// Stroke width is 4 raw pixels, not dp, so the ring looks thinner on denser screens.
			circle.setStroke(4, Color.GRAY);
		}
		// View.setBackground needs API level 16 or later.
		view.setBackground(circle);
	}
}
