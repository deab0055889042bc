/*
 * Draws the x axis below the voltage chart: a baseline 8 px from the top, short upward ticks, and
 * the setInfo labels under each grid position. onSizeChanged uses the same 57 px margin and 23
 * steps as Voltage1ChartView, so the ticks line up with its vertical lines when both views have
 * equal width.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电压趋势图的X轴界面<br>
 * 
 */
public class Voltage1XView extends View {

	// 原点，长度，数量
	private int XPoint = 57, YPoint = 0, XScale = 60,
			XLength = 300;

	public Voltage1XView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Voltage1XView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Voltage1XView(Context context) {
		super(context);
	}

	// x轴坐标值
	private String[] XLabel;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		YPoint = 8;
		XLength = (w - XPoint - 30);
		XScale = XLength / 23;
		XLength = XScale * 23;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);// 消除锯齿
		paint.setColor(Color.BLACK);
		paint.setTextSize(17);
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);// 画心将在这里面的部分给挡住了
		paint1.setColor(Color.WHITE);
		paint1.setStyle(Paint.Style.FILL);
		// Blanks the label strip, from 13 px left of the origin to the axis end, before any text
		// is drawn.
		canvas.drawRect(XPoint - 13, 9, XPoint + XLength, 30, paint1);

		for (int i = 0; i * XScale <= XLength; i++) {
			// 画x点,java有异常捕获机制，当画不出来不搞事情
			if (i > 0) {
				// x,y1
				canvas.drawLine(XPoint + i * XScale, YPoint + 0, XPoint + i
						* XScale, YPoint + 0 - 8, paint);

			}
			// Labels over 4 characters shift 22 px left instead of 17 to sit near their tick. An
			// index past the end of XLabel throws, and only that label is skipped.
			try {
				// x,y
				canvas.drawText(XLabel[i],
						XPoint + (XScale * i) - ((XLabel[i].length() > 4) ? 22 : 17),
						YPoint + 25, paint);
			} catch (Exception e) {
			}
		}
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paint);
	}

	/**
	 * @param label
	 *            x轴坐标值
	 */
	public void setInfo(String[] label) {
		XLabel = label;
		invalidate();
	}
}
