// Stand-in for MPAndroidChart's MarkerView (library not served here): a view inflated from a
// layout that a chart shows at a tapped entry, after refreshContent has filled it for that entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
	private Chart<?> chartView;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setChartView(Chart<?> chart) {
		chartView = chart;
	}

	public Chart<?> getChartView() {
		return chartView;
	}

	/** Lays the marker out at its content's size; subclasses fill their views first. */
	public void refreshContent(Entry e, Highlight highlight) {
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Where the marker's top-left corner goes relative to the entry's point. */
	public MPPointF getOffset() {
		return new MPPointF(0, 0);
	}
}
