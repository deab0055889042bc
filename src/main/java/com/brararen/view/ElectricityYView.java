/*
 * Draws a vertical value axis: a white strip left of the axis line, a short tick at each step
 * above the origin, and each label with "KW" appended beside its step. setInfo stores the labels
 * and asks for a redraw, while onSizeChanged derives the step geometry that onDraw reads, so the
 * defaults apply until the first size change.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityYView extends View {
	public int number = 8;
	
	private int XPoint = 60;
	private String[] YLabel ;
	
	//如有自己定义的Y坐标轴单位值，在此输入
	private int YPoint = 310;  //为Y轴原点的Y坐标
	private int YScale = 30; //为Y刻度间距
	private int YLength = 330; //为Y轴总长

	public ElectricityYView(Context context) {
		super(context);
	}
	public ElectricityYView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ElectricityYView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setInfo(String[] YLabel) {
		this.YLabel = YLabel;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The axis leaves 25px above the top step and 10px below the origin, and its length is
		// trimmed to whole steps; e.g. h=400 gives length 365, origin 375, step 365/8=45, length
		// 360.
		YLength = h - 35;
		YPoint = YLength + 10;
		YScale = YLength / number;
		YLength = YScale * number;
	}
	
	@Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(17);

		Paint bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.WHITE);
		bgPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0f, 0f, (XPoint-1), (YPoint+10), bgPaint);
				
		// Visits number+1 steps once the length is trimmed; a null or short label array makes
		// drawText throw, which is swallowed so that step just has no text.
		for(int i=0; i*YScale<=YLength; i++) {
			if(i>0)
				canvas.drawLine(XPoint, (YPoint-i*YScale), XPoint+12, (YPoint-YScale*i), mPaint);
			try{
				canvas.drawText((YLabel[i]+"KW"), 0f, (YPoint-i*YScale+6), mPaint);
			}catch(Exception e){}
		}
		
		canvas.drawLine(XPoint, (YPoint-YLength), XPoint, YPoint, mPaint);
    }
}
