/*
 * Shows per-channel electricity usage in three charts: a radar and a line chart comparing last
 * month with this month, and a pie chart in the header of a grid whose period the user picks from
 * a popup. onCreate reads the channel list and the electricity records from the intent extras.
 * initDatas then walks the real-time channel list in StaticDatas, cleans each channel's
 * last-month, current-month and year values, and fills the parallel radar, line and pie entry
 * lists plus the activities name list. The views are configured only after that, because the line
 * chart width and the grid height depend on how many names were collected. onPopupClick changes
 * pieChartType and rebuilds only the pie chart and the adapter state it shares with it.
 */
package com.brararen.activity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brararen.R;
import com.brararen.adapter.ChartAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ElectricityData;
import com.brararen.model.ElectricityRecData;
import com.brararen.model.SerializableList;
import com.brararen.toole.Tooles;
import com.brararen.view.HeaderGridView;
import com.brararen.view.MyMarkerView;
import com.brararen.view.SelectPopupWindow;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with SysApplication for as long as it lives, and is the listener for the period
 * popup that selectAction opens.
 */
public class EleChartActivity extends BaseActivity implements SelectPopupWindow.PopupListener {

	private RadarChart chartView1;
	private LineChart chartView2;
	private PieChart chartView3;
	private HeaderGridView listView;
	private ChartAdapter adapter;
	private ElectricityData electricityData;
	private TextView textView;
	private ImageView iconView;
	
	private List<ChannelData> channelDatas;
	/**
	 * Filled by initDatas from channelDatas; each list is summed by geTotalEle and subtracted from
	 * the parent channel's pie slice.
	 */
	private HashMap<String, List<ChannelData>> channelDictionary = new HashMap<String, List<ChannelData>>(); //键.单路ID,值.相电流回路集合
	private Typeface mTfLight;
	/**
	 * Channel names in the order initDatas visits them; both axis formatters index into it by x
	 * value, and its size drives the line chart width and the grid height.
	 */
	private List<String> activities = new ArrayList<String>();
	private List<RadarEntry> lastMonthRadar = new ArrayList<RadarEntry>();
	private List<RadarEntry> monthRadar = new ArrayList<RadarEntry>();
	private List<Entry> lastMonthLine = new ArrayList<Entry>();
	private List<Entry> monthLine = new ArrayList<Entry>();
	private List<PieEntry> monthPie = new ArrayList<PieEntry>();
	private List<PieEntry> lastMonthPie = new ArrayList<PieEntry>();
	private List<PieEntry> yearPie = new ArrayList<PieEntry>();
	/**
	 * 0 selects monthPie, 1 lastMonthPie and 2 yearPie; it starts at 0 and only onPopupClick
	 * changes it.
	 */
	private int pieChartType;
	/**
	 * Sum of the slice values in the current pie, recomputed by setPieChartData and shared with
	 * the adapter and the center text.
	 */
	private float valueSum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle datas = getIntent().getExtras();
		// A missing "Datas" extra leaves channelDatas null, and initDatas then builds no
		// sub-circuit groups.
		SerializableList temp = (SerializableList)datas.getSerializable("Datas");
		if(temp != null) channelDatas = temp.getDatas();
		electricityData = (ElectricityData)datas.getSerializable("Electricity");
		// Must run before the views are set up, since the width and height calculations below read
		// activities.size().
		initDatas();
		
		mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
		setContentView(R.layout.electricity_chart);
		chartView1 = findViewById(R.id.chart1);
		chartView1.setWebLineWidth(1f);
		chartView1.setWebLineWidthInner(1f);
		chartView1.setWebColor(Color.LTGRAY);  
		chartView1.setWebColorInner(Color.LTGRAY);
		chartView1.setWebAlpha(100);
		chartView1.setRotationEnabled(false);
		chartView1.getDescription().setEnabled(false);
		chartView1.setExtraTopOffset(55);
		chartView1.setNoDataText("无数据");
		
	    XAxis xAxis = chartView1.getXAxis();
	    xAxis.setTypeface(mTfLight);
	    xAxis.setTextSize(9f);
	    xAxis.setYOffset(0f);
	    xAxis.setXOffset(0f);
	    xAxis.setTextColor(Color.BLACK);
	    // One formatter class serves both the radar and the line chart; it tells them apart by
	    // comparing the axis instance.
	    xAxis.setValueFormatter(new MyCustomXAxisValueFormatter());
		
