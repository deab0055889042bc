/*
 * Draws the x axis, its tick marks and labels under the chart. It uses the same XPoint and 23-step
 * width rounding as ElectricityChartView, so the ticks line up with the chart's vertical grid
 * lines. setInfo stores the labels and redraws.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制用电图表的x轴刻度和标签
 * 
 */
public class ElectricityXView extends View {

	private String[] XLabel;

	private int XPoint = 60;
	private int YPoint = 0;
	private int XScale = 60;
	private int XLength = 300;

	public ElectricityXView(Context context) {
		super(context);
	}

	public ElectricityXView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ElectricityXView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfo(String[] XLabel) {
		this.XLabel = XLabel;
		invalidate();
	}

	/**
	 * Same x geometry as the chart view; the axis line sits 8 px from the top.
	 */
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		// 定点,坐标线原点
		YPoint = 8;

		// x坐标轴的长度
		XLength = w - XPoint - 30;
		XScale = XLength / 23;
		XLength = XScale * 23;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int i;

		// 生成画笔( 坐标线 )
		Paint myPaint = new Paint();
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.BLACK);

		// 设置文字
		myPaint.setTextSize(17);

		// 清除之前写的东西
		Paint myClearPaint = new Paint();
		myClearPaint.setAntiAlias(true);
		myClearPaint.setColor(Color.WHITE);
		myClearPaint.setStyle(Paint.Style.FILL);

		// Paints the label band white before the labels are redrawn.
		canvas.drawRect(XPoint - 13, 9, XPoint + XLength, 30, myClearPaint);

		// 写x坐标组（编号线）
		for (i = 0; i * XScale <= XLength; i++) {

			// x坐标轴画线
			if (i > 0) {
				// Ticks run from the axis up to the top edge of the view.
				canvas.drawLine(XPoint + (i * XScale), YPoint, XPoint + (i * XScale), YPoint - 8, myPaint);
			}

			// 生成编号线
			try {
				// Each label starts 17 px left of its tick, or 22 px if it is longer than 4
				// characters. A missing label ends that step through the catch.
				int move = 17;
				if (XLabel[i].length() > 4) {
					move = 22;
				}
				canvas.drawText(XLabel[i], XPoint + (i * XScale) - move, YPoint + 25, myPaint);
			}

			catch (Exception ex) {
			}
		}

		// 画x轴坐标线
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, myPaint);
	}
}
