/*
 * Draws the grid and the data polyline of a usage chart, with the axis labels drawn separately by
 * ElectricityXView. setInfo supplies the y labels and the values, and onSizeChanged derives the
 * plot geometry from the view size. onDraw then joins 24 points across 23 equal x steps. YCoord
 * maps each value linearly between the first and last y label. A segment whose two ends are both
 * below 5 is drawn with a thicker pen.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制用电图表的网格线和数据折线
 * 
 */
public class ElectricityChartView extends View {

	// y坐标数据
	private String[] YLabel;

	// 数据来源
	private String[] Data;

	// y轴刻度份数
	public int number = 8;

	// Pointer to determine the starting coordinates
	private int XPoint = 60;
	/**
	 * Pixel y of the plot's bottom edge, which is the minimum label.
	 */
	private int YPoint = 310;

	// Point coordinate range
	private int XScale = 60;
	private int YScale = 30;

	// x坐标跨度
	private int XLength = 300;

	// y坐标跨度
	private int YLength = 330;

	public ElectricityChartView(Context context) {
		super(context);
	}

	public ElectricityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ElectricityChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 初始化变量
	public void setInfo(String[] YLabel, String[] Data) {
		this.YLabel = YLabel;
		this.Data = Data;

		invalidate();
	}

	/**
	 * Example: w=720, h=400 gives YPoint 375, XScale 630/23=27 and XLength 621, YScale 365/8=45
	 * and YLength 360; both lengths are rounded down to whole steps.
	 */
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		// 定点位置
		YPoint = h - 35 + 10;

		// x坐标轴的长度
		XLength = w - XPoint - 30;
		XScale = XLength / 23;
		// y坐标轴的长度
		YLength = h - 35;// 下内边距部分减去
		YScale = YLength / number;// 每份刻度的跨度
		XLength = XScale * 23;
		YLength = YScale * number;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int i;

		// 生成画笔
		Paint myPaint = new Paint();
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAntiAlias(true);
		myPaint.setStrokeWidth(1);
		myPaint.setColor(Color.LTGRAY);

		// y轴坐标
		for (i = 0; i * YScale <= YLength; i++) {
			if (i * YScale < YLength) {
				for (int l = 1; l < 6; l++) {
					float height = YPoint - (i * YScale) - ((YScale * l) / 5);
					canvas.drawLine(XPoint, height, XPoint + XLength, height, myPaint);
				}
			}
		}

		// 普通数据-画笔
		Paint myPaint1 = new Paint();
		myPaint1.setStyle(Paint.Style.STROKE);
		myPaint1.setAntiAlias(true);
		myPaint1.setStrokeWidth(1.5f);
		myPaint1.setColor(Color.RED);

		// 异常数据-画笔
		Paint myPaint2 = new Paint();
		myPaint2.setStyle(Paint.Style.STROKE);
		myPaint2.setAntiAlias(true);
		myPaint2.setStrokeWidth(2.5f);
		myPaint2.setColor(Color.RED);

		// 循环生成x坐标
		for (i = 0; i * XScale <= XLength; i++) {
			// x轴刻度画线
			if (i > 0) {
				canvas.drawLine(XPoint + (i * XScale), YPoint,
						XPoint + (i * XScale), YPoint - YLength,
						myPaint);
			}

			// 画数据折线
			if (i > 0) {
				try {
					// 进行坐标异常值过滤
					if (YCoord(Data[i - 1]) != -999 && YCoord(Data[i]) != -999) {
						// 用电作异常处理判断，异常时加粗线条
						if (Float.parseFloat(Data[i - 1]) < 5 && Float.parseFloat(Data[i]) < 5) {
							canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(Data[i - 1]),
									XPoint + (i * XScale), YCoord(Data[i]), myPaint2);
						} else

						// 正常数据
						{
							canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(Data[i - 1]),
									XPoint + (i * XScale), YCoord(Data[i]), myPaint1);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	// 通过数据获得坐标
	private float YCoord(String Y_Data) {
		float Y = 0;

		// 判断是否异常
		try {
			Y = Float.parseFloat(Y_Data);
		} catch (Exception ex) {
			Y = -999;

			// 程序异常，跳出
			return Y;
		}

		// 坐标生成
		try {
			float f_YDown = Float.parseFloat(YLabel[0]);// Y坐标的最小值
			float f_YUpper = Float.parseFloat(YLabel[YLabel.length - 1]);// Y坐标的最大值

            Y = YPoint - ((Y - f_YDown) * YLength) / (f_YUpper - f_YDown);
        } catch (Exception e) {
		}

		// 返回
		return Y;
	}
}
