/*
 * Backs a two-page ViewPager: page 0 inflates a daily voltage chart with 24 hourly x labels, and
 * page 1 a monthly chart with day-of-month labels plus build, year and month text. Each page is a
 * chart view, a y-axis view and an x-axis view held in four scroll views; instantiateItem looks
 * them up and registers this adapter as their scroll listener, and onScrollChanged keeps paired
 * scrollers aligned. Data may arrive before or after a page is inflated. setVoltage1Data and
 * setVoltage2Data store the arrays while the page's background layout is still null, and
 * instantiateItem replays them once the views exist. When the views are present, those setters
 * size every view from the display width, pass the labels and values to the chart and axis views,
 * and hide the loading overlay.
 */
package com.brararen.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brararen.activity.AccountVoltageActivity;
import com.brararen.activity.R;
import com.brararen.common.ScrollViewListener;
import com.brararen.common.StaticDatas;
import com.brararen.view.MyHorizontalScrollView;
import com.brararen.view.MyScrollView;
import com.brararen.view.Voltage1ChartView;
import com.brararen.view.Voltage1XView;
import com.brararen.view.Voltage1YView;
import com.brararen.view.Voltage2ChartView;
import com.brararen.view.Voltage2XView;

/**
 * 电压变化适配器
 *
 *
 */
public class AccountVoltagePagerAdapter extends PagerAdapter implements ScrollViewListener {
	
	/**
	 * Y labels stored by setVoltage1Data when it runs before page 0 is inflated; instantiateItem
	 * applies them once both this and voltage1Datas are non-null.
	 */
	private String[] voltage1YLabels;
	
	/**
	 * Y labels held the same way for page 1, replayed together with voltage2Datas.
	 */
	private String[] voltage2YLabels;
	
	private String[] voltage1Datas;

	private String[] voltage2Datas;
	
	/**布局装载器*/
	private LayoutInflater layoutInflater;
	
	/**
	 * Cast from the constructor's Context and used only to read the default display's metrics.
	 */
	private AccountVoltageActivity activity;
	
	/**日电压布局*/
	private RelativeLayout voltage1_scrollBgView;
	/**
	 * Loading overlay of page 0, hidden with GONE whenever data is laid out on the inflated page.
	 */
	public RelativeLayout voltage1_loadBgView;
	/**日电压滚动条*/
	private MyScrollView voltage1_scrollView1,voltage1_scrollView3;
	/**
	 * onScrollChanged pairs scroll views 1 and 3 and scroll views 2 and 4. Views 1 and 2 get the
	 * full screenWidth by screenHeight size, view 3 is sized like the y axis, and view 4 like the
	 * x axis.
	 */
	private MyHorizontalScrollView voltage1_scrollView2,voltage1_scrollView4;
	/**日电压图层*/
	private Voltage1ChartView voltage1_chartView;
	private Voltage1YView voltage1_yView;
	private Voltage1XView voltage1_xView;
	
	
	/**月电压布局*/
	private RelativeLayout voltage2_scrollBgView;
	public RelativeLayout voltage2_loadBgView;
	/**月电压滚动条*/
	private MyScrollView voltage2_scrollView1,voltage2_scrollView3;
	private MyHorizontalScrollView voltage2_scrollView2,voltage2_scrollView4;
	/**月电压图层*/
	private Voltage2ChartView voltage2_chartView;
	/**
	 * Page 1 uses the daily y-axis view type for its y axis.
	 */
	private Voltage1YView voltage2_yView;
	private Voltage2XView voltage2_xView;
	
	public TextView buildView, yearView, monthView;
	
	
	/**
	 * The Context must be an AccountVoltageActivity; any other Context makes the cast throw
	 * ClassCastException.
	 */
	public AccountVoltagePagerAdapter(Context c) {
		this.layoutInflater=LayoutInflater.from(c);
		this.activity=(AccountVoltageActivity)c;
	}

	
	
