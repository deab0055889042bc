// Stand-in for MPAndroidChart's Chart (library not served here; a renderer is not rebuilt): the View
// all stand-in charts share. It keeps the data, description and legend set on it, draws the
// "no data" text when there is none, and leaves the drawing of data to each chart, plainly.
// Animations are not played: the data is drawn at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
	private T data;
	private String noDataText = "No chart data available.";
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private Highlight[] highlighted;
	private boolean highlightPerTap = true;
	private float dragDecelerationFrictionCoef = 0.9f;
	protected float extraLeft, extraTop, extraRight, extraBottom;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		this.data = data;
		highlighted = null;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	/** null clears the highlight. */
	public void highlightValues(Highlight[] highs) {
		highlighted = highs;
		invalidate();
	}

	public Highlight[] getHighlighted() {
		return highlighted;
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		highlightPerTap = enabled;
	}

	public boolean isHighlightPerTapEnabled() {
		return highlightPerTap;
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		dragDecelerationFrictionCoef = coef;
	}

	/** Extra space (dp) around the drawing. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		extraLeft = left;
		extraTop = top;
		extraRight = right;
		extraBottom = bottom;
	}

	public void setExtraTopOffset(float offset) {
		extraTop = offset;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void animateX(int durationMillis) {
		invalidate();
	}

	public void animateX(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** True when there is something to draw. */
	protected abstract boolean hasEntries();

	protected abstract void drawData(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || !hasEntries()) {
			textPaint.setTypeface(null);
			textPaint.setColor(Color.rgb(247, 189, 51));
			textPaint.setTextSize(dp(12f));
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
			return;
		}
		drawData(canvas);
	}

	/** The legend as one row centred at the top: a colour square and the label for each item. */
	protected float drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
		if (!legend.isEnabled() || labels.isEmpty()) {
			return 0;
		}
		textPaint.setTypeface(legend.getTypeface());
		textPaint.setTextSize(dp(legend.getTextSize()));
		textPaint.setColor(legend.getTextColor());
		textPaint.setTextAlign(Paint.Align.LEFT);
		float box = textPaint.getTextSize();
		float space = dp(legend.getXEntrySpace());
		float width = 0;
		for (String label : labels) {
			width += box + dp(4) + textPaint.measureText(label) + space;
		}
		float x = (getWidth() - width + space) / 2f;
		float top = dp(legend.getYOffset());
		for (int i = 0; i < labels.size(); i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors.get(i));
			canvas.drawRect(x, top, x + box, top + box, paint);
			x += box + dp(4);
			canvas.drawText(labels.get(i), x, top + box * 0.85f, textPaint);
			x += textPaint.measureText(labels.get(i)) + space;
		}
		return top + box + dp(4);
	}
}
