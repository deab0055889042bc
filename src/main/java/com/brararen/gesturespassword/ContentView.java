/*
 * Builds the three-by-three gesture grid: one ImageView per cell, placed from a Point that records
 * that cell's bounds, plus a Drawl overlay given the same Points, password and callback. Cell size
 * is a third of the screen width reported by ScreenUtils. setParentView then stacks the grid and
 * the overlay in a FrameLayout at the same square size.
 */
package com.brararen.gesturespassword;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：放置9个点，并在上面盖一层Drawl画线、校验密码
 */
public class ContentView extends ViewGroup {

	private List<Point> list;
	private Drawl drawl;
	//每格宽度
	private int blockWidth;

	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		int[] wh = ScreenUtils.getScreenDispaly(context);
		blockWidth = wh[0] / 3;
		list = new ArrayList<Point>();
		// Padding is a quarter of a block on each side, leaving each dot half a block wide.
		int padding = blockWidth / 4;
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			addView(image);
			int row = i / 3;
			int col = i % 3;
			int leftX = col * blockWidth + padding;
			int topY = row * blockWidth + padding;
			// Worked example with a 1080-pixel screen: blockWidth 360 and padding 90, so cell i=4
			// (row 1, col 1) spans 450 to 630 on both axes and is numbered 5.
			Point p = new Point(leftX, leftX + blockWidth - padding * 2, topY, topY + blockWidth - padding * 2, image, i + 1);
			list.add(p);
		}
		drawl = new Drawl(context, list, passWord, callBack);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i is the i-th ImageView added in the constructor, so it pairs with list.get(i);
		// any other child added here would break that pairing.
		for (int i = 0; i < getChildCount(); i++) {
			Point p = list.get(i);
			getChildAt(i).layout(p.getLeftX(), p.getTopY(), p.getRightX(), p.getBottomY());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Half a block matches the Point bounds, apart from integer rounding when blockWidth
			// is not divisible by 4.
			v.measure(MeasureSpec.makeMeasureSpec(blockWidth / 2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(blockWidth / 2, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 把九宫格和画线层放进父布局
	 */
	public void setParentView(FrameLayout parent) {
		int width = blockWidth * 3;
		parent.addView(this, new FrameLayout.LayoutParams(width, width));
		// FrameLayout draws later children on top, so the overlay covers the grid.
		parent.addView(drawl, new FrameLayout.LayoutParams(width, width));
	}
}
