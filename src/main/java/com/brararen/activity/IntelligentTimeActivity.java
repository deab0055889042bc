/*
 * Lets the user choose an active time window and a repeat cycle, then hands both back to the
 * caller. The starting values arrive as the extras repeat, timeName and time, and are shown in two
 * TextViews. They can be changed by the preset list in timeAction, by IntelligentTime2Activity
 * (request 500) for a custom range, or by CycleActivity (request 800) for the cycle; both screens
 * answer through onActivityResult. confirmAction returns the shown texts plus the time field with
 * result code 600 and closes the screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brararen.view.SmallDialog;

import java.util.HashMap;

public class IntelligentTimeActivity extends BaseActivity {
	private TextView tvTime;
	private TextView tvRepeat;
	private Dialog dialog;
	/**
	 * Keeps the current repeat value under key 重复, which repeatAction reads to send to
	 * CycleActivity; in this class the 时间 entry is written only in onCreate.
	 */
	public HashMap<String, Object> datas = new HashMap<String, Object>();
	private String repeat;
	private String timeName;
	/**
	 * Machine form of the window as start~end, e.g. 06:00~18:00; confirmAction returns it under
	 * time, while timeName and tvTime hold the display form.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intelligenttime);

		repeat = getIntent().getStringExtra("repeat");
		timeName = getIntent().getStringExtra("timeName");
		time = getIntent().getStringExtra("time");
		datas.put("重复", repeat);
		datas.put("时间", timeName);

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

	private void dialog() {

	}

	private void initview() {
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvRepeat = (TextView) findViewById(R.id.tv_repeat);

		tvTime.setText(timeName);
		tvRepeat.setText(repeat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code is paired with the result code its child screen sets, so a reply with
		// any other code changes nothing.
		if (requestCode == 800 && resultCode == 600) {
			String cycles = data.getStringExtra("cycles");

			datas.put("重复", cycles);
			tvRepeat.setText(cycles);
		} else if (requestCode == 500 && resultCode == 500) {
			// A custom range arrives as two strings, e.g. 08:00 and 20:00 become time 08:00~20:00
			// and label 08:00 至 20:00.
			String time1 = data.getStringExtra("time1");
			String time2 = data.getStringExtra("time2");

			time = time1 + "~" + time2;
			timeName = time1 + " 至 " + time2;
			tvTime.setText(time1 + " 至 " + time2);
		}
	}

	public void confirmAction(View view) {
		Intent intent = new Intent();
		// The label is read back from the TextView, so the returned name is exactly what the user
		// sees.
		intent.putExtra("timeName", tvTime.getText().toString());
		intent.putExtra("time", time);
		intent.putExtra("repeat", tvRepeat.getText().toString());
		setResult(600, intent);
		finish();
	}

	public void timeAction(View view) {
		SmallDialog builder = new SmallDialog();
		builder.dialog(this, "请选择有效时间段", new String[] { "全天 (24小时)", "凌晨 (00:00 至 06:00)",
				"白天 (06:00 至 18:00)", "夜间 (18:00 至 23:59)", "自定义" });
		builder.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {

			@Override
			public void ItemClick(int position) {
				// Positions follow the order of the array above; cases 0 to 3 set time and label
				// at once, case 4 opens the custom picker whose answer lands in onActivityResult.
				switch (position) {
					case 0:
						tvTime.setText("全天 (24小时)");
						time = "00:00~23:59";
						timeName = "全天 (24小时)";
						break;
					case 1:
						tvTime.setText("凌晨 (00:00 至 06:00)");
						time = "00:00~06:00";
						timeName = "凌晨  (00:00 至 06:00)";
						break;
					case 2:
						tvTime.setText("白天 (06:00 至 18:00)");
						time = "06:00~18:00";
						timeName = "白天  (06:00 至 18:00)";
						break;
					case 3:
						tvTime.setText("夜间 (18:00 至 23:59)");
						time = "18:00~23:59";
						timeName = "夜间  (18:00 至 23:59)";
						break;
					case 4:
						Intent intent = new Intent(IntelligentTimeActivity.this,
								IntelligentTime2Activity.class);
						startActivityForResult(intent, 500);
						break;
				}
			}
		});
	}

	/**
	 * Passes the current repeat value as cycles; the reply is matched in onActivityResult by
	 * request code 800.
	 */
	public void repeatAction(View view) {
		String c = (String) datas.get("重复");
		Intent intent = new Intent(IntelligentTimeActivity.this, CycleActivity.class);
		intent.putExtra("cycles", c);
		startActivityForResult(intent, 800);

	}

	public void backAction(View view) {
		finish();
	}
}
