/*
 * Draws a history line chart for up to three string series behind a dashed horizontal grid.
 * Callers assign the public Data arrays and call setInfo for labels, grid subdivisions, column
 * count and the gradient top, and onSizeChanged turns the view size into step sizes. onDraw maps
 * each value through YCoord, which scales it between the first and last Y label. Data1 gets a
 * gradient fill under its line, and its dots are painted last so they sit above the other series.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class HistoryChartView extends View {
	/**
	 * Entries are numeric strings, one per column; an unparseable entry becomes a gap with no dot
	 * and no segment touching it.
	 */
	public String[] Data1;
	public String[] Data2;
	public String[] Data3;
	public int min = 0;
	public int number = 6;
	
	private int XPoint = 0;
	private int YPoint = 310;
	private int XScale = 60;
	private int YScale = 30;  
	private int XLength = 300;
	private int YLength = 330;
	private int space = 0;
	private int column = 0;
	private int XCount = 24;
	private int max;
	
	private String[] YLabel;
	private Path mPath;
	private Paint paint;
	private Paint linePaint; 
	private Paint circlePaint;
	private Paint mPaint;
	private Paint bgPaint1;
	private Paint bgPaint2;
	private Paint bgPaint3;
	private Paint bgPaint4;

	public HistoryChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	public HistoryChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public HistoryChartView(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint() {
		int bg_red = Color.rgb(244, 164, 166);
		bgPaint1 = new Paint();
		bgPaint1.setAntiAlias(true);
		bgPaint1.setColor(bg_red);
		bgPaint1.setStyle(Paint.Style.FILL);
		
		int bg_orange = Color.rgb(239, 194, 140);
		bgPaint2 = new Paint();
		bgPaint2.setAntiAlias(true);
		bgPaint2.setColor(bg_orange);
		bgPaint2.setStyle(Paint.Style.FILL);
		
		int bg_green = Color.rgb(186, 225, 186);
		bgPaint3 = new Paint();
		bgPaint3.setAntiAlias(true);
		bgPaint3.setColor(bg_green);
		bgPaint3.setStyle(Paint.Style.FILL);
		
		bgPaint4 = new Paint();
		bgPaint4.setAntiAlias(true);
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		PathEffect effects = new DashPathEffect(new float[]{5,5}, 0);
		mPaint.setPathEffect(effects);
		mPath = new Path();
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setColor(Color.LTGRAY);
		
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(1.5f);
		
		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(1);
	}
	
	/**
	 * XCount only takes effect in the next onSizeChanged, because that is the only place XScale is
	 * derived from it; a zero XCount there divides by zero.
	 */
	public void setInfo(String[] YLabel, int column, int XCount, int max) {
		this.YLabel = YLabel;
		this.column = column;
		this.XCount = XCount;
		this.max = max;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both axes are trimmed to whole steps, leaving 40px above the grid and 30px below it;
		// e.g. w=720, XCount=24 gives XScale 30, and h=430 gives YLength 360, YPoint 390, YScale
		// 60.
		YLength = h - 70;
		YPoint = YLength + 30;
		XLength = w - XPoint - space;
		XScale = XLength / XCount;
		YScale = YLength / number;
		XLength = XScale * XCount;
		YLength = YScale * number;
	}
	
	@Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);	
    	for(int i=0; i*YScale<=YLength; i++) {
    		if(i*YScale<=YLength) {
    			// Between grid steps, column extra dashed lines are drawn at equal fractions of
    			// YScale; e.g. YScale 60 and column 3 give offsets 0, 20, 40 and 60 above each
    			// step.
    			for(int j=0; j<column+1; j++) {
    				int subY = 0;
    				if(column>0)
    					subY = YScale*(j)/(column);
        			float startY = YPoint - i*YScale - subY;
        			mPath.reset();
        			mPath.moveTo(XPoint, startY);
        			float stopX = XPoint+XLength;
        			mPath.lineTo(stopX, startY);
        			canvas.drawPath(mPath, mPaint);
    			}
    		}
    	}
    	
    	// 数据1折线下方的渐变填充色
    	int[] GradColors = {-2234634, -421271048, 1727001594};
 
		// The vertical gradient runs from the y of max down to the zero line, and CLAMP keeps the
		// end colours beyond that range.
		Shader mShader = new LinearGradient(0, YCoord(""+max), 0, YCoord("0"),GradColors, null, Shader.TileMode.CLAMP); 
		bgPaint4.setShader(mShader);
    	for(int i=0; i*XScale<=XLength; i++) {
			// Points sit in the middle of their column, at XPoint + XScale/2 + XScale*i, so that
			// they match the label buttons of equal width in HistoryXView.
			int subX = XScale/2;
    		if(Data1!=null && i<Data1.length && i>0) {
				try{
					// Each segment also fills the quadrilateral between it and the zero line, so
					// the area under Data1 is painted one column at a time and skipped wherever an
					// end point is missing.
					if(YCoord(Data1[i-1])!=-999f && YCoord(Data1[i])!=-999f) {
						String YData1 = Data1[i-1];
						String YData2 = Data1[i];
						float Y1 = XPoint + subX + XScale*(i-1);
						float Y2 = YCoord(YData1);
						float Y3 = XPoint + subX + XScale*i;
						float Y4 = YCoord(YData2);
						Path mPath = new Path();
						mPath.moveTo(Y1, Y2);
					    mPath.lineTo(Y3, Y4);
					    mPath.lineTo(Y3, YCoord("0"));
					    mPath.lineTo(Y1, YCoord("0"));
					    mPath.close();
					    canvas.drawPath(mPath, bgPaint4);
					    linePaint.setColor(0xFF3E6CD7);
						canvas.drawLine(Y1, Y2, Y3, Y4, linePaint);
					}
				}catch(Exception e){}
    		}
			//画数据2
	    	if(Data2 != null && i<Data2.length) {
	    		try { 
					if(i>0) {
						if(YCoord(Data2[i-1])==-999f || YCoord(Data2[i])==-999f) {
						}else {
							String YData1 = Data2[i-1];
							String YData2 = Data2[i];
							float Y1 = XPoint + subX + XScale*(i-1);
							float Y2 = YCoord(YData1);
							float Y3 = XPoint + subX + XScale*i;
							float Y4 = YCoord(YData2);
							linePaint.setColor(0xFF03C5CD);
							canvas.drawLine(Y1, Y2, Y3, Y4, linePaint);							
						}
					}
	    			// A dot is drawn even when both neighbours are missing, so a lone value still
	    			// shows.
	    			if(YCoord(Data2[i])!=-999f) {
		    			float CircleX =XPoint + subX + XScale*i;
		    			float CircleY = YCoord(Data2[i]);
		    			circlePaint.setColor(0xFF03C5CD);
	    				canvas.drawCircle(CircleX, CircleY, 8, circlePaint);
	    			}
				}catch(Exception e){}
	    	}
	    	//画数据3
	    	if(Data3 != null && i<Data3.length) {
	    		try { 
					if(i>0) {
						if(YCoord(Data3[i-1])==-999f || YCoord(Data3[i])==-999f) {
						}else {
							String YData1 = Data3[i-1];
							String YData2 = Data3[i];
							float Y1 = XPoint + subX + XScale*(i-1);
							float Y2 = YCoord(YData1);
							float Y3 = XPoint + subX + XScale*i;
							float Y4 = YCoord(YData2);
							linePaint.setColor(0xFF9C7FDA);
							canvas.drawLine(Y1, Y2, Y3, Y4, linePaint);							
						}
					}
	    			if(YCoord(Data3[i])!=-999f) {
		    			float CircleX = subX + XPoint + XScale*i;
		    			float CircleY = YCoord(Data3[i]);
		    			circlePaint.setColor(0xFF9C7FDA);
	    				canvas.drawCircle(CircleX, CircleY, 8, circlePaint);
	    			}
				}catch(Exception e){}
	    	}
    	}
		//画数据1的点
    	for(int i=0; i*XScale<=XLength; i++) {
			int subX = XScale/2;
    		try { 
    			if(YCoord(Data1[i])!=-999f) {
	    			float CircleX = subX + XPoint + XScale*i;
	    			float CircleY = YCoord(Data1[i]);
	    			circlePaint.setColor(0xFF3E6CD7);
    				canvas.drawCircle(CircleX, CircleY, 8, circlePaint);
	    		}
			}catch(Exception e){}
    	}
    }
	
	/**
	 * Maps a value to a y pixel with the first label as the origin and the last as the top, e.g.
	 * labels 0..60, YLength 360, YPoint 390 and value 15 give 390-15*360/60=300. An unparseable
	 * value yields the -999f gap marker, and unreadable labels make it return the raw value.
	 */
	public float YCoord(String Y) {
		float yData = 0;
		float yMin = 0;
		float yMax = 0;
		try{
			yData = Float.parseFloat(Y);
		}catch(Exception e) {
			return -999f;
		}
		try{
			yMin = Float.parseFloat(YLabel[0]);
			yMax = Float.parseFloat(YLabel[YLabel.length-1]);
		}catch(Exception e) {
			return (yData);
		}
		return (YPoint - (yData-yMin)*YLength/(yMax-yMin));
	}
}
