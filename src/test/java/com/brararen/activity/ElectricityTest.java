/*
 * Compares what the electricity screens show with what the cloud endpoints return for the same
 * MAC. The checks cover channel 2's current month, last month and year readings, the hour and day
 * curves in PowerChartActivity, and channel 2's slice of the usage pie. Each expected figure is
 * fetched by post from the endpoint the app uses and matched within a small tolerance. curve
 * builds its request form from the date button text, entry finds a JSON object by a key value, and
 * row finds a list cell by its channel label.
 */
package com.brararen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.brararen.common.StaticDatas;
import com.brararen.view.HistoryChartView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Readings per line from the cloud, the hour/day usage curves and the usage pie of one line. */
public class ElectricityTest extends DeviceRun {

	/**
	 * Used both to log in and in every cloud query, so the expected figures belong to the box that
	 * the screens show.
	 */
	private static final String MAC = "A1B2C3D4E521";

	@Test
	public void readingsCurvesAndPieShowTheCloudsFigures() throws Exception {
		MainActivity main = startWith("13800000521", MAC + ":Home");
		// Waits for four live channels before opening the tile, so the electricity list has rows
		// to show.
		waitFor("live channels", () -> StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() == 4);
		tile(main, 2);
		ElectricityActivity ele = follow(ElectricityActivity.class);
		// The 线路2 row existing with a month figure other than "0" means the readings have arrived.
		waitFor("readings of 线路2", () -> row(ele, "线路2") != null && !"0".equals(text(row(ele, "线路2"), R.id.eleitem_month)));
		JSONObject line2 = entry(new JSONObject(post("/app/query/powers.as", "mac=" + MAC)).getJSONArray("data"), "channel", "2");
		View row = row(ele, "线路2");
		// A tolerance of 0.011 allows a difference just over 0.01 between the cloud value and the
		// shown text.
		assertEquals(line2.getDouble("curmonth"), Double.parseDouble(text(row, R.id.eleitem_month)), 0.011);
		assertEquals(line2.getDouble("lastmonth"), Double.parseDouble(text(row, R.id.eleitem_lastmonth)), 0.011);
		assertEquals(line2.getDouble("curyear"), Double.parseDouble(text(row, R.id.eleitem_year)), 0.011);

		row.findViewById(R.id.eleitem_icon).performClick();
		PowerChartActivity chart = follow(PowerChartActivity.class);
		curve(chart, "/app/query/hourPowers.as", "hour");
		tap(chart, "日");
		curve(chart, "/app/query/dayPowers.as", "day");

		tap(ele, "用电分析");
		EleChartActivity analysis = follow(EleChartActivity.class);
		List<PieEntry> slices = ((PieChart) analysis.findViewById(R.id.chartview)).getData().getDataSetByIndex(0).getValues();
		PieEntry slice = null;
		for (PieEntry e : slices) {
			if (e.getLabel().equals("线路2")) {
				slice = e;
			}
		}
		assertNotNull(slice);
		// The pie value is compared with the month reading cut to one decimal: 12.37 gives
		// floor(123.7)/10 = 12.3, with 0.11 leeway.
		assertEquals(Math.floor(line2.getDouble("curmonth") * 10) / 10, slice.getValue(), 0.11);
	}

	/** The curve drawn for the day/month on the date button (today) holds the stand-in's series for line 2. */
	private void curve(PowerChartActivity chart, String path, String key) throws Exception {
		// The button text is split on "-": three parts add a day field to the form, while two
		// parts (year and month) send no day.
		String[] date = text(chart.getWindow().getDecorView(), R.id.date_button).split("-");
		HistoryChartView view = (HistoryChartView) chart.findViewById(R.id.chart);
		String form = "mac=" + MAC + "&channel=2&year=" + date[0] + "&month=" + date[1] + (date.length > 2 ? "&day=" + date[2] : "");
		JSONArray series = new JSONObject(post(path, form)).getJSONArray("data");
		// Waits until Data1 has a value at the last series index and, for a series longer than one
		// point, its first value equals the cloud's first electricity figure.
		waitFor(key + " curve", () -> view.Data1 != null && view.Data1[series.length() - 1] != null
				&& (series.length() == 1 || Double.parseDouble(view.Data1[0]) == series.optJSONObject(0).optDouble("electricity")));
		// Each curve point is compared with the cloud series at the same index.
		for (int i = 0; i < series.length(); i++) {
			// the running hour (day) still grows between the app's request and this one
			double still = i == series.length() - 1 ? 0.01 : 1e-6;
			assertEquals(key + " " + i, series.getJSONObject(i).getDouble("electricity"), Double.parseDouble(view.Data1[i]), still);
		}
		// The number field is expected to show the first point of the curve.
		assertEquals(Float.parseFloat(view.Data1[0]), Float.parseFloat(text(chart.getWindow().getDecorView(), R.id.number)), 1e-6);
	}

	/**
	 * Returns the first object whose string at key equals value, and fails the test with the whole
	 * array in the message if none matches.
	 */
	private static JSONObject entry(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString(key).equals(value)) {
				return a.getJSONObject(i);
			}
		}
		throw new AssertionError(value + " not in " + a);
	}

	/** The list row showing the line name (the cell holding its figures), or null. */
	private static View row(ElectricityActivity a, String name) {
		// Only the current child views of the list are scanned; if no child shows the name, the
		// result is null.
		android.view.ViewGroup list = a.findViewById(R.id.electricity_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			// Cells without an eleitem_node view are skipped.
			TextView node = cell.findViewById(R.id.eleitem_node);
			if (node != null && node.getText().toString().equals(name)) {
				return cell;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
