/*
 * Draws the y axis left of the voltage chart: a white strip up to x=57, the axis line, rightward
 * ticks, and each setInfo label with a V suffix at its step. onSizeChanged repeats the height
 * formula of Voltage1ChartView, so the labels match the grid bands when both views share a height.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电压趋势图的Y轴界面<br/>
 * 
 */
public class Voltage1YView extends View {

	// 原点，长度，数量
	private int XPoint = 57, YPoint = 310, YScale = 30,
	YLength = 330;
	/**
	 * Must equal the chart's number for labels and bands to align; it is read only on a size
	 * change.
	 */
	public int number = 6;

	public Voltage1YView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Voltage1YView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Voltage1YView(Context context) {
		super(context);
	}

	// y轴坐标值
	private String[] YLabel;

	/**
	 * @param label
	 *            y轴坐标值
	 */
	public void setInfo(String[] label) {
		YLabel = label;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		YLength = h - 35;
		YPoint = YLength + 10;
		YScale = YLength / number;
		YLength = number * YScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);// 消除锯齿
		paint.setColor(Color.BLACK);
		paint.setTextSize(18);
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.WHITE);
		paint1.setStyle(Paint.Style.FILL);
		// Covers the label column down to 10 px below the baseline.
		canvas.drawRect(0, 0, XPoint - 1, YPoint + 10, paint1);

		for (int i = 0; i * YScale <= YLength; i++) {
			// y1，x1，y2，x2，画点，java有异常捕获机制，当画不出来不搞事情
			if (i > 0)
				canvas.drawLine(XPoint, YPoint - i * YScale, XPoint + 12,
						YPoint - i * YScale, paint);
			// Label i is drawn at the height of step i, with +6 lowering the 18 px text toward the
			// tick. A missing index throws, and only that label is skipped.
			try {
				// y1，x1方向
				canvas.drawText(YLabel[i] + "V", 3, YPoint - (YScale * i) + 6,
						paint);
			} catch (Exception e) {
			}
		}
		canvas.drawLine(XPoint, YPoint, XPoint, YPoint - YLength, paint);
	}
}
