/*
 * Lists time zones read from an XML resource, filters them as the user types, and returns the
 * picked one to the caller. getDatas rebuilds the shared list from R.xml.timezones using the
 * search box text, and the inner adapter renders that list. onTextChanged reruns the load and then
 * refreshes the adapter. A tap stamps the chosen entry with its current local time from getTime
 * and hands it back as the activity result.
 */
package com.brararen.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.application.SysApplication;
import com.brararen.model.TimezoneData;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimezoneActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
	
	private EditText editText;
	private ListView listView;
	private myadapter name;
	/**
	 * Written by getDatas and read by the adapter and onItemClick; it is rebuilt in full on each
	 * search change.
	 */
	private ArrayList<TimezoneData> list = new ArrayList<TimezoneData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone);
		// editText must be bound before getDatas runs, because the loader reads the search text
		// for every entry.
		editText = (EditText) findViewById(R.id.editText);
		editText.addTextChangedListener(this);
		listView = (ListView) findViewById(R.id.list);
		getDatas();
		name = new myadapter();
		listView.setAdapter(name);
		listView.setOnItemClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	
	/**
	 * Builds "yyyy-MM-dd HH:mm" by hand with zero padding. Time.month is zero-based, so a month
	 * field of 2 with day 5, hour 9 and minute 7 gives "...-03-05 09:07".
	 */
	private String getTime(String zoneId) {
		TimeZone tz = TimeZone.getTimeZone(zoneId);
		Time t = new Time(tz.getID());
		t.setToNow();
		int year = t.year;
		int month = (t.month + 1);
		int day = t.monthDay;
		int minute = t.minute;
		int hour = t.hour;
		return year + "-" + (month < 10 ? "0" : "") + month + "-"
				+ (day < 10 ? "0" : "") + day + " " + (hour < 10 ? "0" : "")
				+ hour + ":" + (minute < 10 ? "0" : "") + minute;
	}
	
	class myadapter extends BaseAdapter{

		myadapter(){
			
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if(convertView == null){
				convertView = LayoutInflater.from(TimezoneActivity.this).inflate(R.layout.timezone_cell, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.desView = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			TimezoneData data = list.get(position);
			String name = data.getTimezone_Name();
			String des = data.getTimezone_Description();
			holder.nameView.setText(name);
			holder.desView.setText(des);
			return convertView;
		}
		
		
		class Holder{
			public TextView nameView;
			public TextView desView;
		}
		
	}
	
	private void getDatas (){
		XmlResourceParser xrp = null;
		try {
			// Cleared first so each call replaces the results instead of appending to them.
			list.clear();
			xrp = getResources().getXml(R.xml.timezones);
			while (xrp.getEventType()!= XmlResourceParser.END_DOCUMENT) {
				if(xrp.getEventType()== XmlResourceParser.START_TAG) {
					if(xrp.getName().equals("timezone")) {
						String searchText = editText.getText().toString();
						// Attributes are read by position, so every timezone element must list id,
						// name, offset and description in that order.
						String ID = xrp.getAttributeValue(0);
						String name = xrp.getAttributeValue(1);
						String gmt = xrp.getAttributeValue(2);
						String des = xrp.getAttributeValue(3);
						
						if(searchText.length() == 0){
							 TimezoneData data = new TimezoneData();
							 data.setTimezone_Id(ID);
							 data.setTimezone_Name(name);
							 data.setTimezone_Offset(gmt);
							 data.setTimezone_Description(des);
							 list.add(data);
						}else{
							// Case-sensitive substring match on the name only; an empty search
							// keeps every entry.
							if(name.indexOf(searchText) != -1){
								TimezoneData data = new TimezoneData();
								 data.setTimezone_Id(ID);
								 data.setTimezone_Name(name);
								 data.setTimezone_Offset(gmt);
								 data.setTimezone_Description(des);
								list.add(data);
							}
						}
					}
				}
				xrp.next();
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the parser even when parsing throws partway; entries
			// added before the failure stay in the list.
			if (xrp != null) xrp.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		TimezoneData data = list.get(position);
		// The time is computed when the row is tapped, so it shows the moment of selection, not
		// the moment the list was built.
		String zoneTime = getTime(data.getTimezone_Id());
		data.setDateTime(zoneTime);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("timezone", data);
		intent.putExtras(bundle);
		// The caller receives the entry under the "timezone" key with result code 500.
		setResult(500, intent);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The list is reloaded on every keystroke, and the adapter is notified afterwards so
		// getCount and getView see the new list.
		getDatas ();
		name.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
