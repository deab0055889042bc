// Stand-in for MPAndroidChart's PieChart (library not served here; a renderer is not rebuilt): a
// View that keeps its PieData and draws it plainly: one arc per positive entry in the data set's
// colours, the hole and the centre text when enabled, entry labels when enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only the first data set of its PieData, as slices going clockwise from the top, then the
 * hole and the centre text. Unlike MPAndroidChart's renderer, drawData here writes no entry values
 * on the slices.
 */
public class PieChart extends Chart<PieData> {
	/**
	 * This flag is stored but never read here, whereas MPAndroidChart then shows slice values as
	 * percentages of the total.
	 */
	private boolean usePercentValues;
	private boolean drawSlicesUnderHole;
	private boolean drawCenterText = true;
	private boolean drawHole = true;
	/**
	 * This flag is stored but never read, so touch never turns the pie here, unlike
	 * MPAndroidChart, where rotation is on by default.
	 */
	private boolean rotationEnabled = true;
	private boolean drawEntryLabels = true;
	private int entryLabelColor = Color.WHITE;
	private Typeface entryLabelTypeface;
	private float entryLabelTextSize = 13f;
	private Typeface centerTextTypeface;
	private CharSequence centerText = "";

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawSlicesUnderHole(boolean enabled) {
		drawSlicesUnderHole = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setDrawEntryLabels(boolean enabled) {
		drawEntryLabels = enabled;
	}

	public void setEntryLabelColor(int color) {
		entryLabelColor = color;
	}

	public void setEntryLabelTypeface(Typeface typeface) {
		entryLabelTypeface = typeface;
	}

	public void setEntryLabelTextSize(float size) {
		entryLabelTextSize = size;
	}

	public void setCenterTextTypeface(Typeface typeface) {
		centerTextTypeface = typeface;
	}

	public void setCenterText(CharSequence text) {
		centerText = text == null ? "" : text;
		invalidate();
	}

	public CharSequence getCenterText() {
		return centerText;
	}

	@Override
	protected boolean hasEntries() {
		return getData().getDataSetCount() > 0 && getData().getDataSetByIndex(0).getEntryCount() > 0;
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = getData().getDataSetByIndex(0);
		List<PieEntry> values = set.getValues();
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		float total = 0;
		for (int i = 0; i < values.size(); i++) {
			labels.add(values.get(i).getLabel());
			colors.add(set.getColor(i));
			if (values.get(i).getValue() > 0) {
				total += values.get(i).getValue();
			}
		}
		float top = dp(extraTop) + drawLegend(canvas, labels, colors);
		float l = dp(extraLeft), r = getWidth() - dp(extraRight), b = getHeight() - dp(extraBottom);
		float cx = (l + r) / 2f, cy = (top + b) / 2f;
		float radius = Math.max(0, Math.min(r - l, b - top) / 2f - dp(10));
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.FILL);
		float start = -90f;
		if (total > 0) {
			for (int i = 0; i < values.size(); i++) {
				float value = values.get(i).getValue();
				if (value <= 0) {
					continue;
				}
				float sweep = value / total * 360f;
				paint.setColor(set.getColor(i));
				canvas.drawArc(oval, start, sweep, true, paint);
				if (set.getSliceSpace() > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(dp(set.getSliceSpace()));
					paint.setColor(Color.WHITE);
					canvas.drawArc(oval, start, sweep, true, paint);
					paint.setStyle(Paint.Style.FILL);
				}
				if (drawEntryLabels && values.get(i).getLabel() != null) {
					double mid = Math.toRadians(start + sweep / 2f);
					textPaint.setTypeface(entryLabelTypeface);
					textPaint.setTextSize(dp(entryLabelTextSize));
					textPaint.setColor(entryLabelColor);
					textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(values.get(i).getLabel(), cx + (float) Math.cos(mid) * radius * 0.75f,
							cy + (float) Math.sin(mid) * radius * 0.75f, textPaint);
				}
				start += sweep;
			}
		}
		if (drawHole) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius * 0.5f, paint);
		}
		if (drawCenterText && centerText.length() > 0) {
			TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			tp.setTypeface(centerTextTypeface);
			tp.setTextSize(dp(12f));
			tp.setColor(Color.BLACK);
			int width = (int) Math.max(1, radius);
			StaticLayout layout = new StaticLayout(centerText, tp, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
			canvas.save();
			canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
