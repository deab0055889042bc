/*
 * Draws the Y labels of the history chart centred in an 80px white column. onSizeChanged uses the
 * same height formula and step count as HistoryChartView, so at equal heights each label sits
 * level with a grid step; labels are drawn as given, with no unit added.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HistoryYView extends View {
	public int number = 6;
	
	private int XPoint = 80;
	private String[] YLabel ;
	private int YPoint = 310;  //为Y轴原点的Y坐标
	private int YScale = 30; //为Y刻度间距
	private int YLength = 330; //为Y轴总长
	
	private Paint paint;
	private Paint paint1;
	
	public HistoryYView(Context context) {
		super(context);
		initPaint();
	}
	public HistoryYView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public HistoryYView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xFF3E6CD7);
		paint.setTextSize(19);
		paint.setTextAlign(Paint.Align.CENTER);
		
		paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(0xFFFFFFFF);
		paint1.setStyle(Paint.Style.FILL);
	}
	
	public void setInfo(String[] YLabel) {
		this.YLabel = YLabel;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// E.g. h=430 gives YLength 360, YPoint 390 and YScale 60, the same values HistoryChartView
		// computes for that height.
		YLength = h - 70;
		YPoint = YLength + 30;
		YScale = YLength / number;
		YLength = YScale * number;
	}
	
	@Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		canvas.drawRect(0f, 0f, XPoint, YPoint+40, paint1);
		// Draws number+1 labels bottom-up, each lowered by 6px to centre on its step; a missing
		// entry is skipped because the exception is swallowed.
		for(int i=0; i*YScale<=YLength; i++) {
			try {
				canvas.drawText((YLabel[i]), XPoint/2, YPoint-i*YScale+6, paint);
			}catch(Exception e){}
    	}
    }
}
