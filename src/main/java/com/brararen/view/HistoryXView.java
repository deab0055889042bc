/*
 * Builds the X axis of the history chart as a row of buttons, one per label, inflated from
 * history_chart_item. setInfo replaces the row and marks the first button selected. onSizeChanged
 * divides the width by XCount and gives every button that width, so it relies on setInfo having
 * set XCount before the size change.
 */
package com.brararen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brararen.activity.R;

public class HistoryXView extends LinearLayout {
	public String[] XLabel;

	private int XPoint = 0;
	public int XScale = 60;
	private int XLength = 300;
	private int space = 0;
	private int XCount = 24;
	
	private Context context;

	public HistoryXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public HistoryXView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	public HistoryXView(Context context){
		super(context);
		this.context = context;
	}

	public void setInfo(String[] XLabel, int XCount) {
		this.XLabel = XLabel;
		this.XCount = XCount;
		initHorizontalAxis();
	}
	
	private void initHorizontalAxis() {
		if(this.XLabel == null)
			return;
		this.removeAllViews();
		for(int i=0; i<XLabel.length; i++) {
			String text = XLabel[i];
			// Buttons are tagged 100 plus their index, which is how onSizeChanged finds them
			// again; until a size change they keep the default 60px width.
			Button b = (Button)LayoutInflater.from(context).inflate(R.layout.history_chart_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XScale, LayoutParams.MATCH_PARENT);
			b.setLayoutParams(params);
			b.setTag(100+i);
			b.setText(text);
			if (i == 0)
				b.setSelected(true);
			this.addView(b);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		XLength = w - XPoint - space;
		// E.g. width 720 and XCount 24 give 30px per button; a zero XCount throws here.
		XScale = XLength / XCount;
		if(XLabel != null) {
			for(int i=0; i<XLabel.length; i++) {
				Button button = (Button)this.findViewWithTag(i+100);
				if(button != null) {
					android.view.ViewGroup.LayoutParams params = button.getLayoutParams();
					params.width = XScale;
					button.setLayoutParams(params);
				}
			}
		}
	}
}
