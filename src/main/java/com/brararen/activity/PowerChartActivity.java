/*
 * Shows a scrollable electricity-usage line chart for one channel, either by hour of a chosen day
 * or by day of a chosen month, and lets the user select a point to read its value. onCreate links
 * four scroll views into two mirrored pairs: the chart with the y axis vertically, and the chart
 * with the x axis horizontally. loadingDatas then requests data through IntefaceManager, and the
 * reply reaches handlerMessage, which passes the MyChartData to refreshLineChartView. That method
 * builds the axis labels, sizes every view from the screen width and resets the selection to point
 * 0. Every selection change goes through movePosition, whether it comes from a tap, the
 * previous/next actions or the x-axis buttons. avgType, itemNumber and the date button text must
 * agree: the text is yyyy-MM-dd in hourly mode and yyyy-MM in daily mode.
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brararen.R;
import com.brararen.application.SysApplication;
import com.brararen.common.DatePick;
import com.brararen.common.IntefaceManager;
import com.brararen.common.JudgeDate;
import com.brararen.common.ScrollViewListener;
import com.brararen.model.MyChartData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.HistoryChartView;
import com.brararen.view.HistoryXView;
import com.brararen.view.HistoryYView;
import com.brararen.view.MyHorizontalScrollView;
import com.brararen.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PowerChartActivity extends BaseActivity implements ScrollViewListener, HandlerUtil.OnReceiveMessage{
	
	/**
	 * Sent as the first request field; replaced by "0" when the intent asks for the total.
	 */
	private String channel;
	private MyScrollView scrollView1;
	private MyHorizontalScrollView scrollView2;
	private MyScrollView scrollView3;
	private MyHorizontalScrollView scrollView4;
	private HistoryChartView chartView;
	private HistoryYView yView;
	private HistoryXView xView;
	private RelativeLayout markerView;
	private ImageView triangleView;
	private TextView timeView,numberView,unitView,titleView;
	private Button button1,button2,selectButton,dateButton;
	private RelativeLayout loadingView,chartBgView;
	private ScrollView parentScroll;
	
	private HandlerUtil.HandlerMessage handler;
	
	/**
	 * Number of y grid rows, set by refreshLineChartView; the touch listeners let the y-axis
	 * scroller take vertical gestures only when it is above 6.
	 */
	private int row = 0;
	/**
	 * Also decides the date button's format and whether getChartData sends an hourly or a daily
	 * request.
	 */
	private int avgType = 1;//1:小时，2：日
	private SimpleDateFormat sDateFormat;
	
	/**
	 * Measured once in onCreate and used to centre the triangle inside a column.
	 */
	private int triangleWidth = 0;
	/**
	 * Column count used to map a tap's x to an index: 24 in hourly mode, the days of the chosen
	 * month in daily mode.
	 */
	private int itemNumber = 24;
	
	/**
	 * Tap detection state: press time and the accumulated horizontal travel since ACTION_DOWN.
	 */
	private long currentMS = 0;
	private double DownX = 0;
	private double moveX = 0;
	
	/**
	 * Index of the selected column. selectPosition1 holds the last applied index so a repeated tap
	 * on the same column skips movePosition; it starts at -10 so the first tap always differs.
	 */
	private int selectPosition = 0;
	private int selectPosition1 = -10;

	/* 接收返回的曲线数据 */
	@Override
	public void handlerMessage(Message msg) {
		// 1 carries hourly data and 2 carries daily data, both as a serializable MyChartData under
		// "Data".
		int type = msg.what;
		switch(type){
			case 1://返回小时数据
				Bundle bundle1 = msg.getData();
				MyChartData data1 = (MyChartData)bundle1.getSerializable("Data");
				refreshLineChartView(data1);
				loadingView.setVisibility(View.GONE);
				break;
			case 2://返回日数据
				Bundle bundle2 = msg.getData();
				MyChartData data2 = (MyChartData)bundle2.getSerializable("Data");
				refreshLineChartView(data2);
				loadingView.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        channel = intent.getStringExtra("channel");
        String name = intent.getStringExtra("name");
        boolean isTotal = intent.getBooleanExtra("isTotal", false);
        // The total view ignores any passed channel and keeps the generic title.
        if(isTotal){
        	channel = "0";
        }
        
        setContentView(R.layout.powerchart);
        // Created before loadingDatas because the request delivers its reply to this handler.
        handler = new HandlerUtil.HandlerMessage(this);
        
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText("用电趋势");
        if(name!=null&&name.length()>0&&!isTotal){
        	titleView.setText(name+"用电趋势");
        }
        
        button1 = (Button)findViewById(R.id.button1);
        button2 = (Button)findViewById(R.id.button2);
        dateButton = (Button)findViewById(R.id.date_button);
        timeView = (TextView)findViewById(R.id.time);
        numberView = (TextView)findViewById(R.id.number);
        unitView = (TextView)findViewById(R.id.unit);
        
        button1.setSelected(true);
        // Starts in hourly mode, so the date text uses the day format that getChartData later
        // splits.
        String temporary_nowTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        dateButton.setText(temporary_nowTime);
        
        loadingView = (RelativeLayout)findViewById(R.id.loadingbg);
        parentScroll = (ScrollView)findViewById(R.id.parent_scroll);
        chartBgView = (RelativeLayout)findViewById(R.id.chart_bg);
        scrollView1 = (MyScrollView)findViewById(R.id.scroll1);
        scrollView2 = (MyHorizontalScrollView)findViewById(R.id.scroll2);
        chartView = (HistoryChartView)findViewById(R.id.chart);
        scrollView3 = (MyScrollView)findViewById(R.id.scroll3);
        yView = (HistoryYView)findViewById(R.id.chart_y);
        scrollView4 = (MyHorizontalScrollView)findViewById(R.id.scroll4);
        xView = (HistoryXView)findViewById(R.id.chart_x);
        markerView = (RelativeLayout)findViewById(R.id.marker);
        triangleView = (ImageView)findViewById(R.id.triangle);
        // measure(0, 0) passes UNSPECIFIED specs, so this is the image's natural width before any
        // layout pass.
        triangleView.measure(0, 0);
        triangleWidth = triangleView.getMeasuredWidth();
        
        scrollView2.type = 1;
        // All four scrollers report to onScrollChanged, which copies each offset to its partner.
        scrollView1.setScrollViewListener(this);
        scrollView2.setScrollViewListener(this);
        scrollView3.setScrollViewListener(this);
        scrollView4.setScrollViewListener(this);
        
        initScrollTouch();
        loadingDatas();
        SysApplication.getInstance().addActivity(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages, including a data reply still pending after destruction, so none
		// reaches the destroyed views.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onScrollChanged(View scrollView, int scrollX, int scrollY,int oldx, int oldy) {
		// Pairs 1↔3 (chart and y axis, vertical) and 2↔4 (chart and x axis, horizontal) mirror
		// each other's offsets.
		if(scrollView==scrollView1){
			scrollView3.scrollTo(scrollX, scrollY);
		}else if(scrollView==scrollView2){
			scrollView4.scrollTo(scrollX, scrollY);
		}else if(scrollView==scrollView3){
			scrollView1.scrollTo(scrollX, scrollY);
		}else if(scrollView==scrollView4){
			scrollView2.scrollTo(scrollX, scrollY);
		}
	}
	
	private void initScrollTouch(){
		chartView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try{
					// ACTION_DOWN records its state and then runs into the ACTION_MOVE case, which
					// adds 0 because DownX was just set. Moves add their absolute horizontal
					// distance. ACTION_UP counts as a tap only if it comes under 100 ms after the
					// press with under 20 px of travel.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						DownX = event.getX();
						moveX = 0;
						currentMS = System.currentTimeMillis();
					case MotionEvent.ACTION_MOVE:
						moveX += Math.abs(event.getX() - DownX);
						DownX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						long time = System.currentTimeMillis()-currentMS;
						if(time<100&&moveX<20){
							if(itemNumber!=0){
								// Integer column width, then the index. For example, width 2400
								// with 24 items gives columns of 100 px, so a tap at x=350 selects
								// index 3.
								selectPosition = (int)(event.getX()/(v.getWidth()/itemNumber));
								if(selectPosition1!=(selectPosition)){
									selectPosition1 = selectPosition;
									movePosition();
								}
							}
						}
						break;
					}
				}catch(Exception e){}
				// Returning true makes the chart consume every touch, and any exception is
				// swallowed.
				return true;
			}
		});
		parentScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With more than 6 rows the y-axis scroller has room to scroll. Touching it blocks
				// the outer ScrollView from intercepting, and touching the outer view re-enables
				// interception. Both listeners return false so normal handling continues.
				if(row>6){
					scrollView3.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		scrollView3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(row>6){
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}
	
	/* 返回上一页 */
	public void backAction(View view){
		this.finish();
	}
	
	/* 小时和日之间切换 */
	public void buttonAction(View view){
		// A button that is already selected does nothing. The tag string is "1" for hourly or "2"
		// for daily.
		if(!view.isSelected()){
			int tag = Integer.parseInt((String)view.getTag());//1:小时，2：日
			if(tag==1){
				button1.setSelected(true);
				button2.setSelected(false);
				// Switching modes resets the date to today, or to the current month, in the
				// matching format.
				String temporary_nowTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		        dateButton.setText(temporary_nowTime);
		        itemNumber = 24;
			}else{
				button1.setSelected(false);
				button2.setSelected(true);
				// This sDateFormat is the instance the date dialog's confirm callback reuses in
				// daily mode.
				sDateFormat = new SimpleDateFormat("yyyy-MM");
				String temporary_nowTime = sDateFormat.format(new Date());
		        dateButton.setText(temporary_nowTime);
		        try {
					// The text is parsed back only to count the month's days; if parsing fails,
					// itemNumber keeps its previous value.
					Date date = sDateFormat.parse(temporary_nowTime);
					itemNumber = getDaysOfMonth(date);
				} catch (Exception e) {
				}
			}
			// Set after the date text so loadingDatas sends the request that matches the new
			// format.
			avgType = tag;
			loadingDatas();
		}
	}
	/**
	 * Returns the number of days in the month containing date, for example 29 for February of a
	 * leap year.
	 */
	private int getDaysOfMonth(Date date) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
	
	/* 选择某一天 */
	public void selectTimeAction(View view){
		String nowTime = dateButton.getText().toString();
        SimpleDateFormat format = null;
        String formatStr = "";
        // type tells DatePick whether to offer a day field; an invalid date text means no dialog
        // is shown.
        int type = 1;//1：年月日 2：年月
        if(avgType==1){
        	format = new SimpleDateFormat("yyyy-MM-dd");
        	type = 1;
        	formatStr = "yyyy-MM-dd";
        }else if(avgType==2){
        	format = new SimpleDateFormat("yyyy-MM");
        	type = 2;
        	formatStr = "yyyy-MM";
        }
        boolean isSu = JudgeDate.isDate(nowTime,formatStr);
        if(isSu){
            try {
				Date sDate = format.parse(nowTime);
				Calendar instance = Calendar.getInstance();
	            instance.setTime(sDate);
	            LayoutInflater inflater = LayoutInflater.from(this);
	            final View vView = inflater.inflate(R.layout.timepicker,null);
	            final DatePick datePick = new DatePick(vView,type);
	            DisplayMetrics metric = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(metric);
	            datePick.screenheight = metric.heightPixels;//设置屏幕高度
	            // Calendar.MONTH is zero-based and is passed unchanged.
	            datePick.initDateTimePicker(instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),instance.get(Calendar.DAY_OF_MONTH));
	            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择日期").setView(vView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int which) {
		            	   String temp = datePick.getTime();
		            	   try{
		            		   // In daily mode the new month's day count is refreshed before
		            		   // reloading; a parse failure keeps the old count.
		            		   if(avgType==2){
		            			   //刷新当月有多少天
			            		   Date date = sDateFormat.parse(temp);
			            		   itemNumber = getDaysOfMonth(date);
		            		   }
		            	   }catch(Exception e){}
		            	   dateButton.setText(temp);
		            	   loadingDatas();
		               }
		            }).setNegativeButton("取消",new DialogInterface.OnClickListener()
		            {
		              @Override
		              public void onClick(DialogInterface dialog, int which) {}
		            });
		            builder.show();
            } catch (Exception e) {}
        }
	}
	
	 /* 上一个数据点 */
	public void lastAction(View view){
		// Steps left and scrolls the x axis only when the new column's left edge lies before the
		// current offset. For example, with XScale 100 and scroll 500, moving to index 4 scrolls
		// to 400.
		if(selectPosition>0){
			selectPosition = selectPosition-1;
			selectPosition1 = selectPosition;
			movePosition();
			
			int xLength = xView.getLayoutParams().width;//x坐标轴长度
			float startScrollX = scrollView4.getScrollX();//当前滚动位置
			int itemScrollX = selectPosition*xView.XScale;//item位置
			if(xLength>0){
				if(itemScrollX<xLength&&itemScrollX<startScrollX){
					scrollView4.scrollTo(itemScrollX, 0);
				}
			}
		}
	}
	/* 下一个数据点 */
	public void nextAction(View view){
		// Bounded by the x label count. For example, with XScale 100, a visible width of 700 at
		// scroll 0, and selection moving to 7, the right edge at 800 exceeds 700, so the view
		// scrolls to 100 and shows columns 1 to 7.
		if(xView.XLabel!=null&&selectPosition<(xView.XLabel.length-1)){
			selectPosition = selectPosition+1;
			selectPosition1 = selectPosition;
			movePosition();
			
			float startXRight = scrollView4.getScrollX()+scrollView4.getLayoutParams().width;//item当前右边渲染宽度
			int xLength = xView.getLayoutParams().width;//x坐标轴长度
			
			int itemScrollX = (selectPosition+1)*xView.XScale;//item右边位置
			if(selectPosition>6){
				if(itemScrollX>startXRight&&startXRight<xLength){
					itemScrollX = (selectPosition-6)*xView.XScale;
					scrollView4.scrollTo(itemScrollX, 0);
				}
			}
		}
	}

	/* 点击数据图标按钮 */
	public void chartItemAction(View view){
		if(!view.isSelected()){
			//改变按钮标记
			selectPosition = (int)view.getTag()-100;
			selectPosition1 = selectPosition;
			movePosition();
		}
	}
	
	/* 刷新点击选择项的竖线 */
	private void movePosition(){
		/* 数据点的图标按钮 */
		Button button1 = (Button)xView.findViewWithTag(100+selectPosition);
		if(button1!=null){
			button1.setSelected(true);
			// After a refresh selectButton is null, so the button tagged 100 is treated as the
			// previous selection, matching the reset of selectPosition to 0.
			if(selectButton==null){
				selectButton = (Button)xView.findViewWithTag(100);
			}
			if(selectButton!=null){
				selectButton.setSelected(false);
			}
			selectButton = button1;
		}
		
		/* 纵向的虚线 */
		if(markerView!=null&&xView!=null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)markerView.getLayoutParams();
			// Places the marker at the column centre minus 10. For example, XScale 100 at index 3
			// gives 50 − 10 + 300 = 340.
			layoutParams.leftMargin = xView.XScale/2-10+selectPosition*xView.XScale;
			markerView.setLayoutParams(layoutParams);
		}
		
		/* 上方倒三角 */
		if(triangleView!=null&&xView!=null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)triangleView.getLayoutParams();
			// Centres the triangle in the column. For example, XScale 100, triangleWidth 20 at
			// index 3 gives 40 + 300 = 340.
			layoutParams.leftMargin = (xView.XScale-triangleWidth)/2+selectPosition*xView.XScale;
			triangleView.setLayoutParams(layoutParams);
		}
		
		/* 移动到当前选中的位置 */
		moveToCurrentY();
		
		/* 显示当前日期的值 */
		showCurrentContentView();
	}
	
	/* 移动到当前选中的位置 */
	private void moveToCurrentY(){
		// Centres the point's y in the visible window, clamped to 0..allh−viewHeight. For example,
		// allh 1000, viewHeight 400 and Y 900 give 700, and since only 300 would remain below, it
		// becomes 600.
		if(chartView!=null&&chartView.Data1!=null&&selectPosition>-1&&
				selectPosition<(chartView.Data1.length)){
			float Y = chartView.YCoord(chartView.Data1[selectPosition]);
			// −999 is the value YCoord returns here for an entry with no valid value, so the
			// scroll position is left alone.
			if(Y==-999){
				return ;//无效的和差值的数据
			}
			int allh = chartView.getLayoutParams().height;//总高度
			int viewHeight = scrollView1.getLayoutParams().height;//滚动窗口的高度
			
			int scrollY = (int)(Y-viewHeight/2);//中间
			if(allh-scrollY<viewHeight){//往上移
				scrollY = allh-viewHeight;
			}
			if(scrollY<0){
				scrollY = 0;
			}
			if(scrollY<allh){
				scrollView1.scrollTo(0, scrollY);
			}
		}
	}
	
	/* 显示当前日期的值 */
	private void showCurrentContentView(){
		// Hourly mode turns yyyy-MM-dd into yyyy年M月d日 followed by the hour index; daily mode turns
		// yyyy-MM into yyyy年M月 followed by index+1 as the day.
		String current_day = dateButton.getText().toString();
		if(current_day!=null&&current_day.length()>0){
			try{
				Date cc_time = null;
				if(avgType==1){//小时
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					cc_time = sdf.parse(current_day);
					sdf = new SimpleDateFormat("yyyy年M月d日");
					current_day = sdf.format(cc_time);
					current_day+=" "+selectPosition+"点";
				}else{//日
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					cc_time = sdf.parse(current_day);
					sdf = new SimpleDateFormat("yyyy年M月");
					current_day = sdf.format(cc_time);
					current_day+=(selectPosition+1)+"日";
				}
				timeView.setText(current_day);
			}catch(Exception e){}
		}
		
		// A value is shown only when the entry exists and parses as a number; otherwise it shows 无
		// and hides the unit.
		if(chartView!=null&&chartView.Data1!=null&&selectPosition>-1&&
				selectPosition<(chartView.Data1.length)&&chartView.Data1[selectPosition]!=null&&
				(chartView.Data1[selectPosition].length()>0)&&
				(Tooles.isDouble(chartView.Data1[selectPosition])||Tooles.isInteger(chartView.Data1[selectPosition]))){
			float Y = Float.parseFloat(chartView.Data1[selectPosition]);
			// Zero is written as "0" instead of the "0.0" that float concatenation would produce.
			if(Y==0){
				numberView.setText("0");
			}else{
				numberView.setText(Y+"");
			}
			unitView.setVisibility(View.VISIBLE);
		}else{
			numberView.setText("无");
			unitView.setVisibility(View.GONE);
		}
	}
	
	 /* 加载数据 */
	private void loadingDatas(){
		// The overlay stays visible until handlerMessage hides it after the reply.
		loadingView.setVisibility(View.VISIBLE);
		getChartData(avgType);
	}
	/**
	 * Splits the date text on "-" into year, month and day; missing parts are sent as empty
	 * strings. The daily request sends only year and month.
	 */
	private void getChartData(int type){
		String nowTime = dateButton.getText().toString();
		if(nowTime==null){
			nowTime = "";
		}
		if(type==1){//1:小时
			String ts1 = "";//年
			String ts2 = "";//月
			String ts3 = "";//日
			String[] timeArray = nowTime.split("-");
			if(timeArray.length>0){
				ts1 = timeArray[0];
			}
			if(timeArray.length>1){
				ts2 = timeArray[1];
			}
			if(timeArray.length>2){
				ts3 = timeArray[2];
			}
			IntefaceManager.sendPowerHour(new String[] {channel,ts1,ts2,ts3}, handler);
		}else{//2：日
			String ts1 = "";//年
			String ts2 = "";//月
			String[] timeArray = nowTime.split("-");
			if(timeArray.length>0){
				ts1 = timeArray[0];
			}
			if(timeArray.length>1){
				ts2 = timeArray[1];
			}
			IntefaceManager.sendPowerDay(new String[] {channel,ts1,ts2}, handler);
		}
	}
	
	/* 刷新曲线 */
	private void refreshLineChartView(MyChartData data){
		// Y axis example: min 3 and max 40 give yMax 41 and yMin 0, a range of 41. Since 41 % 6 ≠
		// 0, yMax becomes 42 with a step of 7. With min −5 and max 10, yMax becomes 13 with a step
		// of 3.
		selectButton = null;
		//选中的范围
		selectPosition = 0;
		selectPosition1 = selectPosition;
		int yMin = 0;//y坐标轴最小值
		int yMax = 6;//y坐标轴最大值
		String Xstr[] = null;
		String Ystr[] = null;
		int step = 1;//倍数
		String data_result[] = null;//数据
		//先计算左边坐标轴的y轴刻度
		row = 6;//预留的总行数
		if(data!=null){
			yMin = data.getMin();//原始最小值
			yMax = data.getMax()+1;//原始最大值
			data_result = data.getDatas();//渲染的数据
			
			// When both bounds are 0, step stays 1 and the check below widens the axis.
			if(yMin==0&&yMax==0){
				//均为0
			}else{
				//有一个负数
				if(yMin<0){
					yMin = (int)Math.floor(yMin);
				}else{
					yMin = 0;//最小0
				}
				if(yMax!=0)
					yMax = (int)Math.ceil(yMax);
				int yRange = yMax - yMin;
				if(yRange%row!=0){
					yMax = (yRange/row)*row+row+yMin;
				}
				
				step = (yMax-yMin)/row;
			}
			
			int yRange = yMax - yMin;
			// Keeps at least row steps of that size. With no data this gives the default axis of
			// 0..6 in steps of 1.
			if(yRange<(row*step)){
				yMax = (row*step)+yMin;
			}
		}
		
		//y轴
		int n = (yMax-yMin)/step+1;
		Ystr = new String[n];
		for (int i = 0; i < n; i++) {
			Ystr[i] = (yMin+i*step)+"";
		}
		
		row = n-1;
		// Hourly mode has 24 labels, from 0点 upward. Daily mode has one label per day, made by
		// Tooles.getWeekWith from a zero-padded yyyy-MM-dd, or 31 labels of the form N号 when the
		// date text is empty.
		if(avgType==1){
			Xstr = new String[24];
			for (int i = 0; i < Xstr.length; i++) {
				Xstr[i] = i+"点";
			}
		}else{
			int maxDay = 31;
			String time_day = dateButton.getText().toString();
			if(time_day!=null&&time_day.length()>0){
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
					Date test_time = simpleDateFormat.parse(time_day);
					Calendar calendar = Calendar.getInstance();//使用日历类 
					calendar.setTime(test_time);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH)+1;
					maxDay = Tooles.getMaxDayByYearMonth(year,month);
				} catch (Exception e) {}
			}
			Xstr = new String[maxDay];
			for (int i = 0; i < maxDay; i++) {
				String appendNum = (i+1)+"";
				if(time_day!=null&&time_day.length()>0){
					if(appendNum.length()==1){
						appendNum = "0"+appendNum;
					}
					appendNum = time_day+"-"+appendNum;
					Xstr[i] = Tooles.getWeekWith(appendNum);
				}else{
					Xstr[i] = (i+1)+"号";
				}
			}
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		// Example for a screen 1080 px wide: allowwidth = 1080 − 20 − 80 = 980, per7n = 140, and
		// per4n = 630 + 70 = 700. With 6 rows chartHeight is also 700, so the viewport shows the
		// full height, and 24 hours give a chart 3360 px wide.
		int show_width = metrics.widthPixels;//屏幕宽度
		int sideMargin = 10;//默认距离左右边的距离
		int allowwidth = show_width-2*sideMargin - 80;//y坐标轴宽度+右边距离
		int per7n = allowwidth/7;//每格宽度，一屏7格
		int per4n = 18*per7n/4;
		per4n+=70;
		
		//chart_bg
		ViewGroup.LayoutParams scroll3Layoutparams = chartBgView.getLayoutParams();
		scroll3Layoutparams.height = per4n;
		chartBgView.setLayoutParams(scroll3Layoutparams);
		
		//scroll1
		scroll3Layoutparams = scrollView1.getLayoutParams();
		scroll3Layoutparams.width = allowwidth;
		scroll3Layoutparams.height = per4n;
		scrollView1.setLayoutParams(scroll3Layoutparams);
		//scroll2
		scroll3Layoutparams = scrollView2.getLayoutParams();
		scroll3Layoutparams.width = allowwidth;
		scroll3Layoutparams.height = per4n;
		scrollView2.setLayoutParams(scroll3Layoutparams);
		
		//chart(对应上方view)
		int chartWidth = Xstr.length*per7n;
		int chartHeight = row*3*per7n/4;
		chartHeight+=70;
		ViewGroup.LayoutParams chartLayoutparams = chartView.getLayoutParams();
		chartLayoutparams.width = chartWidth;
		chartLayoutparams.height = chartHeight;
		chartView.number = row;
		chartView.setLayoutParams(chartLayoutparams);
		
		//竖线
		chartLayoutparams = markerView.getLayoutParams();
		chartLayoutparams.height = chartHeight;
		markerView.setLayoutParams(chartLayoutparams);
		
		//scroll3
		scroll3Layoutparams = scrollView3.getLayoutParams();
		// 80 px matches both the y-axis width subtracted from allowwidth and the left margin of
		// scrollView4.
		scroll3Layoutparams.width = 80;
		scroll3Layoutparams.height = per4n;
		scrollView3.setLayoutParams(scroll3Layoutparams);
		//chart_y(对应上方view)
		chartLayoutparams = yView.getLayoutParams();
		chartLayoutparams.width = 80;
		chartLayoutparams.height = chartHeight;
		yView.number = row;
		yView.setLayoutParams(chartLayoutparams);
		
		//scroll4
		scroll3Layoutparams = scrollView4.getLayoutParams();
		scroll3Layoutparams.width = allowwidth;
		scrollView4.setLayoutParams(scroll3Layoutparams);
		RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams)scrollView4.getLayoutParams();
		relativeLayout.leftMargin = 80;
		scrollView4.setLayoutParams(relativeLayout);
		//chart_x
		ViewGroup.LayoutParams chartView_x_Layoutparams = xView.getLayoutParams();
		chartView_x_Layoutparams.width = chartWidth;
		xView.setLayoutParams(chartView_x_Layoutparams);
		
		//数据
		chartView.Data1 = data_result;
		
		int maxY = 0;
		// The raw maximum is used, without the +1 added for the axis.
		if(data!=null)
			maxY = data.getMax();
		
		//绘制
		chartView.setInfo(Ystr, 0, Xstr.length,maxY);
		yView.setInfo(Ystr);
		xView.setInfo(Xstr,Xstr.length);
		
		// Deferred so the resized views are laid out before they are scrolled and xView.XScale is
		// read. The y axis goes to the bottom, which scrollView1 mirrors, and the x axis goes to
		// the start. The marker and triangle are placed on column 0 to match the reset selection.
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	scrollView3.fullScroll(ScrollView.FOCUS_DOWN);
    			scrollView4.fullScroll(ScrollView.FOCUS_LEFT);
    			
    			//初始化竖线
    			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)markerView.getLayoutParams();
    			layoutParams.leftMargin = xView.XScale/2-10;
    			markerView.setLayoutParams(layoutParams);
    			//初始化倒三角
    			layoutParams = (RelativeLayout.LayoutParams)triangleView.getLayoutParams();
    			layoutParams.leftMargin = (xView.XScale-triangleWidth)/2;
    			triangleView.setLayoutParams(layoutParams);
    			
    			//移动到当前选中的位置
    			moveToCurrentY();
            }
        }, 100);//延时100毫秒
		
		// Shows the time and value text for point 0 immediately, without waiting for the delayed
		// block.
		showCurrentContentView();
	}
	
	
	
}
