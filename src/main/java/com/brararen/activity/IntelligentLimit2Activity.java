/*
 * Creates or edits one ActionData entry in the shared StaticDatas.actionData list: the user picks
 * terminals from a grid, an action ("合闸", "分闸" or "无动作") and, optionally, an alarm type. In edit
 * mode, onCreate decodes the stored action string and comma-separated addresses to prefill the
 * selection. The addresses used by every other entry are collected into channelList, and both
 * itemClickAction and saveAction refuse to select or save them. saveAction encodes the choices
 * back into an action string and address list, then finishes. A receiver for "cn.update.realtime"
 * creates or refreshes the grid adapter once StaticDatas.realTimeData has rows.
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.R;
import com.brararen.adapter.IntelligentLimit2Adapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.model.ActionData;
import com.brararen.model.ChannelData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 智能控制
 * 
 */
public class IntelligentLimit2Activity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {
	private HandlerUtil.HandlerMessage handler;
	private GridView listView;
	private Dialog dialog;
	private TextView tvAction;
	private RelativeLayout loadingBgView;
	private CheckBox cbAlarmAlert;
	
	/**
	 * Key "线路" holds the selected ChannelData list, rebuilt sorted after each click; saveAction
	 * reads the same key.
	 */
	public HashMap<String, Object> datas = new HashMap<String, Object>();
	/**
	 * Keyed by terminal infoId, so choosing the same address again replaces the entry rather than
	 * duplicating it.
	 */
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
	/**
	 * Addresses already assigned in the other ActionData entries; an address found here cannot be
	 * selected or saved.
	 */
	private List<String> channelList = new ArrayList<String>();
	private List<String> channelRepeat = new ArrayList<String>();
	private ActionData ad = new ActionData();

	private String strChannelRepeat = "";
	private String strChannel = "";
	private int alarmTypeNo = 0;
	private TextView tvAlarmName;
	private String message = "";
	private int update = -1;//记录点击listview哪个对象
	private String status = "合闸";
	private boolean isAlarm = true;
	private IntelligentLimit2Adapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	
	private String mac = "";

	@Override
	public void handlerMessage(Message msg) {
		// Code 1 schedules code 3 after five seconds, 9 sends 3 at once, 3 reports success and
		// closes the screen, and 2 and 10 report failure and keep it open.
		switch (msg.what) {
		case 1:
			// 延迟5秒后发送消息3
			handler.sendEmptyMessageDelayed(3, 5000);
			break;
		case 9:
			handler.sendEmptyMessage(3);

			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(IntelligentLimit2Activity.this, message + "成功",
					Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(IntelligentLimit2Activity.this, message + "失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 10:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(IntelligentLimit2Activity.this, message + "失败",
					Toast.LENGTH_SHORT).show();
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		update = getIntent().getIntExtra("update", -1);
		// An index passed with an empty or missing shared list falls back to create mode (update =
		// -1).
		if (update > -1) {
			if (StaticDatas.actionData != null
					&& StaticDatas.actionData.size() > 0) {
				ad = StaticDatas.actionData.get(update);
			} else {
				update = -1;
			}
		}
		
		setContentView(R.layout.intelligentlimit2view);

		handler = new HandlerUtil.HandlerMessage(this);
		if (StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			mac = StaticDatas.deviceData.getLoginId();
		}

		Intent intent = getIntent();
		alarmTypeNo = intent.getIntExtra("AlarmTypeNo", 0);
		
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		listView = (GridView) findViewById(R.id.add_list);
		tvAction = (TextView) findViewById(R.id.tv_action);
		cbAlarmAlert = (CheckBox) findViewById(R.id.cb_alarm_alert);
		tvAlarmName = (TextView) findViewById(R.id.tvAlarmName);

		if (update > -1) {
			
			String action = ad.getActionType();
			String addr = ad.getAddrs();
			String status = "合闸";
			if (ad == null) {
				
				status = "无动作";
				isAlarm = false;
			} else {
				// A stored value longer than two characters is "action,flag". For example, "2,3"
				// gives types "2", so "合闸", and types1 "3", so the alarm box is checked. A single
				// "3" means no switch action with the alarm on; "0" or any other value gives "无动作"
				// with no alarm.
				if (action.length() > 2) {
					String[] actionTypes = action.split(",");
					String types = actionTypes[0];
					String types1 = actionTypes[1];
					if (types.equals("1")) {
						status = "分闸";
					} else if (types.equals("2")) {
						status = "合闸";
					} else {
						status = "无动作";
					}
					isAlarm = false;
					if (types1.equals("3")) {
						isAlarm = true;
					}
				} else if (action.equals("1")) {
					status = "分闸";
					isAlarm = false;
				} else if (action.equals("2")) {
					status = "合闸";				
					isAlarm = false;
				} else if (action.equals("3")) {
					status = "无动作";				
					isAlarm = true;
				} else {
					status = "无动作";
					isAlarm = false;
				}
			}
			   		
			
			String alarmName = Tooles.getAlarmName(alarmTypeNo);
			tvAlarmName.setText(alarmName);
			
			// For example, "5,7" yields ["5","7"]; empty pieces are skipped below, so trailing
			// commas add no blank terminals.
			String []addrs = addr.split(",");
			if (addr.contains(",")) {
				addrs = addr.split(",");
			}
			
			List<ChannelData> list = new ArrayList<ChannelData>();
			for (int i = 0, size = addrs.length; i < size; i++) {
				String strAddr = addrs[i];
				if (strAddr != null && strAddr.length() > 0) {
					// The display name comes from StaticDatas.nodeDatas by address, or is empty
					// when none is stored.
					String name = StaticDatas.nodeDatas.get(strAddr);
					if (name == null) {
						name = "";
					}
					ChannelData cd = new ChannelData();
					cd.setInfoId(strAddr);
					cd.setName(name);
					list.add(cd);
					curSelectDatas.put(cd.getInfoId(), cd);
				}
			}
			
			datas.put("线路", list);
			cbAlarmAlert.setChecked(isAlarm);
			tvAction.setText(status);
			
		} else {
			getType();
		}
	
		// The adapter is built here only if real-time rows already exist; otherwise the loading
		// view stays until the receiver creates the adapter.
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new IntelligentLimit2Adapter(this);
			listView.setAdapter(adapter);
		}
		
		
		// The addresses of all entries except the one being edited are concatenated, so an edited
		// entry never conflicts with its own terminals. For example, other entries "1,2" and "3"
		// give "1,2,3,", which Tooles.StringReplace1 turns into channelList.
		if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
			for (int i = 0, size = StaticDatas.actionData.size(); i < size; i++) {
				if (update > -1 && update == i) {//编辑修改
					L.i("");
				} else {
					ActionData actionData = StaticDatas.actionData.get(i);
					strChannel += actionData.getAddrs();
					strChannel += ",";
				}
			}
			if (strChannel.length() > 0) {//有数据
				channelList = Tooles.StringReplace1(strChannel);
			}
		}

		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		// 实时数据更新广播
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		datas.clear();
		curSelectDatas.clear();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		if (channelList != null) {
			channelList.clear();
			channelList = null;
		}
		if (channelRepeat != null) {
			channelRepeat.clear();
			channelRepeat = null;
		}
		// This drops pending messages, including a delayed code 3, so no toast or finish runs
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
		
	};

