/*
 * Lets the user pick a start and an end time as "HH:mm" strings on a wheel picker and returns them
 * to the caller with result code 500. startAction and endAction pass the current label text to
 * getTime, which opens the picker only when that text passes JudgeDate.isDate with "HH:mm".
 * confirmAction removes the colons and compares the times as integers before returning them in the
 * extras "time1" and "time2".
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.R;
import com.brararen.common.JudgeDate;
import com.brararen.common.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntelligentTime2Activity extends BaseActivity{
	private TextView tvTime1;
	private TextView tvTime2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligenttime2);
		initview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initview() {	
		tvTime1 = (TextView) findViewById(R.id.tv_time1);
		tvTime2 = (TextView) findViewById(R.id.tv_time2);	
	}
	
	public void startAction(View view) {
		String time1 = tvTime1.getText().toString();
		getTime(1, time1);
	}
	
	public void endAction(View view) {
		String time2 = tvTime2.getText().toString();
		getTime(2, time2);
	}
	
	public void confirmAction(View view) {
		int time1;
		int time2;
		
		// Removing the colon turns "08:30" into 830 and "17:05" into 1705, so integer order
		// matches time order; equal times pass. Text that is not numeric ends in the catch and
		// shows the format toast.
		String str1 = tvTime1.getText().toString();
		str1 = str1.replace(":","");		
		
		String str2 = tvTime2.getText().toString();
		str2 = str2.replace(":","");
		
		try {		
			time1 = Integer.valueOf(str1);
			time2 = Integer.valueOf(str2);
			if (time1 > time2) {
				Toast.makeText(IntelligentTime2Activity.this, "开始时间不能大于结束时间！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(IntelligentTime2Activity.this, "日期格式错误，请重新设置",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("time1", tvTime1.getText().toString());
		intent.putExtra("time2", tvTime2.getText().toString());
		setResult(500, intent);
		finish();
	}

	public void backAction(View view) {
		finish();
	}
	
	/**
	 * startOrEnd 1 writes the chosen time to the start label, and any other value writes it to the
	 * end label. The picker is seeded with the parsed hour and minute and sized to the screen
	 * width. Cancel leaves the labels unchanged, and if parsing fails no dialog appears.
	 */
	private void getTime(final int startOrEnd, String time) {
		
		String format = "HH:mm";
		if (JudgeDate.isDate(time, format)) {
			DateFormat df = new SimpleDateFormat(format);
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(df.parse(time));
				View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
				final WheelMain wheelMain = new WheelMain(timepickerview, false);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				wheelMain.screenWidth = dm.widthPixels;

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				wheelMain.initDateTimePicker(year, month, day, hour, minute);
				new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String chooseTime = wheelMain.getTime();
						if (startOrEnd == 1) {
							tvTime1.setText(chooseTime);
						} else {
							tvTime2.setText(chooseTime);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			} catch (ParseException e) {

			}
		}
	}
}