	/**
	 * 日电压
	 */
	public void setVoltage1Data(String[] yLabels,String[] datas){
		// A null background layout means page 0 is not inflated yet, so the arrays are only
		// stored. In the other branch yLabels must be non-null, because its length is read.
		if(voltage1_scrollBgView==null){
			this.voltage1YLabels=yLabels;
			this.voltage1Datas=datas;
		}else{
			if(this.voltage1_loadBgView!=null){
				this.voltage1_loadBgView.setVisibility(View.GONE);
			}
			
			String[] xLabels={"0:00","1:00","2:00","3:00","4:00","5:00",
					"6:00","7:00","8:00","9:00","10:00","11:00",
					"12:00","13:00","14:00","15:00","16:00","17:00",
					"18:00","19:00","20:00","21:00","22:00","23:00"};
			
			DisplayMetrics dm=new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// All sizes are in pixels and use integer division. For a 1080-pixel display,
			// screenWidth is 1020, maxWidth 933, w 133, and screenHeight is 133*18/4+35 = 598+35 =
			// 633.
			int screenWidth=dm.widthPixels-60;
			int maxWidth=screenWidth-87;
			int w=maxWidth/7;
			int screenHeight=w*18/4+35;
			
			ViewGroup.LayoutParams layoutParams=voltage1_scrollBgView.getLayoutParams();
			layoutParams.height=screenHeight;
			voltage1_scrollBgView.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_scrollView1.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=screenHeight;
			voltage1_scrollView1.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_scrollView2.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=screenHeight;
			voltage1_scrollView2.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_chartView.getLayoutParams();
			// The chart is wider than the visible screenWidth, so it scrolls horizontally. The
			// factor 23/7 is one less than the 24 hour labels, over 7; with maxWidth 933 the width
			// is 87+21459/7 = 87+3065 = 3152, and the x-axis view below gets the same width.
			layoutParams.width=87 + maxWidth*23/7;
			// Height grows with the number of y intervals, yLabels.length-1. The multiplications
			// run before the division, so with w 133 and 7 labels it is 35+133*3*6/4 = 35+598 =
			// 633, equal to screenHeight. The chart and y-axis views get the same interval count
			// through number.
			layoutParams.height=35 + (w * 3 * (yLabels.length-1)/4);
			voltage1_chartView.number=yLabels.length-1;
			voltage1_chartView.setLayoutParams(layoutParams);
			
			// The y-axis scroller and its view share width 67, and the x-axis scroller and its
			// view share height 33, so each axis strip fills its scroller across the short side.
			layoutParams=voltage1_scrollView3.getLayoutParams();
			layoutParams.width=67;
			layoutParams.height=screenHeight;
			voltage1_scrollView3.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_yView.getLayoutParams();
			layoutParams.width=67;
			layoutParams.height=35 + (w * 3 * (yLabels.length-1)/4);
			voltage1_yView.number=yLabels.length-1;
			voltage1_yView.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_scrollView4.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=33;
			voltage1_scrollView4.setLayoutParams(layoutParams);
			
			layoutParams=voltage1_xView.getLayoutParams();
			layoutParams.width=87+( maxWidth * 23 / 7);
			layoutParams.height=33;
			voltage1_xView.setLayoutParams(layoutParams);
			
			voltage1_chartView.setInfo(yLabels,datas,4);
			voltage1_yView.setInfo(yLabels);
			voltage1_xView.setInfo(xLabels);
			
			// The Handler is bound to the current thread's looper, so these scrolls run after this
			// method returns, once the new sizes can take effect. FOCUS_DOWN shows the bottom of
			// the y axis and FOCUS_LEFT the start of the x axis. The pairing in onScrollChanged
			// then mirrors those moves to scrollView1 and scrollView2.
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					voltage1_scrollView3.fullScroll(View.FOCUS_DOWN);
					voltage1_scrollView4.fullScroll(View.FOCUS_LEFT);
				}
			});
		}
	}
	
	
	/**
	 * 月电压
	 */
	public void setVoltage2Data(String[] yLabels,String[] datas){
		// Same deferral as setVoltage1Data, keyed on page 1's background layout.
		if(voltage2_scrollBgView==null){
			this.voltage2YLabels=yLabels;
			this.voltage2Datas=datas;
		}else{
			if(this.voltage2_loadBgView!=null){
				this.voltage2_loadBgView.setVisibility(View.GONE);
			}
			
			// Day labels run from 1 to 31 whatever the month's length.
			String[] xLabels={"1","2","3","4","5","6","7","8","9","10","11","12",
					"13","14","15","16","17","18","19","20","21","22","23","24",
					"25","26","27","28","29","30","31"};
			
			DisplayMetrics dm=new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int screenWidth=dm.widthPixels-60;
			int maxWidth=screenWidth-87;
			int w=maxWidth/7;
			int screenHeight=w*18/4+35;
			
			ViewGroup.LayoutParams layoutParams=voltage2_scrollBgView.getLayoutParams();
			layoutParams.height=screenHeight;
			voltage2_scrollBgView.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_scrollView1.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=screenHeight;
			voltage2_scrollView1.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_scrollView2.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=screenHeight;
			voltage2_scrollView2.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_chartView.getLayoutParams();
			// The factor 30/14 is one less than the 31 day labels, over 14. With maxWidth 933 the
			// width is 87+27990/14 = 87+1999 = 2086, and the x-axis view below gets the same
			// width.
			layoutParams.width=87+ maxWidth*30/14;
			layoutParams.height=35 + (w * 3 * (yLabels.length-1)/4);
			voltage2_chartView.number=yLabels.length-1;
			voltage2_chartView.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_scrollView3.getLayoutParams();
			layoutParams.width=67;
			layoutParams.height=screenHeight;
			voltage2_scrollView3.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_yView.getLayoutParams();
			layoutParams.width=67;
			layoutParams.height=35 + (w * 3 * (yLabels.length-1)/4);
			voltage2_yView.number=yLabels.length-1;
			voltage2_yView.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_scrollView4.getLayoutParams();
			layoutParams.width=screenWidth;
			layoutParams.height=33;
			voltage2_scrollView4.setLayoutParams(layoutParams);
			
			layoutParams=voltage2_xView.getLayoutParams();
			layoutParams.width=87+( maxWidth * 30 / 14);
			layoutParams.height=33;
			voltage2_xView.setLayoutParams(layoutParams);
			
			voltage2_chartView.setInfo(yLabels,datas,4);
			voltage2_yView.setInfo(yLabels);
			voltage2_xView.setInfo(xLabels);
			
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					voltage2_scrollView3.fullScroll(View.FOCUS_DOWN);
					voltage2_scrollView4.fullScroll(View.FOCUS_LEFT);
				}
			});
		}
	}
	
	
	
	/**
	 * Removes the page view that instantiateItem added. The view fields keep their references
	 * until that page is inflated again.
	 */
	@Override
	public void destroyItem(View arg0, int position, Object view) {
		((ViewPager) arg0).removeView((View) view);
	}
	
	@Override
	public int getCount() {
		// Page 0 is the daily chart and page 1 the monthly chart; instantiateItem builds page 1
		// for any position other than 0.
		return 2;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so comparing identity is
		// enough.
		return arg0 == arg1;
	}
	
	@Override  
	public int getItemPosition(Object object) {  
		// POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged. It
		// destroys and re-instantiates the pages, so instantiateItem rebinds the fields and
		// replays the stored data.
		return  POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	/**
	 * Inflates with a null parent and then adds the view to the pager itself. Each inflation
	 * overwrites that page's view fields, so the setters and onScrollChanged act on the newest
	 * instance.
	 */
	@Override
	public Object instantiateItem(View arg0, int position) {
		View convertView=null;
		if(position==0){
			convertView=layoutInflater.inflate(R.layout.account_voltage1, null);
			voltage1_loadBgView=(RelativeLayout)convertView.findViewById(R.id.loadingbg);
			voltage1_scrollBgView=(RelativeLayout)convertView.findViewById(R.id.scroll_bg);
			voltage1_scrollView1=(MyScrollView)convertView.findViewById(R.id.scroll1);
			voltage1_scrollView2=(MyHorizontalScrollView)convertView.findViewById(R.id.scroll2);
			voltage1_chartView=(Voltage1ChartView)convertView.findViewById(R.id.voltage1_chart);
			voltage1_scrollView3=(MyScrollView)convertView.findViewById(R.id.scroll3);
			voltage1_yView=(Voltage1YView)convertView.findViewById(R.id.voltage1_y);
			voltage1_scrollView4=(MyHorizontalScrollView)convertView.findViewById(R.id.scroll4);
			voltage1_xView=(Voltage1XView)convertView.findViewById(R.id.voltage1_x);
			// Registering this adapter on all four scrollers is what lets onScrollChanged keep
			// them in step.
			voltage1_scrollView1.setScrollViewListener(this);
			voltage1_scrollView2.setScrollViewListener(this);
			voltage1_scrollView3.setScrollViewListener(this);
			voltage1_scrollView4.setScrollViewListener(this);
			// Applies data that setVoltage1Data stored while the page was absent. The background
			// layout is bound just above, so the call takes the sizing branch.
			if(voltage1YLabels!=null && voltage1Datas!=null){
				setVoltage1Data(voltage1YLabels, voltage1Datas);
			}
		}else{
			convertView=layoutInflater.inflate(R.layout.account_voltage2, null);
			buildView = (TextView)convertView.findViewById(R.id.selectbuild);
			yearView = (TextView)convertView.findViewById(R.id.selectyear);
			monthView = (TextView)convertView.findViewById(R.id.selectmonth);
			voltage2_loadBgView=(RelativeLayout)convertView.findViewById(R.id.loadingbg);
			voltage2_scrollBgView=(RelativeLayout)convertView.findViewById(R.id.scroll_bg);
			voltage2_scrollView1=(MyScrollView)convertView.findViewById(R.id.scroll1);
			voltage2_scrollView2=(MyHorizontalScrollView)convertView.findViewById(R.id.scroll2);
			voltage2_chartView=(Voltage2ChartView)convertView.findViewById(R.id.voltage2_chart);
			voltage2_scrollView3=(MyScrollView)convertView.findViewById(R.id.scroll3);
			voltage2_yView=(Voltage1YView)convertView.findViewById(R.id.voltage2_y);
			voltage2_scrollView4=(MyHorizontalScrollView)convertView.findViewById(R.id.scroll4);
			voltage2_xView=(Voltage2XView)convertView.findViewById(R.id.voltage2_x);
			voltage2_scrollView1.setScrollViewListener(this);
			voltage2_scrollView2.setScrollViewListener(this);
			voltage2_scrollView3.setScrollViewListener(this);
			voltage2_scrollView4.setScrollViewListener(this);
			if(voltage2YLabels!=null && voltage2Datas!=null){
				setVoltage2Data(voltage2YLabels, voltage2Datas);
			}
			// The date is read in UTC+8 ("Etc/GMT-8"). Time.month is 0-based, hence the +1.
			Time time=new Time("Etc/GMT-8");
			time.setToNow();
			int year=time.year;
			int month = time.month+1;
			
			// The build text is the first entry of the shared account data; it stays as the layout
			// set it when that list is empty.
			if(StaticDatas.accountData.getDatas().size() > 0){
				buildView.setText(StaticDatas.accountData.getDatas().get(0));
			}
			// Appending an empty string passes text to setText, because a bare int would be read
			// as a string resource id.
			yearView.setText(year+"");
			// A month of 3 shows as "3月".
			monthView.setText(month+"月");
		}
		
		if(convertView!=null){
			((ViewPager)arg0).addView(convertView);
		}
		
		return convertView;
	}

	/**
	 * Mirrors each scroll onto its partner on the same page, passing both coordinates.
	 * View.scrollTo only reports a change when the position actually moves, so the partner's echo
	 * back to the source stops after one round.
	 */
	@Override
	public void onScrollChanged(View whichView, int x, int y, int oldx, int oldy) {
		if(whichView==voltage1_scrollView1){
			voltage1_scrollView3.scrollTo(x, y);
		}else if(whichView==voltage1_scrollView2){
			voltage1_scrollView4.scrollTo(x, y);
		}else if(whichView==voltage1_scrollView3){
			voltage1_scrollView1.scrollTo(x, y);
		}else if(whichView==voltage1_scrollView4){
			voltage1_scrollView2.scrollTo(x, y);
		}
		
		else if(whichView==voltage2_scrollView1){
			voltage2_scrollView3.scrollTo(x, y);
		}else if(whichView==voltage2_scrollView2){
			voltage2_scrollView4.scrollTo(x, y);
		}else if(whichView==voltage2_scrollView3){
			voltage2_scrollView1.scrollTo(x, y);
		}else if(whichView==voltage2_scrollView4){
			voltage2_scrollView2.scrollTo(x, y);
		}
	}
	
	
}
