/*
 * Horizontal scroll view that reports scroll changes to a ScrollViewListener and, when type is 2,
 * takes over touches only for mainly horizontal drags. Each constructor sets up the gesture
 * detector and turns off fading edges the same way.
 */
package com.brararen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brararen.common.ScrollViewListener;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private ScrollViewListener scrollViewListener = null;
	
	/**
	 * 1 keeps the default interception; 2 also requires the gesture detector to see a
	 * horizontal-dominant scroll.
	 */
	public int type = 1;
	private GestureDetector mGestureDetector;
	
    public MyHorizontalScrollView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(new HScrollDetector());
        setFadingEdgeLength(0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new HScrollDetector());
        setFadingEdgeLength(0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(new HScrollDetector());
        setFadingEdgeLength(0);
    }
    
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (type == 2) {
        	// Both tests must pass, so vertical drags are left to the children; because of the &&,
        	// the detector only sees events that the base class would intercept.
        	return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
        } else {
        	return super.onInterceptTouchEvent(ev);
        }
    }
    
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if(scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
    
    class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX 12 with distanceY 5 returns true, while 5 against 12, or
            // equal values, return false.
            return (Math.abs(distanceX) > Math.abs(distanceY));
        }
    }
}
