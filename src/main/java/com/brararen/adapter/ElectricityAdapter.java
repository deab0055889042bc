/*
 * Lists the activity's channels as usage rows, showing this month, last month and this year for
 * each. getCount refreshes the shared list from the activity, and getView reads that list. Rows
 * with wiring type 2, except the first, use a shunt layout whose connector and closing line depend
 * on the next row. Figures come from the channel's power value and the matching ElectricityRecData
 * record. The first row with info id "0" shows totals from setTotalEle, and each bind of the first
 * row posts its year value to the activity's handler.
 */
package com.brararen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.ElectricityActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.db.WiringDB;
import com.brararen.model.ChannelData;
import com.brararen.model.ElectricityData;
import com.brararen.model.ElectricityRecData;
import com.brararen.toole.Tooles;

import java.util.List;

public class ElectricityAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	
	private List<ChannelData> datas;
	
	private ElectricityActivity activity;
	
	private ElectricityData electricityData;
	
	private int month;
	
	@SuppressWarnings("deprecation")
	public ElectricityAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		activity = (ElectricityActivity) context;
		
		// The same field is read again on every bind, so the adapter always shows the activity's
		// latest electricityData object.
		electricityData = activity.electricityData;
		
		// The POSIX zone "Etc/GMT-8" means UTC+8. Time.month counts from zero, so March gives
		// month 2 and stores 3.
		final Time t = new Time("Etc/GMT-8");
		t.setToNow();
		month = t.month + 1;
	}
	
	public int getCount() {
		// No rows are shown until real-time data exists.
		if(StaticDatas.realTimeData != null) {
			// datas is refreshed here, and getView relies on it. So getCount must run before
			// getView, as ListView does.
			datas = activity.channelDatas;
			return datas.size();
		}
		return 0;
	}
	
	/**
	 * No item object is exposed. The row's ChannelData is attached as a tag on its name and icon
	 * views instead.
	 */
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holer = null;
		ShuntViewHolder shuntHolder = null;
		ChannelData channelData = null;
		
		String getName = "";
		// Type 3 is only a default for a position past the list. Such a row takes the plain layout
		// and stays empty because channelData remains null.
		int getWiringType = 3;
		
		if(position < datas.size()) {
			channelData = datas.get(position);
			getName = channelData.getName();
			getWiringType = channelData.getWiringType();
		}
		
		TextView nodeView;
		TextView monthView;
		TextView lastMonthView;
		TextView yearView;
		ImageView iconView;
		
		// Row 0 always uses the plain layout, even when its wiring type is 2.
		if(position > 0 && getWiringType == 2) {
			// Both layouts share one recycling pool. A recycled view is reused only when its tag
			// holds the holder type for this row's layout; otherwise a fresh view is inflated.
			if(convertView == null || !(convertView.getTag() instanceof ShuntViewHolder)) {
				shuntHolder = new ShuntViewHolder();
				view = layoutInflater.inflate(R.layout.electricity_shunt_cell,null);
				
				shuntHolder.itemView = (RelativeLayout) view.findViewById(R.id.electricity_item);
				shuntHolder.nodeView = (TextView) view.findViewById(R.id.eleitem_node);
				shuntHolder.monthView = (TextView) view.findViewById(R.id.eleitem_month);
				shuntHolder.lastMonthView = (TextView) view.findViewById(R.id.eleitem_lastmonth);
				shuntHolder.yearView = (TextView) view.findViewById(R.id.eleitem_year);
				shuntHolder.iconView = (ImageView) view.findViewById(R.id.eleitem_icon);
				shuntHolder.lineView = (View) view.findViewById(R.id.eleitem_line);
				shuntHolder.wiringView = (View) view.findViewById(R.id.eleitem_wl);
				
				view.setTag(shuntHolder);
			} else {
				shuntHolder = (ShuntViewHolder) convertView.getTag();
				view = convertView;
			}
			
			// 0 when the next row is also a shunt, otherwise this row closes the group
			int getNexWiringType = 1;
			if (position + 1 < datas.size()){ 
				ChannelData nextchData = datas.get(position + 1); 
				// A null next entry counts as a shunt, so the group is not closed on this row.
				if(nextchData == null || nextchData.getWiringType() == 2){ 
					getNexWiringType = 0; 
				}
			}else{ 
				getNexWiringType = 1; 
			}
			
			// The last shunt row shows the closing line and hides the connector but keeps its
			// space.
			shuntHolder.lineView.setVisibility(View.GONE);
			shuntHolder.wiringView.setVisibility(View.VISIBLE);
			if(getNexWiringType != 0) {
				shuntHolder.lineView.setVisibility(View.VISIBLE);
				shuntHolder.wiringView.setVisibility(View.INVISIBLE);
			}
			
			nodeView = shuntHolder.nodeView;
			monthView = shuntHolder.monthView;
			lastMonthView = shuntHolder.lastMonthView;
			yearView = shuntHolder.yearView;
			iconView = shuntHolder.iconView;
		} else {
			if(convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holer = new ViewHolder();
				view = layoutInflater.inflate(R.layout.electricity_cell,null);
				holer.itemView = (RelativeLayout) view.findViewById(R.id.electricity_item);
				holer.nodeView = (TextView) view.findViewById(R.id.eleitem_node);
				holer.monthView = (TextView) view.findViewById(R.id.eleitem_month);
				holer.lastMonthView = (TextView) view.findViewById(R.id.eleitem_lastmonth);
				holer.yearView = (TextView) view.findViewById(R.id.eleitem_year);
				holer.iconView = (ImageView) view.findViewById(R.id.eleitem_icon);
				holer.bottomView = (View) view.findViewById(R.id.eleitem_bottom);
				view.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			// A recycled view may still show the bottom view from an earlier row, so it is hidden
			// first. Only row 0 with info id "0" shows it.
			holer.bottomView.setVisibility(View.GONE);
			if(position == 0 && channelData != null) {
				String getInfoId = channelData.getInfoId();
				if(getInfoId != null && getInfoId.equals("0")) {
					holer.bottomView.setVisibility(View.VISIBLE);
				}
			}
			
			nodeView = holer.nodeView;
			monthView = holer.monthView;
			lastMonthView = holer.lastMonthView;
			yearView = holer.yearView;
			iconView = holer.iconView;
		}
		
		if(channelData != null) {
			// The name is rewritten only when the recycled view shows a different one.
			String curName = nodeView.getText().toString();
			if(curName == null || getName == null || !curName.equals(getName)) {
				nodeView.setText(getName);
			}
			
			String getInfoId = channelData.getInfoId();
			this.electricityData = activity.electricityData;
			
			ElectricityRecData recDatas = null;
			// The record stays null when the channel has no info id or the record map is empty.
			if(getInfoId != null && getInfoId.length() > 0 && electricityData != null && electricityData.getDatas().size() > 0) {
				recDatas = electricityData.getDatas().get(getInfoId);
			}
			
			String getPower = channelData.getPower();
			String getMouth= "0";
			String getLastMouth = "0";
			String getYear = "0";
			
			if(getPower != null && getPower.length() > 0) {
				// the current power value is the fallback for the yearly figure
				getYear = "" + (float) Math.floor(Math.abs(Float.parseFloat(getPower)) * 10) / 10;
				if(getYear.equals("0.0")) {
					getYear = "0";
				}
				
				if(recDatas != null) {
					getLastMouth = recDatas.getLast_electricity();
					getMouth = recDatas.getCurmonth_electricity();
					String curYear = recDatas.getCuryear_electricity();
					
					if(getLastMouth == null) {
						getLastMouth = "0";
					}
					// Values that fail Tooles.isNumber are displayed unchanged. A negative
					// last-month value becomes "0". Any other value is cut, not rounded, to three
					// decimals: 5.6789 gives floor(5678.9) = 5678, then 5.678.
					if(getLastMouth.length() > 0 && Tooles.isNumber(getLastMouth)) {
						float gn = Float.parseFloat(getLastMouth);
						if(gn < 0) {
							getLastMouth = "0";
						} else {
							getLastMouth = "" + (float) Math.floor(Math.abs(gn) * 1000) / 1000;
						}
						if(getLastMouth.equals("0.0")) {
							getLastMouth = "0";
						}
					}
					
					if(getMouth == null) {
						getMouth = "0";
					}
					if(getMouth.length() > 0 && Tooles.isNumber(getMouth)) {
						float gn = Float.parseFloat(getMouth);
						// A negative current-month value takes the power-derived year string in
						// its place.
						if(gn < 0) {
							getMouth = getYear;
						} else {
							getMouth = "" + (float) Math.floor(Math.abs(gn) * 1000) / 1000;
						}
						if(getMouth.equals("0.0")) {
							getMouth = "0";
						}
					}
					
					// The record's year value replaces the power fallback when present. A negative
					// year then takes the already normalised month value.
					if (curYear != null) {
						getYear = curYear;
					}
					if(getYear != null && getYear.length() > 0 && Tooles.isNumber(getYear)) {
						float gn = Float.parseFloat(getYear);
						if(gn < 0) {
							getYear = getMouth;
						} else {
							getYear = "" + (float) Math.floor(Math.abs(gn) * 1000) / 1000;
						}
						
						if(getYear.equals("0.0")) {
							getYear = "0";
						}
					}
					
				} else {
					// Without a record, both months read 0, and the year keeps the value derived
					// from power.
					getLastMouth = "0";
					getMouth = "0";
				}
				
				if(position == 0 && getInfoId != null && getInfoId.equals("0")) {
					// setTotalEle returns null when the shared channel map is empty, and the row
					// then keeps its own figures.
					String[] nums = setTotalEle(getMouth,getLastMouth,getYear);
					if(nums != null && nums.length == 3) {
						getMouth = nums[0];
						getLastMouth = nums[1];
						getYear = nums[2];
					}
				}
				
				monthView.setText(getMouth);
				yearView.setText(getYear);
				lastMonthView.setText(getLastMouth);
				
				if(position == 0) {
					// This is sent on every bind of row 0, with what = 1 and the year text under
					// the key "number". For the total row the year is the summed total.
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("number",getYear);
					message.setData(bundle);
					activity.handler.sendMessage(message);
				}
				
			}
			
			// The channel and the row position are kept on the views so that code holding a
			// clicked view can recover its row.
			nodeView.setTag(channelData);
			iconView.setTag(channelData);
			iconView.setTag(R.id.tag_position, Integer.valueOf(position));
		}
		
		return view;
	}

	/**
	 * Holder for the plain layout. bottomView exists only here.
	 */
	class ViewHolder{
		private RelativeLayout itemView;
		private TextView nodeView;
		private TextView monthView;
		private TextView lastMonthView;
		private TextView yearView;
		private ImageView iconView;
		private View bottomView;
	}
	
	/**
	 * Holder for the shunt layout. lineView and wiringView mark where a shunt group continues or
	 * ends.
	 */
	class ShuntViewHolder{
		private RelativeLayout itemView;
		private TextView nodeView;
		private TextView monthView;
		private TextView lastMonthView;
		private TextView yearView;
		private ImageView iconView;
		private View lineView;
		private View wiringView;
	}
	
	
	/**
	 * Sums month, last month and year over the channel codes stored in WiringDB, looking up each
	 * code in StaticDatas.channelDatas and skipping codes not found. Each channel is normalised as
	 * in getView, but cut to one decimal instead of three. A channel with empty power adds 0 to
	 * all three sums. The database is opened on every call, that is on every bind of the total
	 * row.
	 */
	private String[] setTotalEle(String curMouth,String lastMouth,String year) {
		
		String[] nums = null;
		
		if(StaticDatas.channelDatas == null || StaticDatas.channelDatas.size() == 0) {
			return nums;
		}
		
		float getCurMouthVal = 0;
		float getLastMouthVal = 0;
		float getYearVal = 0;
		
		WiringDB dbHelper = new WiringDB(activity);
        // Only the code list is kept, so the database is closed before the loop.
        dbHelper.open();
        List<String> codes = dbHelper.getDatas();
        dbHelper.close();
        
        ChannelData channelData = null;
        
        for (String code : codes) {
        	
        	channelData = StaticDatas.channelDatas.get(code);
        	if(channelData == null) {
        		continue;
        	}	
	        	
        	String getInfoId = channelData.getInfoId();
			this.electricityData = activity.electricityData;
			
			ElectricityRecData recDatas = null;
			if(getInfoId != null && getInfoId.length() > 0 && electricityData != null && electricityData.getDatas().size() > 0) {
				recDatas = electricityData.getDatas().get(getInfoId);
			}
			
			String getPower = channelData.getPower();
			String getMouth= "0";
			String getLastMouth = "0";
			String getYear = "0";
			
			if(getPower != null && getPower.length() > 0) {
				getYear = "" + (float) Math.floor(Math.abs(Float.parseFloat(getPower)) * 10) / 10;
				if(getYear.equals("0.0")) {
					getYear = "0";
				}
				
				if(recDatas != null) {
					getLastMouth = recDatas.getLast_electricity();
					getMouth = recDatas.getCurmonth_electricity();
					String curYear = recDatas.getCuryear_electricity();
					
					if(getLastMouth == null) {
						getLastMouth = "0";
					}
					if(getLastMouth.length() > 0 && Tooles.isNumber(getLastMouth)) {
						float gn = Float.parseFloat(getLastMouth);
						if(gn < 0) {
							getLastMouth = "0";
						} else {
							getLastMouth = "" + (float) Math.floor(Math.abs(gn) * 10) / 10;
						}
						if(getLastMouth.equals("0.0")) {
							getLastMouth = "0";
						}
					}
					
					if(getMouth == null) {
						getMouth = "0";
					}
					if(getMouth.length() > 0 && Tooles.isNumber(getMouth)) {
						float gn = Float.parseFloat(getMouth);
						if(gn < 0) {
							getMouth = getYear;
						} else {
							getMouth = "" + (float) Math.floor(Math.abs(gn) * 10) / 10;
						}
						if(getMouth.equals("0.0")) {
							getMouth = "0";
						}
					}
					
					if (curYear != null) {
						getYear = curYear;
					}
					if(getYear != null && getYear.length() > 0 && Tooles.isNumber(getYear)) {
						float gn = Float.parseFloat(getYear);
						if(gn < 0) {
							getYear = getMouth;
						} else {
							getYear = "" + (float) Math.floor(Math.abs(gn) * 10) / 10;
						}
						if(getYear.equals("0.0")) {
							getYear = "0";
						}
					}
					
				} else {
					getLastMouth = "0";
					getMouth = "0";
				}
			}
        	
			if(getMouth != null && Tooles.isNumber(getMouth)) {
        		getCurMouthVal += Float.parseFloat(getMouth);
        	}
			
        	if(getLastMouth != null && Tooles.isNumber(getLastMouth)) {
        		getLastMouthVal += Float.parseFloat(getLastMouth);
        	}
        	
        	if(getYear != null && Tooles.isNumber(getYear)) {
        		getYearVal += Float.parseFloat(getYear);
        	}
        }
        
        if(nums == null) {
        	nums = new String[3];
        }
        // The sums are cut to one decimal: 12.38 + 4.05 = 16.43, times 10 is 164.3, floor 164, so
        // the text is "16.4". Unlike getView, a zero total is shown as "0.0".
        getCurMouthVal = (float) Math.floor(getCurMouthVal * 10) / 10;
        getLastMouthVal = (float) Math.floor(getLastMouthVal * 10) / 10;
        getYearVal = (float) Math.floor(getYearVal * 10) / 10;
        
        nums[0] = ""+ getCurMouthVal;
        nums[1] = ""+ getLastMouthVal;
        nums[2] = ""+ getYearVal;
		
		return nums;
	}
	
}
