/*
 * Draws the plot area of the second voltage chart, using the same grid, red data line and 0.15
 * thick-stroke rule as Voltage1ChartView but with 30 horizontal steps, joining up to 31 data
 * points. setInfo replaces the labels, data and minor-line count and redraws. The geometry comes
 * from onSizeChanged, and points that fail to parse break the line.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 查询电压趋势图的主体<br>
 *
 */
public class Voltage2ChartView extends View{

	//低点，长度，数量
	private int XPoint=57,YPoint=310, XScale = 60,YScale=30,
			XLength=300,YLength=330;

	/**
	 * Band count for the y direction; a change takes effect at the next onSizeChanged.
	 */
	public int number = 6;
	
	//绘制横线部分的变量
	private int column = 4;
	
	public Voltage2ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Voltage2ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Voltage2ChartView(Context context) {
		super(context);
	}
	
	//y轴坐标值
	private String[] YLabel;
	//显示的数据
	private String[] Data;
	/**
	 * @param label
	 *            y轴坐标值
	 * @param data
	 *            显示的数据
	 * @param column y轴的分格
	 */
	public void setInfo(String[] label, String[] data, int column) {
		YLabel = label;
		Data = data;
		this.column = column;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		YLength = h - 35;
		YPoint = YLength +10;
		XLength = (w - XPoint -30);
		XScale = XLength / 30;
		YScale = YLength / number;
		// Width is rounded down to a multiple of 30 steps; w=750 leaves 663, giving a step of 22
		// and a length of 660.
		XLength = XScale * 30;
		YLength = number*YScale;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);//消除锯齿
		paint.setStrokeWidth(1f);
		paint.setColor(Color.LTGRAY);
		//绘制表格的横线部分
		for(int j =0; j*YScale<=YLength;j++){
			// Draws column minor lines per band and skips the pass at the plot top. Offsets use
			// integer division, so YScale 45 with column 4 gives 11, 22, 33 and 45.
			if(j*YScale<YLength){
				for(int i = 1; i<column+1;i++){
					float y1 = YPoint - j*YScale - i*YScale/column;
					canvas.drawLine(XPoint, y1, XPoint + XLength, y1, paint);
				}
			}
		}
		//初始化画笔用
		Paint paint1 =new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);//消除锯齿
		paint1.setStrokeWidth(1.5f);
		paint1.setColor(Color.RED);
		//加粗绘制画笔
		Paint paint2 =new Paint();
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setAntiAlias(true);//消除锯齿
		paint2.setStrokeWidth(2.5f);
		paint2.setColor(Color.RED);
		
		//绘制表格的竖实线
		for (int i = 0; i * XScale <= XLength; i++) {
			//画竖线
			if (i > 0)
				canvas.drawLine(XPoint + i * XScale, YPoint, XPoint + i
						* XScale, YPoint - YLength, paint);
			//画x点,java有异常捕获机制，当画不出来不搞事情
			if (i > 0)
				try {
					//无法解析的数据不处理
					if(YCoord(Data[i-1]) == -999 || YCoord(Data[i]) == -999){
						
					}else{
						// If both ends are under 0.15 the 2.5 px stroke is used, otherwise the 1.5
						// px stroke. A Data array shorter than i+1 throws before this point, and
						// only that segment is skipped.
						Paint dataPaint;
						//符合0的标准
						if(Float.parseFloat(Data[i-1])<0.15&&Float.parseFloat(Data[i])<0.15){
							dataPaint = paint2;
						}else{
							dataPaint = paint1;
						}
						//x,y1,x1,y2
						canvas.drawLine(
								XPoint + (XScale * (i - 1)), YCoord(Data[i-1]), 
								XPoint + (XScale * i), YCoord(Data[i]),
								dataPaint);
					}
				} catch (Exception e) {
				}
		}
	}

	/**
	 * y轴坐标映射
	 * 
	 * @param data
	 * @return
	 */
	private float YCoord(String data) {
		// Linear map from the label range to pixels. With labels 180 to 260, YPoint 310 and
		// YLength 300, the value 220 becomes 310 - 40*300/80 = 160. Text that fails to parse
		// yields -999, the gap marker checked in onDraw.
		float result = 0 , startY,endY,temp;
		try {
			result = Float.parseFloat(data);
		} catch (Exception e1) {
			return -999;
		}
		try {
			startY =  Float.parseFloat(YLabel[0]);
			endY =  Float.parseFloat(YLabel[(YLabel.length-1)]);
			temp = YPoint - ((result - startY) * YLength /
			(endY - startY));
		} catch (Exception e) {
			//坐标值不可用时返回原始数值
			return result;
		}
		return temp;
	}
}
