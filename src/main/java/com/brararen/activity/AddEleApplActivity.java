/*
 * Creates or edits one appliance record attached to a circuit channel, then submits it to the
 * server. The intent extra "selectPosition" picks the mode: -1 builds a new record, and any other
 * value edits that entry of the shared StaticDatas.eleApplData list. The channel grid is filled
 * from StaticDatas.realTimeData, either at startup or when a "cn.update.realtime" broadcast
 * arrives, and a tapped cell sets channelData. Save and delete show a loading dialog and pass this
 * activity's handler to IntefaceManager, whose replies close the dialog and may finish the screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.LimitAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.EleApplData;
import com.brararen.model.EleApplRecData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.util.List;

// 添加线路电器（应用）
public class AddEleApplActivity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {

	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;

	private HandlerUtil.HandlerMessage handler;

	private EditText nameView;
	private EditText powerView;

	private EditText sleepPowerView;

	private GridView listView;

	private LimitAdapter adapter;

	private Dialog dialog;

	private TextView titleView;

	private EleApplData eleApplData;

	/**
	 * Index into eleApplData.getDatas(); -1, which is also the default when the extra is absent,
	 * means adding a new record.
	 */
	private int selectPosition = -1;

	private String message = "";

	/**
	 * A what of 1 does not close the dialog itself: it schedules a what 3 three seconds later, so
	 * a success closes the dialog, toasts and finishes 3000 ms after the reply. A what of 2 only
	 * dismisses the dialog and leaves the user on this screen.
	 */
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:

			handler.sendEmptyMessageDelayed(3, 3000);
			break;
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("unused")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the shared list is null, edit mode shows blank fields and check() refuses to save.
		if (StaticDatas.eleApplData != null) {
			eleApplData = StaticDatas.eleApplData;
		}
		// Read before initDatas(), which branches on this value.
		selectPosition = getIntent().getIntExtra("selectPosition", -1);
		setContentView(R.layout.add_eleappl);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.addeleappl_loadingbg);
		listView = (GridView) findViewById(R.id.addeleappl_list);
		titleView = (TextView) findViewById(R.id.addeleappl_title);

		nameView = (EditText) findViewById(R.id.addeleappl_name);
		powerView = (EditText) findViewById(R.id.addeleappl_power);
		sleepPowerView = (EditText) findViewById(R.id.addeleappl_sleeppower);
		initDatas();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll state of 0 means the grid has stopped scrolling; clearing focus moves
				// it away from the three inputs.
				if (scrollState == 0) {
					nameView.clearFocus();
					powerView.clearFocus();
					sleepPowerView.clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		// Unregistered in onDestroy; the receiver touches this activity's views and fields.
		registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		// Drops any pending delayed what 3, so it cannot toast and call finish() on a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void initDatas() {
		String tempPower = "";
		String tempSleepPower = "";
		// Add mode starts with 100 and 0 in the power fields and selects the first real-time
		// channel by default.
		if (selectPosition == -1) {
			titleView.setText("添加电器");
			powerView.setText("100");
			sleepPowerView.setText("0");
			
			if (StaticDatas.realTimeData != null
					&& StaticDatas.realTimeData.getDatas().size() > 0) {
				channelData = StaticDatas.realTimeData.getDatas().get(0);
			}
		} else {
			titleView.setText("修改电器");
			// An out-of-range index leaves the fields blank and channelData unset from the record.
			if (eleApplData != null && selectPosition < eleApplData.getDatas().size()) {
				EleApplRecData recData = eleApplData.getDatas().get(selectPosition);
				String name = recData.getName();
				String power = recData.getPower();
				// The "100" and "0" defaults apply only when the record's value is null; for
				// example, a power of null shows "100", while "60" shows "60".
				tempPower = "100";
				String sleeppower = recData.getSleeppower();
				tempSleepPower = "0";
				String chanelId = recData.getChannel();
				// The channel name comes from nodeDatas, keyed by channel id, and an unknown id
				// gives "". The new ChannelData carries only id and name; the broadcast receiver
				// later replaces it with the real-time object that has the same id.
				String chanelName = StaticDatas.nodeDatas.get(chanelId);
				if (chanelName == null) {
					chanelName = "";
				}
				if (power != null) {
					tempPower = power;
				}
				if (sleeppower != null) {
					tempSleepPower = sleeppower;
				}
				channelData = new ChannelData();
				channelData.setInfoId(chanelId);
				channelData.setName(chanelName);
				nameView.setText(name);
				powerView.setText(tempPower);
				sleepPowerView.setText(tempSleepPower);
				
			    // Puts the cursor after the prefilled name.
			    Editable editable = nameView.getText();
			    int len = editable.length();
			    nameView.setSelection(len);
			}
		}

		// Without real-time data the loading background stays visible, and the grid gets its
		// adapter when the broadcast arrives.
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		}
	};

	public void backAction(View view) {
		finish();
	}

	/**
	 * Removes the "瓦" (watt) suffix, so "100瓦" is sent as "100". In edit mode the shared record
	 * object is changed in place before the server answers.
	 */
	public void saveAction(View view) {
		if (check()) {
			String channelid = channelData.getInfoId();
			String name = nameView.getText().toString();
			String power = powerView.getText().toString();
			String sleepPower = sleepPowerView.getText().toString();
			power = power.replace("瓦", "");
			sleepPower = sleepPower.replace("瓦", "");
			EleApplRecData data = null;
			// New records go out with empty autoid, type and status.
			if (selectPosition == -1) {
				data = new EleApplRecData();
				data.setAutoid("");
				data.setType("");
				data.setStatus("");
				data.setChannel(channelid);
				data.setName(name);
				data.setPower(power);
				data.setSleeppower(sleepPower);
			} else {
				if (selectPosition < eleApplData.getDatas().size()) {
					data = eleApplData.getDatas().get(selectPosition);
					data.setChannel(channelid);
					data.setName(name);
					data.setPower(power);
					data.setSleeppower(sleepPower);
				}
			}

			// data is null only for an out-of-range edit index; in that case nothing is sent and
			// no dialog is shown.
			if (data != null) {
				message = "保存";
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendUpdateDevice(this, data, handler);
			}
		}
	}

	/**
	 * A net state of 0 means no network. Deleting checks only network and device status, not the
	 * fields, and sends the autoid of the record at selectPosition; add mode (-1) fails the index
	 * test and does nothing.
	 */
	public void deleteAction(View view) {
		int netState = Tooles.checkNetState(this);
		if (netState != 0) {
			if (StaticDatas.deviceData == null
					|| !StaticDatas.deviceData.isOnline()) {
				Toast.makeText(
						this,
						(StaticDatas.deviceData != null
								&& StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData
								.getFailMessage().length() > 0) ? StaticDatas.deviceData
								.getFailMessage() : "您连接的电箱不在线！",
						Toast.LENGTH_SHORT).show();
			} else {
				if (eleApplData != null && selectPosition >= 0
						&& selectPosition < eleApplData.getDatas().size()) {
					message = "删除";
					dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
					dialog.show();
					IntefaceManager.sendDeleteDevice(this, eleApplData
							.getDatas().get(selectPosition).getAutoid(),
							handler);
				}
			}

		} else {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The tapped cell's tag holds its ChannelData; the grid is refreshed after the selection
	 * changes.
	 */
	public void itemClickAction(View view) {
		ChannelData tempData = (ChannelData) view.getTag();
		if(tempData != null){
			channelData = tempData;
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * The checks run in order: channel, name, working power, standby power, network, device
	 * online, record list loaded, and one appliance per channel. The first failure shows a toast
	 * and returns false. The power fields are only tested for emptiness, not for being numbers.
	 */
	private boolean check() {
		String name = nameView.getText().toString();
		String power = powerView.getText().toString();
		String sleepPower = sleepPowerView.getText().toString();
		if (channelData == null) {
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (name.length() == 0) {
			Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (power.length() == 0) {
			Toast.makeText(this, "请输入工作功率！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (sleepPower.length() == 0) {
			Toast.makeText(this, "请输入待机功率！", Toast.LENGTH_SHORT).show();
			return false;
		}

		int netState = Tooles.checkNetState(this);
		if (netState == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData == null
				|| !StaticDatas.deviceData.isOnline()) {
			Toast.makeText(
					this,
					(StaticDatas.deviceData != null
							&& StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData
							.getFailMessage().length() > 0) ? StaticDatas.deviceData
							.getFailMessage() : "您连接的电箱不在线！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (eleApplData == null) {
			Toast.makeText(this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Only in add mode: a non-empty list for this channel id in channelEleAppDatas blocks the
		// save. Editing skips this check, so an existing appliance can stay on its channel.
		if (StaticDatas.channelEleAppDatas != null && channelData != null && channelData.getInfoId() != null && selectPosition == -1) {
			List<EleApplRecData> recDatas = StaticDatas.channelEleAppDatas.get(channelData.getInfoId());
			if(recDatas != null && recDatas.size() > 0){
				Toast.makeText(this, "建议一条线路最多只设置1个电器！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Refreshes the grid when new real-time channel data is broadcast.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null
						&& StaticDatas.realTimeData.getDatas().size() > 0) {
					if(loadingBgView.getVisibility() == View.VISIBLE){
						loadingBgView.setVisibility(View.GONE);
					}
					// Rebinds the selection to the fresh object with the same id, so it survives
					// the refresh. If no id matches, the old object is kept; with no selection,
					// the first channel is chosen.
					if(channelData != null){
						for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
							String remoteId = data.getInfoId();
							
							String currentChannelId = channelData.getInfoId();
							if(remoteId != null && currentChannelId != null && remoteId.equals(currentChannelId)){
								channelData = data;
								break;
							}
						}
					}else{
						channelData = StaticDatas.realTimeData.getDatas().get(0);
					}
					
					// The adapter is created lazily the first time data is available.
					if(adapter == null){
						adapter = new LimitAdapter(AddEleApplActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private TextWatcher textWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