	public void backAction(View view) {
		finish();
	}

	
	/**
	 * The tapped view's tag carries its ChannelData, and the view's selected state decides whether
	 * this click removes or adds it. After any change, the list is rebuilt in string order of
	 * infoId, so "10" sorts before "9".
	 */
	public void itemClickAction(View view) {	
		ChannelData selectedItmeData = (ChannelData) view.getTag();
		if (selectedItmeData != null) {
			if (view.isSelected()) {// 取消选中
				curSelectDatas.remove(selectedItmeData.getInfoId());
			} else {// 选中
				String addr = selectedItmeData.getInfoId();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0, size = channelList.size(); i < size; i++) {
						if (addr.equals(channelList.get(i))) {
							Toast.makeText(IntelligentLimit2Activity.this, "该智能终端已设置过执行动作，请选择其他智能终端！", Toast.LENGTH_SHORT).show();			
							return;
						}
					}
				}
				curSelectDatas.put(selectedItmeData.getInfoId(),
						selectedItmeData);
			}
			List<ChannelData> channelDatas = new ArrayList<ChannelData>();
			Set<String> keys = curSelectDatas.keySet();
			List<String> keyList = new ArrayList<String>(keys);
			Collections.sort(keyList); //排序
			for (String key : keyList) {
				channelDatas.add(curSelectDatas.get(key));
			}
			datas.put("线路", channelDatas);
			adapter.notifyDataSetChanged();
		}
	}
	
	//获得组别类型
	private void getType() {
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			ChannelData gpd = StaticDatas.realTimeData.getDatas().get(0);
			String type = gpd.getType();
			if (type != null && (type.equals("120") || type.equals("180"))) {
				tvAction.setText("无动作");
			} else {
				tvAction.setText("合闸");
			}
		} else {
			tvAction.setText("合闸");
		}
		
		cbAlarmAlert.setChecked(false);
	}

	public void statusSelectAction(View view) {
		
		// For types "120" and "180" the action cannot be changed, which matches the fixed "无动作"
		// default from getType.
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			ChannelData gpd = StaticDatas.realTimeData.getDatas().get(0);
			String type = gpd.getType();
			if (type != null && (type.equals("120") || type.equals("180"))) {
				return;
			}
		}

		status = tvAction.getText().toString();
		// Maps the current text to its position in the choice array below (合闸 0, 分闸 1, 无动作 2), so
		// the dialog opens with it preselected.
		int index = 0;
		if (status != null && status.equals("分闸")) {
			index = 1;
		} else if (status != null && status.equals("合闸")) {
			index = 0;
		} else if (status != null && status.equals("无动作")) {
			index = 2;
		}

		final String[] array = new String[] { "合闸", "分闸", "无动作" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请选择执行动作");
		dialog.setSingleChoiceItems(array, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strSelect = array[which];
						tvAction.setText(strSelect);
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	//报警
	public void alarmAction(View view) {
		Intent intent = new Intent(this, IntelligentAlarmActivity.class);
		intent.putExtra("alarmTypeNo", alarmTypeNo);
		startActivityForResult(intent, 100);
	}

	// 是否报警CheckBox
	public void alarmCkAction(View view) {
		L.i("isChecked==>" + cbAlarmAlert.isChecked());
		if (cbAlarmAlert.isChecked()) {
			Intent intent = new Intent(this, IntelligentAlarmActivity.class);
			intent.putExtra("alarmTypeNo", alarmTypeNo);
			cbAlarmAlert.setChecked(false);
			startActivityForResult(intent, 100);
		} else {
			cbAlarmAlert.setChecked(false);
			tvAlarmName.setText("");
			alarmTypeNo = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and the result code must be 100; "typeNumber" comes back as a
		// string and is parsed to an int.
		if (requestCode == 100 && resultCode == 100) {
			cbAlarmAlert.setChecked(true);
			String alarmName = data.getStringExtra("alarmName");
			alarmTypeNo = Integer.parseInt(data.getStringExtra("typeNumber"));
			tvAlarmName.setText(alarmName);
		}
	}

	public void saveAction(View view) {//保存
		// Builds a comma-joined address string, skipping empty and "null" ids, and collects the
		// names of any terminals found in channelList. If any repeat, their names are joined with
		// "、" in a toast and nothing is saved. With no selection at all, the prompt at the end is
		// shown instead.
		List<ChannelData> list = (List<ChannelData>) datas.get("线路");
		if (channelRepeat != null) {
			channelRepeat.clear();
		}
		strChannelRepeat = "";
		String addrString = "";
		if (list != null && list.size() > 0) {
			String nodeName = "";
			for (ChannelData data : list) {
				String addrs = data.getInfoId();
				String name = data.getName();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						if (addrs.equals(channelList.get(i))) {
							channelRepeat.add(name);
						}
					}
				}
				if (addrs != null && addrs.length() > 0 && !addrs.equals("null")) {
					if (addrString.length() == 0) {
						addrString = addrs;
						nodeName = name;
					} else {
						addrString += ("," + addrs);
						nodeName += ("," + name);
					}
				}
			}
			
			if (channelRepeat != null && channelRepeat.size() > 0) {
				for (int i = 0; i < channelRepeat.size(); i++) {
					if (i == channelRepeat.size() -1){
						strChannelRepeat += channelRepeat.get(i);
					} else {
						strChannelRepeat += channelRepeat.get(i) + "、";
					}
				}
				Toast.makeText(IntelligentLimit2Activity.this, strChannelRepeat + ",线路重复，请重新选择！",
						Toast.LENGTH_SHORT).show();
				
			} else {
		
				// Action encoding: "合闸" is "2", "分闸" is "1", anything else is "0", and a checked
				// alarm appends ",3". For example, "分闸" with the alarm on saves "1,3". An
				// unchecked alarm stores alarmTypeNo 0.
				String action;
				if (tvAction.getText().toString().equals("合闸")) {
					action = "2";
				} else if (tvAction.getText().toString().equals("分闸")) {
					action = "1";
				} else {
					action = "0";
				}				
											
				if (cbAlarmAlert.isChecked()) {
					action += ",3";
				} else {
					alarmTypeNo = 0;
				}
				
				ActionData ad;
				// Edit mode changes the existing object at its index in place; create mode appends
				// a new entry to the shared list.
				if (update > -1) {
					ad = StaticDatas.actionData.get(update);			
					ad.setActionType(action);
					ad.setAddrs(addrString);
					ad.setMac(mac);
					ad.setAlarmTypeNo(alarmTypeNo);
					StaticDatas.actionData.set(update, ad);
				} else {
					ad = new ActionData();
					ad.setActionType(action);
					ad.setAddrs(addrString);
					ad.setMac(mac);
					ad.setAlarmTypeNo(alarmTypeNo);
					StaticDatas.actionData.add(ad);
				}
				
				finish();
			}
		} else {
			Toast.makeText(IntelligentLimit2Activity.this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
		}
	}

	//接收更新广播
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 实时数据更新广播
			String action = intent.getAction();
			// Each real-time update hides the loading view and creates the adapter on the first
			// update with data, or refreshes it on later ones.
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null
						&& StaticDatas.realTimeData.getDatas().size() > 0) {
					if (loadingBgView.getVisibility() == View.VISIBLE) {
						loadingBgView.setVisibility(View.GONE);
					}
					if (adapter == null) {
						adapter = new IntelligentLimit2Adapter(IntelligentLimit2Activity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

		}
	}
}