	    YAxis yAxis = chartView1.getYAxis();
	    yAxis.setTypeface(mTfLight);
	    yAxis.setLabelCount(5, false);
	    yAxis.setTextSize(9f);
	    yAxis.setAxisMinimum(0f);
	    yAxis.setDrawLabels(false);
	    
	    Legend l = chartView1.getLegend();
	    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
	    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
	    l.setDrawInside(true);
	    l.setTypeface(mTfLight);
	    l.setTextSize(10f);
	    l.setXEntrySpace(8f);
	    l.setYEntrySpace(5f);
	    l.setTextColor(Color.BLACK);
	    
	    chartView2 = findViewById(R.id.chart2);
	    chartView2.getLegend().setEnabled(false);
	    chartView2.getDescription().setEnabled(false);
		chartView2.getAxisRight().setEnabled(false);
		chartView2.setDrawGridBackground(false);
		chartView2.setDragEnabled(false);
		chartView2.setPinchZoom(false);
		chartView2.setDoubleTapToZoomEnabled(false);
		chartView2.setNoDataText("无数据");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float gridWidth = metrics.widthPixels - 20;
		int num = 9;
		// num is at least 9, so the line chart is never narrower than nine eighths of gridWidth.
		if(activities.size() > num) num = activities.size();
		
		// With widthPixels 1080, gridWidth is 1060, so up to 9 names give (1060 - 0.17) / 8 * 9 ≈
		// 1192 px and 12 names give about 1590 px; the chart is sized wider than the screen.
		double markerWidth = (gridWidth - 0.17) / 8 * num;
		ViewGroup.LayoutParams layoutParams = chartView2.getLayoutParams();
		layoutParams.width = (int)markerWidth;
		chartView2.setLayoutParams(layoutParams);
		
		XAxis xAxis2 = chartView2.getXAxis();
	    xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
	    xAxis2.setTypeface(mTfLight);
	    xAxis2.setTextSize(10f);
	    xAxis2.setTextColor(Color.BLACK);
        xAxis2.setDrawGridLines(false);
	    xAxis2.setDrawAxisLine(true);
	    xAxis2.setValueFormatter(new MyCustomXAxisValueFormatter());
	    
	    // With 12 names, num is 12 and the maximum is 11.17; with 5 names, num is 9, space is 4 *
	    // 0.17 / 8 = 0.085 and the maximum is 4.085. With one name or none, no labels are
	    // requested.
	    if(activities.size() > 1) {
	    	float space = (float) 0.17;
	    	if(activities.size() < num) space = (float)((activities.size() - 1) * 0.17 / 8);
	    	xAxis2.setAxisMaximum(activities.size() - 1 + space);
	    	xAxis2.setLabelCount(activities.size() - 1);
	    }else xAxis2.setLabelCount(0);
	    
        YAxis leftAxis = chartView2.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setGridDashedLine(new DashPathEffect(new float[] { 5f, 5f }, 0f));

        // create a custom MarkerView (extend MarkerView) and specify the layout to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view, false);
        mv.setChartView(chartView2); // For bounds control
        chartView2.setMarker(mv); // Set the marker to the chart
        
        listView = findViewById(R.id.list);
        LayoutInflater inflate = LayoutInflater.from(this);
        View header = inflate.inflate(R.layout.grid_header, null, true);
        // The pie chart lives in the grid header view, so it scrolls together with the grid rows.
        chartView3 = header.findViewById(R.id.chartview);
        listView.addHeaderView(header);
        
        chartView3.getLegend().setEnabled(false);
        chartView3.getDescription().setEnabled(false);
        
        chartView3.setUsePercentValues(true); 
        chartView3.setDrawSlicesUnderHole(true);
        chartView3.setDrawCenterText(true);

        chartView3.setDrawHoleEnabled(true);
        chartView3.setRotationEnabled(true);
        chartView3.setHighlightPerTapEnabled(true);
        
        chartView3.setDrawEntryLabels(false);
        chartView3.setEntryLabelColor(Color.WHITE);
        chartView3.setEntryLabelTypeface(mTfLight);
        chartView3.setEntryLabelTextSize(12f);
        chartView3.setExtraOffsets(0, 5, 0, 5);
        chartView3.setDragDecelerationFrictionCoef(0.95f);
        chartView3.setNoDataText("无数据");
        
