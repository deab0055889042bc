// Stand-in for MPAndroidChart's LineChart (library not served here; a renderer is not rebuilt): a
// View that keeps its LineData and axes and draws them plainly: y labels and grid on the left, x
// labels (through the x axis formatter) at whole x values along the bottom, each data set as
// straight segments with dots, filled below when asked. A tap highlights the nearest entry and
// shows the marker there. Zoom and drag are not provided.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Each draw finds the x and y ranges of all data sets, lets the x axis bounds and the left axis
 * bounds replace them, places the plot box below the legend and draws, in this order, the grid
 * background, the axes, every set and the marker. px and py turn values into points in that box,
 * and a tap later reuses the box and ranges kept from the last draw. Only the left axis sets the y
 * range and is drawn. The right axis is kept but never drawn, unlike MPAndroidChart, which shows
 * it by default.
 */
public class LineChart extends Chart<LineData> {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;
	private boolean dragEnabled = true;
	private boolean pinchZoom;
	private boolean doubleTapToZoom = true;
	private MarkerView marker;
	// plot area and value ranges of the last draw, for taps
	private float left, top, right, bottom, xMin, xMax, yMin, yMax;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/**
	 * The drag, pinch-zoom and double-tap-zoom flags are only stored in this stub, while
	 * MPAndroidChart uses them to drag and zoom the chart on touch.
	 */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoom = enabled;
	}

	public void setMarker(MarkerView marker) {
		this.marker = marker;
	}

	@Override
	protected boolean hasEntries() {
		for (LineDataSet set : getData().getDataSets()) {
			if (set.getEntryCount() > 0) {
				return true;
			}
		}
		return false;
	}

	private float px(float x) {
		return xMax == xMin ? (left + right) / 2f : left + (x - xMin) / (xMax - xMin) * (right - left);
	}

	private float py(float y) {
		return yMax == yMin ? bottom : bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
	}

	@Override
	protected void drawData(Canvas canvas) {
		LineData data = getData();
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		xMin = Float.MAX_VALUE;
		xMax = -Float.MAX_VALUE;
		float dataMax = -Float.MAX_VALUE, dataMin = Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			labels.add(set.getLabel());
			colors.add(set.getColor());
			for (Entry e : set.getValues()) {
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				dataMin = Math.min(dataMin, e.getY());
				dataMax = Math.max(dataMax, e.getY());
			}
		}
		if (xAxis.getAxisMinimum() != null) xMin = xAxis.getAxisMinimum();
		if (xAxis.getAxisMaximum() != null) xMax = xAxis.getAxisMaximum();
		yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : dataMin;
		yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : dataMax + (dataMax - yMin) * 0.1f;
		if (yMax <= yMin) yMax = yMin + 1;

		top = dp(extraTop) + drawLegend(canvas, labels, colors) + dp(10);
		textPaint.setTypeface(axisLeft.getTypeface());
		textPaint.setTextSize(dp(axisLeft.getTextSize()));
		left = dp(extraLeft) + (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()
				? textPaint.measureText(axisLeft.getFormattedLabel(yMax)) + dp(8) : dp(8));
		right = getWidth() - dp(extraRight) - dp(10);
		textPaint.setTextSize(dp(xAxis.getTextSize()));
		bottom = getHeight() - dp(extraBottom) - (xAxis.isEnabled() ? textPaint.getTextSize() + dp(8) : dp(4));

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, paint);
		}
		drawYAxis(canvas);
		drawXAxis(canvas);

		for (LineDataSet set : data.getDataSets()) {
			drawSet(canvas, set);
		}
		drawMarker(canvas);
	}

	private void drawYAxis(Canvas canvas) {
		if (!axisLeft.isEnabled()) {
			return;
		}
		int count = Math.max(axisLeft.getLabelCount(), 2);
		textPaint.setTypeface(axisLeft.getTypeface());
		textPaint.setTextSize(dp(axisLeft.getTextSize()));
		textPaint.setColor(axisLeft.getTextColor());
		textPaint.setTextAlign(Paint.Align.RIGHT);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(0.5f));
		paint.setColor(Color.GRAY);
		for (int i = 0; i < count; i++) {
			float value = yMin + (yMax - yMin) * i / (count - 1);
			float y = py(value);
			if (axisLeft.isDrawGridLinesEnabled()) {
				paint.setPathEffect(axisLeft.getGridDashPathEffect());
				Path grid = new Path();
				grid.moveTo(left, y);
				grid.lineTo(right, y);
				canvas.drawPath(grid, paint);
				paint.setPathEffect(null);
			}
			if (axisLeft.isDrawLabelsEnabled()) {
				canvas.drawText(axisLeft.getFormattedLabel(value), left - dp(4), y + textPaint.getTextSize() / 3f, textPaint);
			}
		}
		if (axisLeft.isDrawAxisLineEnabled()) {
			canvas.drawLine(left, top, left, bottom, paint);
		}
	}

	private void drawXAxis(Canvas canvas) {
		if (!xAxis.isEnabled()) {
			return;
		}
		textPaint.setTypeface(xAxis.getTypeface());
		textPaint.setTextSize(dp(xAxis.getTextSize()));
		textPaint.setColor(xAxis.getTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(0.5f));
		paint.setColor(Color.GRAY);
		if (xAxis.isDrawAxisLineEnabled()) {
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
			float sx = px(x);
			if (xAxis.isDrawGridLinesEnabled()) {
				canvas.drawLine(sx, top, sx, bottom, paint);
			}
			if (xAxis.isDrawLabelsEnabled()) {
				canvas.drawText(xAxis.getFormattedLabel(x), sx, bottom + dp(4) + textPaint.getTextSize(), textPaint);
			}
		}
	}

	private void drawSet(Canvas canvas, LineDataSet set) {
		List<Entry> values = set.getValues();
		if (values.isEmpty()) {
			return;
		}
		Path line = new Path();
		for (int i = 0; i < values.size(); i++) {
			Entry e = values.get(i);
			if (i == 0) line.moveTo(px(e.getX()), py(e.getY()));
			else line.lineTo(px(e.getX()), py(e.getY()));
		}
		if (set.isDrawFilledEnabled()) {
			Path fill = new Path(line);
			fill.lineTo(px(values.get(values.size() - 1).getX()), bottom);
			fill.lineTo(px(values.get(0).getX()), bottom);
			fill.close();
			Drawable drawable = set.getFillDrawable();
			if (drawable != null) {
				canvas.save();
				canvas.clipPath(fill);
				drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
				drawable.draw(canvas);
				canvas.restore();
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, paint);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getColor());
		paint.setStrokeWidth(dp(set.getLineWidth()));
		canvas.drawPath(line, paint);
		paint.setStyle(Paint.Style.FILL);
		for (Entry e : values) {
			paint.setColor(set.getCircleColor());
			canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()), paint);
			if (set.isDrawCircleHoleEnabled()) {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()) / 2f, paint);
			}
		}
	}

	private void drawMarker(Canvas canvas) {
		Highlight[] highs = getHighlighted();
		if (highs == null || highs.length == 0 || !getData().isHighlightEnabled()) {
			return;
		}
		// Only the first highlight gets the indicator line and the marker, while MPAndroidChart
		// draws them for each highlighted value.
		Highlight h = highs[0];
		LineDataSet set = getData().getDataSetByIndex(h.getDataSetIndex());
		float x = px(h.getX()), y = py(h.getY());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(1));
		paint.setColor(set.getHighLightColor());
		canvas.drawLine(x, top, x, bottom, paint);
		if (marker == null) {
			return;
		}
		for (Entry e : set.getValues()) {
			if (e.getX() == h.getX() && e.getY() == h.getY()) {
				marker.refreshContent(e, h);
				break;
			}
		}
		MPPointF offset = marker.getOffset();
		canvas.save();
		canvas.translate(x + offset.x, y + offset.y);
		marker.draw(canvas);
		canvas.restore();
	}

	/** A tap highlights the entry nearest to it, or clears the highlight when there is none. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getData() == null || !isHighlightPerTapEnabled() || !getData().isHighlightEnabled()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Highlight best = null;
			float bestDist = Float.MAX_VALUE;
			List<LineDataSet> sets = getData().getDataSets();
			for (int i = 0; i < sets.size(); i++) {
				for (Entry e : sets.get(i).getValues()) {
					float dx = px(e.getX()) - event.getX(), dy = py(e.getY()) - event.getY();
					float dist = dx * dx + dy * dy;
					if (dist < bestDist) {
						bestDist = dist;
						best = new Highlight(e.getX(), e.getY(), i);
					}
				}
			}
			highlightValues(best == null ? null : new Highlight[]{best});
		}
		return true;
	}
}
