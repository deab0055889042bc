/*
 * Chart marker that shows the highlighted entry's value, prefixed by the entry's data string and a
 * colon when that string is non-empty, and placed centred above the touched point.
 */
package com.brararen.view;

import android.content.Context;
import android.widget.TextView;

import com.brararen.activity.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class MyMarkerView extends MarkerView {
    
    private TextView tvContent;
    /**
     * When true, values are formatted with no decimals and with thousands separators, so 1234.0
     * shows as "1,234"; when false, the raw float "1234.0" is appended.
     */
    private boolean isDigitCount = true;
    
    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        
        tvContent = (TextView) findViewById(R.id.tvContent);
    }
    
    public MyMarkerView (Context context, int layoutResource, boolean isDigitCount) {
        super(context, layoutResource);
        this.isDigitCount = isDigitCount;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String nuit = "";
        // Entry data, when set, must be a String because it is cast directly; an empty string adds
        // no prefix.
        if(e.getData() != null){
        	nuit = (String)(e.getData());
        	if(nuit.length() > 0){
        		nuit += "：";
        	}
        }
        // Candle entries show their high value rather than getY().
        if (e instanceof CandleEntry) {
            
            CandleEntry ce = (CandleEntry) e;
            if(isDigitCount){
            	tvContent.setText(nuit + Utils.formatNumber(ce.getHigh(), 0, true));
            }else{
            	tvContent.setText(nuit + ce.getHigh());
            }
        } else {
        	if(isDigitCount){
        		tvContent.setText(nuit + Utils.formatNumber(e.getY(), 0, true));
        	}else{
        		tvContent.setText(nuit + e.getY());
        	}
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height centres the marker above the
        // point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