		adapter = new ChartAdapter(this, mTfLight);
		listView.setAdapter(adapter);
		
		// Rows are half the channel count rounded up, e.g. 5 names give 3 rows, each as tall as
		// one cell plus one separator line.
		int channel_cell = (int) getResources().getDimension(R.dimen.chart_cell);
        int channel_line = (int) getResources().getDimension(R.dimen.elechart_chart3_line);
        int line_number = activities.size();
        if(line_number % 2 == 0) line_number = line_number / 2;
        else line_number = line_number / 2 + 1;
        int height = line_number * (channel_cell + channel_line);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height covers the header's
        // natural size, which is added to the rows.
        listView.measure(0, 0);
        int headerHeight = listView.getMeasuredHeight();
        listView.getLayoutParams().height = height + headerHeight;
       
        textView = findViewById(R.id.select_text);
    	iconView = findViewById(R.id.select_icon);
    	// Matches the default pieChartType of 0, which shows monthPie.
    	textView.setText("本月");
    	
        // The data is set only after every chart and the adapter are configured; the setters read
        // chartView1, chartView2, chartView3 and adapter.
        setRadarChartData();
        setLineChartData();
        setPieChartData();

        SysApplication.getInstance().addActivity(this); //把当前Activity加入到集合中
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this); //把当前Activity从集合中移除
    }
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		
		// Without real-time data or electricity records nothing is collected: activities stays
		// empty and setLineChartData leaves the line chart without data.
		if(StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDatas().size() == 0) return;
		if(electricityData == null) return;
		
		if(StaticDatas.realTimeData.getLineDatas().size() > 0 && channelDatas != null) {
			List<ChannelData> list = null;
			for(int i = 0; i < channelDatas.size(); i++) {
				ChannelData model = channelDatas.get(i);
		        String infoId = model.getInfoId();
		        int wiringType = model.getWiringType();
		        if(infoId == null || infoId.equals("0")) continue;
		        // Grouping follows list order: type 1 starts a new group keyed by its infoId, type
		        // 3 closes the current group without opening one, and type 2 joins the open group.
		        // For 1(A), 2(B), 2(C), 3(D), 2(E), A maps to [B, C] and E is dropped. Channels
		        // with a null or "0" infoId are skipped and do not close a group; a repeated
		        // type-1 infoId replaces the earlier list.
		        switch (wiringType) {
		        case 1:
		        case 3:
		        	if(list != null) list = null;
		        	if(wiringType == 1) {
		        		list = new ArrayList<ChannelData>();
			        	channelDictionary.put(infoId, list);
		        	}
		        	break;
		        case 2:
		        	if(list == null) break;
		        	list.add(model);
		        	break;
		        default:
		        	break;
		        }
			}
		}
		
		Time current = new Time("Etc/GMT-8");
        current.setToNow();
        // android.text.format.Time months run 0 to 11, so this gives 1 to 12; "Etc/GMT-8" is the
        // tz-database name for UTC+8.
        int month = current.month + 1;
		
		for(int i = 0; i < StaticDatas.realTimeData.getDatas().size(); i++) {
			ChannelData model = StaticDatas.realTimeData.getDatas().get(i);
	        String infoId = model.getInfoId();
	        String name = model.getName();
	        String energy = model.getPower(); //电能
	        if(name == null || name.length() <= 0 || infoId == null) continue;
	        
	        // With no record for this infoId, both months stay "0" and energy keeps the channel's
	        // own power reading.
	        ElectricityRecData eleModel = electricityData.getDatas().get(infoId);
	        String lastMonthEle = "0"; //上月电量
			String monthEle = "0"; //本月电量
			
			if(eleModel != null) {
				lastMonthEle = eleModel.getLast_electricity(); //上月电量
				monthEle = eleModel.getCurmonth_electricity(); //本月电量
				String yearEle = eleModel.getCuryear_electricity(); //本年度电量
				
				// A negative last month becomes "0", a negative current month takes the power
				// reading, and a negative year value takes the already cleaned current month.
				// Other values are parsed and written back through Float, so "12" becomes "12.0".
				if(lastMonthEle != null && lastMonthEle.length() > 0) {
					float value = Float.parseFloat(lastMonthEle);
					if(value < 0) lastMonthEle = "0"; 
					else lastMonthEle = Math.abs(value) + "";
				}
				
				if(monthEle != null && monthEle.length() > 0) {
					float value = Float.parseFloat(monthEle);
					if(value < 0) monthEle = energy; 
					else monthEle = Math.abs(value) + "";
				}
				
				if(yearEle != null && yearEle.length() > 0) {
					float value = Float.parseFloat(yearEle);
					if(value < 0) yearEle = monthEle; 
					else yearEle = Math.abs(value) + "";
				}
				
				// Getters that return null or an empty string end up as "0" here, while an empty
				// year value leaves energy unchanged.
				if(lastMonthEle == null || lastMonthEle.length() == 0) lastMonthEle = "0";
				if(monthEle == null || monthEle.length() == 0) monthEle = "0";
				//有本年度电量时以其代替电能
				if(yearEle != null && yearEle.length() != 0) energy = yearEle;
			}
			
			//非一月份且上月电量大于电能时,上月电量置0,本月电量取电能
			if(month != 1 && lastMonthEle != null && lastMonthEle.length() > 0 && 
					energy != null && energy.length() > 0)
				if(Float.parseFloat(lastMonthEle) > Float.parseFloat(energy)) {
					// Example: in March, with last month 150.0 and energy 120.0, last month
					// becomes "0" and this month becomes "120.0".
					lastMonthEle = "0"; monthEle = energy;
				}
		    
			// These stay 0 for channels without sub-circuits, so their slices are not reduced.
			float lastMonthTotal = 0;
			float monthTotal = 0;
			float yearTotal = 0;
			List<ChannelData> list = channelDictionary.get(infoId);
			if(list != null && list.size() > 0) {
				float[] floats = geTotalEle(list);
				if(floats.length == 3) {
					lastMonthTotal = floats[0];
					monthTotal = floats[1];
					yearTotal = floats[2];
				}
			}
			
			//上一月
			if(lastMonthEle != null && lastMonthEle.length() > 0 && Tooles.isNumber(lastMonthEle)) {
				// Floors to one decimal place: 12.37 becomes floor(123.7) / 10 = 12.3.
				lastMonthEle = (float)Math.floor(Float.parseFloat(lastMonthEle) * 10) / 10 + "";
				
				float radarval = Float.parseFloat(lastMonthEle);
				RadarEntry radarEntry = new RadarEntry(radarval);
				float lineval = Float.parseFloat(lastMonthEle);
				// x is the number of entries already added, so points sit at 0, 1, 2 … in the
				// order they were added.
				Entry lineEntry = new Entry(lastMonthLine.size(), lineval);
				float pieval = Float.parseFloat(lastMonthEle);
				//回路合计大于自身电量时不扣减
				if(!(lastMonthTotal > pieval)) pieval = pieval - lastMonthTotal;
				// Example: a channel at 100.0 with sub-circuits totalling 30.0 gets a 70.0 slice;
				// with sub-circuits at 130.0 the slice stays 100.0.
				PieEntry pieEntry = new PieEntry(pieval, name);
				
				lastMonthRadar.add(radarEntry);
				lastMonthLine.add(lineEntry);
				lastMonthPie.add(pieEntry);
			}

			//当前月
			if(monthEle != null && monthEle.length() > 0 && Tooles.isNumber(monthEle)) {
				monthEle = (float)Math.floor(Float.parseFloat(monthEle) * 10) / 10 + "";
				
				float radarval = Float.parseFloat(monthEle);
				RadarEntry radarEntry = new RadarEntry(radarval);
				float lineval = Float.parseFloat(monthEle);
				Entry lineEntry = new Entry(monthLine.size(), lineval);
				float pieval = Float.parseFloat(monthEle);
				if(!(monthTotal > pieval)) pieval = pieval - monthTotal;
				PieEntry pieEntry = new PieEntry(pieval, name);
				
				monthRadar.add(radarEntry);
				monthLine.add(lineEntry);
				monthPie.add(pieEntry);
			}
			
			//本年度
			if(energy != null && energy.length() > 0 && Tooles.isNumber(energy)) {
				energy = (float)Math.floor(Float.parseFloat(energy) * 10) / 10 + "";
				
				float pieval = Float.parseFloat(energy);
				if(!(yearTotal > pieval)) pieval = pieval - yearTotal;
				PieEntry pieEntry = new PieEntry(pieval, name);
				yearPie.add(pieEntry);
			}
	        
			// The name is added even when none of the three values produced an entry.
			activities.add(name);
		}
	}
	
	/**
	 * 计算总用电量
	 * @param channels
	 * @return float[] 上月电量, 本月电量, 本年度电量
	 */
	private float[] geTotalEle(List<ChannelData> channels) {
		
		// Applies the same cleaning and last-month rule as initDatas to each sub-circuit, then
		// adds up the floored values per period.
		Time current = new Time("Etc/GMT-8");
        current.setToNow();
        int month = current.month + 1;
        
		float lastMonthEle = 0; //上月电量
		float monthEle = 0; //本月电量
		float yearEle = 0; //本年度电量
        
		for(int j = 0; j < channels.size(); j++) {
			ChannelData model = channels.get(j);
			String infoId = model.getInfoId();
			String name = model.getName();
			String energy = model.getPower(); //电能
			// Sub-circuits without a name or infoId add nothing to any total.
			if(name == null || name.length() <= 0 || infoId == null) continue;
			
			// electricityData is non-null here, because initDatas returns before building groups
			// when it is null.
			ElectricityRecData eleModel = electricityData.getDatas().get(infoId);
			String m_lastMonthEle = "0"; //上月电量
			String m_monthEle = "0"; //本月电量
			
			if(eleModel != null) {
				m_lastMonthEle = eleModel.getLast_electricity(); //上月电量
				m_monthEle = eleModel.getCurmonth_electricity(); //本月电量
				String m_yearEle = eleModel.getCuryear_electricity(); //本年度电量
				
				if(m_lastMonthEle != null && m_lastMonthEle.length() > 0) {
					float value = Float.parseFloat(m_lastMonthEle);
					if(value < 0) m_lastMonthEle = "0"; 
					else m_lastMonthEle = Math.abs(value) + "";
				}
				
				if(m_monthEle != null && m_monthEle.length() > 0) {
					float value = Float.parseFloat(m_monthEle);
					if(value < 0) m_monthEle = energy; 
					else m_monthEle = Math.abs(value) + "";
				}
				
				if(m_yearEle != null && m_yearEle.length() > 0) {
					float value = Float.parseFloat(m_yearEle);
					if(value < 0) m_yearEle = m_monthEle; 
					else m_yearEle = Math.abs(value) + "";
				}
				
				if(m_lastMonthEle == null || m_lastMonthEle.length() == 0) m_lastMonthEle = "0";
				if(m_monthEle == null || m_monthEle.length() == 0) m_monthEle = "0";
				//有本年度电量时以其代替电能
				if(m_yearEle != null && m_yearEle.length() != 0) energy = m_yearEle;
			}
			
			//非一月份且上月电量大于电能时,上月电量置0,本月电量取电能
			if(month != 1 && m_lastMonthEle != null && m_lastMonthEle.length() > 0 && 
					energy != null && energy.length() > 0)
				if(Float.parseFloat(m_lastMonthEle) > Float.parseFloat(energy)) {
					m_lastMonthEle = "0"; m_monthEle = energy;
				}
		    
			//上一月
			if(m_lastMonthEle != null && m_lastMonthEle.length() > 0 && Tooles.isNumber(m_lastMonthEle)) {
				m_lastMonthEle = (float)Math.floor(Float.parseFloat(m_lastMonthEle) * 10) / 10 + "";
				lastMonthEle = lastMonthEle + Float.parseFloat(m_lastMonthEle);
			}

			//当前月
			if(m_monthEle != null && m_monthEle.length() > 0 && Tooles.isNumber(m_monthEle)) {
				m_monthEle = (float)Math.floor(Float.parseFloat(m_monthEle) * 10) / 10 + "";
				monthEle = monthEle + Float.parseFloat(m_monthEle);
			}
			
			//本年度
			if(energy != null && energy.length() > 0 && Tooles.isNumber(energy)) {
				energy = (float)Math.floor(Float.parseFloat(energy) * 10) / 10 + "";
				yearEle = yearEle + Float.parseFloat(energy);
			}
		}

        // The sums are floored to one decimal again, to match the precision of the per-channel
        // values they are subtracted from.
        lastMonthEle = (float)Math.floor(lastMonthEle * 10) / 10;
        monthEle = (float)Math.floor(monthEle * 10) / 10;
        yearEle = (float)Math.floor(yearEle * 10) / 10;
        
        return new float[] {lastMonthEle, monthEle, yearEle};
	}
	
	public void backAction(View v) {
		this.finish();
	}
	
	public void selectAction(View v) {
		// The popup reports the chosen item through onPopupClick on this activity.
		SelectPopupWindow menuWindow = new SelectPopupWindow(this, v, textView, iconView, 5);
		menuWindow.setPopupListener(this);
		menuWindow.show();
	}
	
	/**
	 * 设置雷达图表
	 */
	private void setRadarChartData() {
		// Orange for last month and green for this month, the same colors the line chart uses;
		// axis labels come from activities through the shared formatter.
		RadarDataSet set1 = new RadarDataSet(lastMonthRadar, "上月电量");
		set1.setColor(Color.rgb(255, 166, 48));
		set1.setFillColor(Color.rgb(255, 166, 48));
		set1.setDrawFilled(true);
		set1.setFillAlpha(180);
		set1.setLineWidth(2f);
		set1.setDrawHighlightCircleEnabled(true);
		set1.setDrawHighlightIndicators(false);
		
		RadarDataSet set2 = new RadarDataSet(monthRadar, "本月电量");
		set2.setColor(Color.rgb(101, 193, 92));
		set2.setFillColor(Color.rgb(101, 193, 92));
		set2.setDrawFilled(true);
		set2.setFillAlpha(180);
		set2.setLineWidth(2f);
		set2.setDrawHighlightCircleEnabled(true);
		set2.setDrawHighlightIndicators(false);

		ArrayList<IRadarDataSet> sets = new ArrayList<IRadarDataSet>();
		sets.add(set1);
		sets.add(set2);
		RadarData data = new RadarData(sets);
		data.setValueTypeface(mTfLight);
		data.setValueTextSize(8f);
		data.setDrawValues(false);
		data.setValueTextColor(Color.BLACK);
		chartView1.setData(data);
		chartView1.invalidate();
		chartView1.animateXY(1500, 1500);
	}
	
	/**
	 * 设置折线图表
	 */
	private void setLineChartData() {
		// With no last-month points the chart is left without data and shows its "无数据" text.
		if(lastMonthLine.size() == 0) return;

		LineDataSet set1, set2;
		// Reuses the existing data sets when the chart already holds data; otherwise builds both
		// sets and the LineData.
		if(chartView2.getData() != null && chartView2.getData().getDataSetCount() > 0) {
			set1 = (LineDataSet) chartView2.getData().getDataSetByIndex(0);
			set2 = (LineDataSet) chartView2.getData().getDataSetByIndex(1);
			set1.setValues(lastMonthLine);
			set2.setValues(monthLine);
			chartView2.getData().notifyDataChanged();
			chartView2.notifyDataSetChanged();
		} else {
			
			int startColor1 = Color.rgb(255, 166, 48);
          	int startColor2 = Color.rgb(101, 193, 92);

			set1 = new LineDataSet(lastMonthLine, "上月电量");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(startColor1);
			set1.setCircleColor(startColor1);
			set1.setHighLightColor(Color.rgb(244, 117, 117));
			set1.setLineWidth(2f);
			set1.setCircleRadius(3f);
			set1.setDrawCircleHole(false);
			set1.setDrawFilled(true);
			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			
			set2 = new LineDataSet(monthLine, "本月电量");
			set2.setAxisDependency(YAxis.AxisDependency.LEFT);
			set2.setColor(startColor2);
			set2.setCircleColor(startColor2);
			set2.setHighLightColor(Color.rgb(244, 117, 117));
			set2.setLineWidth(2f);
			set2.setCircleRadius(3f);
			set2.setDrawCircleHole(false);
			set2.setDrawFilled(true);
			set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			
			// Drawable fills are used only from API level 18; older devices fall back to a
			// translucent solid fill in the line color.
			if (Utils.getSDKInt() >= 18) {
				Drawable drawable1 = ContextCompat.getDrawable(this, R.drawable.color1_shape);
				set1.setFillDrawable(drawable1);
				Drawable drawable2 = ContextCompat.getDrawable(this, R.drawable.color2_shape);
				set2.setFillDrawable(drawable2);
			} else {
				set1.setFillAlpha(70);
				set1.setFillColor(startColor1);
				set2.setFillAlpha(70);
				set2.setFillColor(startColor2);
			}
			
			LineData data = new LineData(set1, set2);
			data.setValueTextColor(Color.BLACK);
			data.setValueTextSize(9f);
			data.setValueTypeface(mTfLight);
			data.setDrawValues(false);

			chartView2.setData(data);
		}
	    
        // Clears any previous highlight before enabling highlighting and starting the
        // one-and-a-half-second animation.
        chartView2.highlightValues(null);
        chartView2.getData().setHighlightEnabled(true);
        chartView2.animateX(1500);
	}
	
	private class MyCustomXAxisValueFormatter implements IAxisValueFormatter {

		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			// Negative x values get no label.
			if(value < 0) return "";
			if(chartView1.getXAxis() == axis) {
	    		if(activities.size() > 0) {
	    			//处理多余的倍数显示异常
		    		String name = activities.get((int)value % activities.size());
		    		if(name.length() > 5) 
		    			name = name.substring(0, 2) + "..." + name.substring(name.length() - 2, name.length());
		    		return name;
	    		}
	    	}else if(chartView2.getXAxis() == axis) {
	    		if(activities.size() > 0) {
	    			//处理多余的倍数显示异常
		    		String name = activities.get((int)value % activities.size());
		    		if(name.length() > 5) 
		    			name = name.substring(0, 2) + "..." + name.substring(name.length() - 2, name.length());
		    		return name;
	    		}
	    	}
			
			// Any other axis, or an empty name list, gets an empty label.
			return "";
		}
	}
	
	/**
	 * 设置饼状图表
	 */
	private void setPieChartData() {
		
		// Only the entry list depends on the chosen period; the styling below is the same for all
		// three.
		List<PieEntry> objects = monthPie;
        if(pieChartType == 1) objects = lastMonthPie;
        else if(pieChartType == 2) objects = yearPie;
        
        PieDataSet dataSet = new PieDataSet(objects, "总电量");
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(10f);
        dataSet.setIconsOffset(new MPPointF(0, 40));

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Slices take colors in this order; the chart library wraps around when there are more
        // slices than colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);
        colors.add(Color.rgb(51, 181, 229));
        colors.add(Color.rgb(101, 193, 92));
        colors.add(Color.rgb(247, 54, 78));
        colors.add(Color.rgb(147, 150, 250));
        colors.add(Color.rgb(50, 90, 139));
        dataSet.setColors(colors);
        
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(mTfLight);
        chartView3.setData(data);

        // undo all highlights
        chartView3.highlightValues(null);
        chartView3.invalidate();
        chartView3.animateX(1500, Easing.EasingOption.EaseInOutQuad);
        
        // Sums the slice values after sub-circuit deduction, e.g. slices of 70.0 and 45.5 give
        // 115.5.
        valueSum = 0;
        List<PieEntry> entries = dataSet.getValues();
        for(int i = 0; i < entries.size(); i++) {
        	PieEntry entry = entries.get(i);
        	float value = entry.getValue();
        	valueSum+=value;
        }
        
        chartView3.setCenterTextTypeface(mTfLight);
        chartView3.setCenterText(generateCenterSpannableText());
        
        // The grid adapter gets the same data set and sum as the chart, so its rows match the pie
        // slices once the grid is redrawn.
        adapter.valueSum = valueSum;
        adapter.dataSet = dataSet;
        adapter.notifyDataSetChanged();
	}
	
	private SpannableString generateCenterSpannableText() {
        // Used when the sum is zero or less.
        String value = "0度\n总电量";
        if(valueSum > 0) {
        	// Rounds to one decimal place: 1234.56 becomes round(12345.6) / 10 = 1234.6.
        	float total = Math.round(valueSum * 10) / 10.0f;
        	value = total + "度\n总电量";
        }

        SpannableString s = new SpannableString(value);
        // The last three characters are always "总电量", so everything before them, including the
        // number, unit and newline, is enlarged, and the label is made gray and smaller.
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length() - 3, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), s.length() - 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), s.length() - 3, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(.8f), s.length() - 3, s.length(), 0);
        return s;
    }
	
	@Override
	public void onPopupClick(TextView view) {
		String title = view.getText().toString();
        // Any other title, including "本月", falls back to the current month.
        if (title.equals("上月")) pieChartType = 1;
        else if (title.equals("本年度")) pieChartType = 2;
        else pieChartType = 0;
        
        setPieChartData();
	}
}
