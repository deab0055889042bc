/*
 * Text view that reports focus at all times, so TextView's marquee ellipsizing keeps scrolling
 * without real focus.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {
	 public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	 }

	 public MarqueeText(Context context, AttributeSet attrs) {
	     super(context, attrs);
	 }

	 public MarqueeText(Context context) {
	     super(context);
	 }
	
	 @Override
	 public boolean isFocused() {
	     return true;
	 }
	
	 /**
	  * Ignoring focus changes stops the base class from halting the marquee.
	  */
	 @Override
	 protected void onFocusChanged(boolean focused, int direction,
	         Rect previouslyFocusedRect) {
	    //Do nothing.
	 }
}
