/*
 * Shows the limit and option settings of the channels in the current device's live data as two
 * lists. Picking a channel on the left rebuilds the right list of setting rows for it. Picking a
 * row either opens SwitchLimitEditActivity with the channel's values, or walks through a choice
 * dialog and a confirm dialog that send the change. Live data and device state are read from
 * StaticDatas, and broadcasts for a data refresh or a device switch become handler messages 22 and
 * 33. Each send goes through IntefaceManager when the device is online, or through UDPManager when
 * it is reachable by UDP with a non-empty IP. Results come back to handlerMessage, which closes
 * the loading dialog and shows a toast.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.adapter.LimitLeftAdapter;
import com.brararen.adapter.LimitRightAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.RealTimeUDP;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.db.WiringDB;
import com.brararen.model.ChannelData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HandlerUtil.OnReceiveMessage, so messages posted to the handler created in onCreate,
 * by the broadcast receiver and by the send calls, arrive in handlerMessage.
 */
public class SwitchLimitActivity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {
	/**
	 * Overlay shown while there is no live data; it is hidden once channels are available and
	 * shown again on a device switch.
	 */
	private RelativeLayout loadingbg;
	private ListView lvLeft, lvRight;
	private LimitLeftAdapter lAdapter;
	private LimitRightAdapter rAdapter;
	/**
	 * Index into datas of the channel picked in the left list. It is reset to 0 on a device switch
	 * or when no channel is set, and updateRightData only uses it while it is below datas.size().
	 */
	public int limitPosition = 0;
	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	private Dialog loadingDialog;
	/**
	 * Channels offered in the wiring dialog, in the same order as its items, so a picked item
	 * index maps back to its channel; the extra last item has no entry here.
	 */
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	/**
	 * Assigned the list returned by StaticDatas.realTimeData.getDatas(); set to null when live
	 * data goes away. Both adapters are given this activity, and this field is public.
	 */
	public List<ChannelData> datas = new ArrayList<ChannelData>();
	/**
	 * Chooses the failure text for message 2: true shows 保存失败 (save failed), false shows 修改失败
	 * (modify failed). Only gateProtectionAction changes it.
	 */
	private boolean isHttps = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchlimit);
		// Created before the receiver is registered, because the receiver posts to it as soon as a
		// broadcast arrives.
		handler = new HandlerUtil.HandlerMessage(this);
		initview();
		initdata();
		// 注册广播
		IntentFilter localIntentFilter0 = new IntentFilter();
		localIntentFilter0.addAction("cn.update.realtime");
		localIntentFilter0.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		// Unregistered in onDestroy; both actions are turned into handler messages rather than
		// touching views directly.
		registerReceiver(myBroadcastRecive, localIntentFilter0);
		SysApplication.getInstance().addActivity(this);// 所有Activity放入集合
	}

	protected void initview() {
		lvLeft = (ListView) findViewById(R.id.lvLeft);
		lvLeft.setOnItemClickListener(leftItemClick);
		lvRight = (ListView) findViewById(R.id.lvRight);
		lvRight.setOnItemClickListener(rightItemClick);
		loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
	}

	protected void initdata() {
		// Only builds the lists when live data already has channels; otherwise they stay empty
		// until a cn.update.realtime broadcast leads to updateView.
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingbg.setVisibility(View.GONE);
			// Starts on the first channel, matching the initial limitPosition of 0.
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			datas = StaticDatas.realTimeData.getDatas();
			lAdapter = new LimitLeftAdapter(this);
			lvLeft.setAdapter(lAdapter);// 左边listview加载适配器
			updateRightData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the shared flag is set, the right list is redrawn and the flag cleared; if rAdapter
		// does not exist yet, the flag stays set for a later resume.
		if (StaticDatas.isRef) {
			if (rAdapter != null) {
				rAdapter.notifyDataSetChanged();
				StaticDatas.isRef = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		// Drops pending messages, such as the delayed message 3, so none are handled after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * Setting rows shown on the right for the selected channel, as string resource ids; the right
	 * list's click position indexes into it. updateRightData replaces it, and it is set to null
	 * when there is no data.
	 */
	public int[] parames = new int[] {};

	AdapterView.OnItemClickListener leftItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The selected index changes here, the left list redraws and the right rows are rebuilt
			// for the new channel.
			limitPosition = position;
			if (lAdapter != null)
				lAdapter.notifyDataSetChanged();
			updateRightData();
		}
	};

	AdapterView.OnItemClickListener rightItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// The channel is read again from live data at limitPosition, so the row acts on the
			// channel currently shown in the left list.
			if (StaticDatas.realTimeData != null
					&& StaticDatas.realTimeData.getDatas().size() > 0) {
				channelData = StaticDatas.realTimeData.getDatas().get(
						limitPosition);
				if (channelData == null)
					return;
				channelData.getType();
				// mac keeps its previous value when the device has no login id; it is passed to
				// the edit screen and to the lock request.
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getLoginId() != null) {
					mac = StaticDatas.deviceData.getLoginId();
				}
				// Dispatch is by the resource id stored at this row, not by row number, because
				// the row set differs between channel kinds. Rows 1 to 6 open the edit screen with
				// a title, and rows 2, 3, 5 and 6 also pass the current limit and its unit. Rows 7
				// to 11 open dialogs in this activity.
				switch (parames[position]) {
				case R.string.limit_parame1:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "线路名称");
					startActivity(intent);
					break;
				case R.string.limit_parame2:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "功率限额");
					intent.putExtra("value", channelData.getMxgg());
					intent.putExtra("unit", "W");
					startActivity(intent);
					break;
				case R.string.limit_parame3:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "电流限额");
					intent.putExtra("value", channelData.getMxgl());
					intent.putExtra("unit", "A");
					startActivity(intent);
					break;
				case R.string.limit_parame4:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "电压限额");
					startActivity(intent);
					break;
				case R.string.limit_parame5:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "漏电流限额");
					intent.putExtra("value", channelData.getMxld());
					intent.putExtra("unit", "mA");
					startActivity(intent);
					break;
				case R.string.limit_parame6:
					intent = new Intent(SwitchLimitActivity.this,
							SwitchLimitEditActivity.class);
					intent.putExtra("ChannelData", channelData);
					intent.putExtra("mac", mac);
					intent.putExtra("name", "温度限额");
					intent.putExtra("value", channelData.getMxgw());
					intent.putExtra("unit", "℃");
					startActivity(intent);
					break;
				case R.string.limit_parame7:
					channelSettingAction();
					break;
				case R.string.limit_parame8:
					showControlChannel("显示", channelData.getVisibility());
					break;
				case R.string.limit_parame9:
					showControlChannel("遥控", channelData.getControl());
					break;
				case R.string.limit_parame10:
					showGateProtection(channelData.getAutoClose());
					break;
				case R.string.limit_parame11:
					showRemoteSwitchLock(channelData.isRemoteLock());
					break;
				}
			}
		}
	};

	/**
	 * Outside LAN mode, the auto-address screen opens only if the device is reachable by UDP;
	 * otherwise a toast asks the user to work on the local network.
	 */
	public void autoAddressAction(View paramView) {
		if (!StaticDatas.WanORLan.equals("LAN")) {
			if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isUDP()) {
				Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		startActivity(new Intent(this, AutoAddress1Activity.class));
	}

	/**
	 * Applies the same gates as check() (network present, device online or on UDP), plus a
	 * selected channel, before opening the wiring dialog.
	 */
	private void channelSettingAction() {
		if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StaticDatas.deviceData == null
				|| (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData
						.isUDP())) {
			String failmsg = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0)
				failmsg = StaticDatas.deviceData.getFailMessage();
			Toast.makeText(this, failmsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (channelData == null) {
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return;
		}
		showSelectTotalChannel();
	}

	/**
	 * Runs on message 9: closes the loading dialog, points RealTimeUDP at this activity, then has
	 * it send the switch config.
	 */
	private void updateUdpTag() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		RealTimeUDP.getInstance().context = this;
		RealTimeUDP.getInstance().sendSwitchConfig();
	}

	@Override
	public void handlerMessage(Message msg) {
		// Messages 22 and 33 come from the broadcast receiver; the rest are result codes posted by
		// the send calls. Message 11 carries its toast text under the key Message.
		switch (msg.what) {
		case 11:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			String result = msg.getData().getString("Message");
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// Defers the success toast by 3 seconds through message 3, which also closes the
			// loading dialog at that point.
			handler.sendEmptyMessageDelayed(3, 3000);
			break;
		case 2:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// isHttps reflects the route chosen by the last gateProtectionAction; other senders
			// leave it unchanged.
			if (isHttps) {
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			break;

		case 9:
			// Closes the loading dialog and sends the switch config over RealTimeUDP before
			// telling the user the command was submitted.
			updateUdpTag();
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			break;

		case 22:
			updateView();
			break;
		case 33:
			// 切换设备
			L.i("------------切换设备--------------------");
			// On a device switch, the overlay is shown, the selection reset and channelData
			// cleared, so updateView picks the new device's first channel if its data is already
			// there.
			loadingbg.setVisibility(View.VISIBLE);
			limitPosition = 0;
			channelData = null;
			updateView();
			break;
		}
	}

	// 手动实时通知更新views
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				// 调起handler
				handler.sendEmptyMessage(22);
			} else if (action.equals("cn.update.selectDevice")) {
				// 调起handler 切换设置刷新UI
				handler.sendEmptyMessage(33);
			}
		}
	}

	public void backAction(View paramView) {
		finish();
	}

	public void selectDeviceAction(View paramView) {
		// Opens DevicesView for the clicked view, handing it the selection icon.
		ImageView view = (ImageView) findViewById(R.id.selecticon);
		DevicesView dv = new DevicesView(this, paramView, view);
		dv.show();
	}

	/**
	 * Rebuilds both lists from live data while keeping a set channelData and limitPosition. If the
	 * kept limitPosition is past the end of the new list, updateRightData leaves parames null.
	 * With no data, datas and parames are nulled so both adapters show nothing.
	 */
	private void updateView() {
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingbg.setVisibility(View.GONE);
			datas = StaticDatas.realTimeData.getDatas();
			// Only an unset channel is reset to the first, so an existing selection survives a
			// live refresh.
			if (channelData == null) {
				channelData = StaticDatas.realTimeData.getDatas().get(0);
				limitPosition = 0;
			}
			if (lAdapter == null) {
				lAdapter = new LimitLeftAdapter(this);
				lvLeft.setAdapter(lAdapter);// 左边listview加载适配器
			} else {
				lAdapter.notifyDataSetChanged();
			}
			updateRightData();

		} else {
			L.i("----------------updateView-无实时数据-----------------");
			loadingbg.setVisibility(View.VISIBLE);
			if (datas != null && datas.size() > 0)
				datas.clear();
			datas = null;
			parames = null;
			if (lAdapter != null) {
				lAdapter.notifyDataSetChanged();
			}
			if (rAdapter != null)
				rAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Picks the row set from the selected channel. Types 120 and 180 get rows 1 to 7. A
	 * lock-flagged channel on an online, non-UDP device gets rows 1 to 3 and 7 to 11; any other
	 * channel gets rows 1 to 3 and 7 to 10. Example: 4 channels with limitPosition 2 and type 180
	 * give 7 rows, the last opening the wiring dialog.
	 */
	private void updateRightData() {
		if (datas != null && datas.size() > 0 && datas.size() > limitPosition) {
			ChannelData cData = datas.get(limitPosition);
			String type = cData.getType();
			if (type != null && (type.equals("120") || type.equals("180"))) {
				parames = new int[] { R.string.limit_parame1,
						R.string.limit_parame2, R.string.limit_parame3,
						R.string.limit_parame4, R.string.limit_parame5,
						R.string.limit_parame6, R.string.limit_parame7 };
			} else if (cData.isLockFlag()
					&& StaticDatas.deviceData != null
					&& StaticDatas.deviceData.isOnline()
					&& !StaticDatas.deviceData.isUDP()) {
				// 锁定状态，且连接非局域网状态
				parames = new int[] { R.string.limit_parame1,
						R.string.limit_parame2, R.string.limit_parame3,
						R.string.limit_parame7, R.string.limit_parame8,
						R.string.limit_parame9, R.string.limit_parame10,
						R.string.limit_parame11 };
			} else {
				parames = new int[] { R.string.limit_parame1,
						R.string.limit_parame2, R.string.limit_parame3,
						R.string.limit_parame7, R.string.limit_parame8,
						R.string.limit_parame9, R.string.limit_parame10 };
			}
		} else {
			parames = null;
		}

		// A new adapter is set on every call, even when parames is null, so the right list always
		// reflects the latest parames.
		rAdapter = new LimitRightAdapter(this);
		lvRight.setAdapter(rAdapter);// 右边listview加载适配器
	}

	/**
	 * Lists every other line channel with a non-null id as a wiring target, then a final 进线直连
	 * (direct incoming) item. The current target comes from WiringDB: a matching channel id
	 * preselects its item, and -1 preselects the last item. Example: line channels A, B (this one)
	 * and C, with tid equal to C's id, give items [A, C, 进线直连] and selectId 1.
	 */
	private void showSelectTotalChannel() {
		WiringDB wiringDB = new WiringDB(this);
		wiringDB.open();
		// The database is opened only for this lookup and closed before the dialog is built.
		String tid = wiringDB.getTotalChannelId(channelData.getInfoId());
		wiringDB.close();

		// This local list holds display names only and hides the datas field inside this method.
		List<String> datas = new ArrayList<String>();
		lineDatas.clear();
		int selectId = -1;
		int index = 0;
		if (StaticDatas.realTimeData != null) {
			List<ChannelData> list = StaticDatas.realTimeData.getLineDatas();
			for (ChannelData data : list) {
				String channelId = data.getInfoId();
				if (channelId == null
						|| channelId.equals(channelData.getInfoId())) {
					continue;
				}
				String name = data.getName();
				// A null name becomes an empty item, so item indexes and lineDatas stay aligned.
				if (name == null)
					name = "";
				datas.add(name);
				lineDatas.add(data);
				if (tid != null && tid.length() > 0 && channelId != null
						&& channelId.equals(tid)) {
					selectId = index;
				}
				index += 1;
			}
		}
		datas.add("进线直连");
		if (tid != null && tid.length() > 0 && tid.equals("-1"))
			selectId = index;

		final String[] items = datas.toArray(new String[datas.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择它要接入的线路？");
		builder.setSingleChoiceItems(items, selectId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						showtotalChannelDialog(item);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A position below lineDatas.size() means a channel target; the last item (position equal to
	 * the size) means direct incoming and is sent as belongId -1.
	 */
	private void showtotalChannelDialog(final int position) {
		String name = channelData.getName();
		String message = "您是否确定" + name + "是进线直连？";
		if (lineDatas != null && position < lineDatas.size()) {
			String tname = lineDatas.get(position).getName();
			message = "您是否确定" + name + "接入" + tname + "？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String channelId = channelData.getInfoId();
				String belongId = "-1";
				if (lineDatas != null && position < lineDatas.size()) {
					belongId = lineDatas.get(position).getInfoId();
				}
				if (channelId == null || belongId == null)
					return;
				// Online devices go through IntefaceManager, and UDP devices with a non-empty IP
				// go through UDPManager; in any other case nothing is sent and no loading dialog
				// shows.
				if (StaticDatas.deviceData.isOnline()) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "保存中，请稍等...");
					loadingDialog.show();
					IntefaceManager.sendWiring(channelId, belongId, handler);
				} else if (StaticDatas.deviceData.isUDP()
						&& StaticDatas.deviceData.getIp().length() > 0) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "保存中，请稍等...");
					loadingDialog.show();
					UDPManager.getInstance().sendModifyZNO(channelId, belongId,
							handler);
				}

			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Item 0 (是, yes) maps to autoClose 1 and item 1 (否, no) to 0. The current value is
	 * preselected, with any non-zero value shown as yes.
	 */
	private void showGateProtection(int autoClose) {
		final List<String> datas = new ArrayList<String>();
		datas.add("是");
		datas.add("否");

		String[] items = datas.toArray(new String[datas.size()]);
		int select = 0;
		if (autoClose == 0)
			select = 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("断电恢复是否自动分闸保护？");
		builder.setSingleChoiceItems(items, select,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						int close = 1;
						if (item == 1)
							close = 0;
						gateProtectionAction(close);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A request is sent only when the picked item differs from the current state: locked
	 * preselects item 0, unlocked item 1. The item index itself goes to sendRemoteSwitchLock.
	 * Example: locked is true and item 1 is picked, so it is sent with 1.
	 */
	private void showRemoteSwitchLock(final boolean locked) {

		final List<String> datas = new ArrayList<String>();
		datas.add("是");
		datas.add("否");

		String[] items = datas.toArray(new String[datas.size()]);
		int select = 0;
		if (!locked)
			select = 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择该线路是否分闸锁定？");
		builder.setSingleChoiceItems(items, select,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (!(locked && item == 0) && !(!locked && item == 1)){
								loadingDialog = Tooles.createLoadingDialog(
										SwitchLimitActivity.this,
										"请稍等...");
								loadingDialog.show();
								IntefaceManager.sendRemoteSwitchLock(item, mac,
										channelData, handler);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Shared yes/no dialog for the 显示 (display) and 遥控 (remote control) rows; the type string both
	 * fills the title and chooses the follow-up action. Yes maps to 1 and no to 0.
	 */
	private void showControlChannel(final String type, int value) {
		final List<String> datas = new ArrayList<String>();
		datas.add("是");
		datas.add("否");

		String[] items = datas.toArray(new String[datas.size()]);
		int select = 0;
		if (value == 0)
			select = 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择该线路是否" + type + "？");
		builder.setSingleChoiceItems(items, select,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						int value = 1;
						if (item == 1)
							value = 0;
						switch (type) {
						case "显示":
							displayAction(value);
							break;
						case "遥控":
							remoteAction(value);
							break;
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * After check() passes, asks for confirmation and sends a ChannelData holding the id,
	 * position, current visibility and new control value, so visibility is resent unchanged.
	 */
	private void remoteAction(final int control) {
		if (channelData == null || !check()) {
			return;
		}
		String message = "是否设置此开关能遥控？";
		if (control != 1) {
			message = "是否设置此开关不能遥控？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String channelId = channelData.getInfoId();
				int visiblity = channelData.getVisibility();
				int position = channelData.getPosition();
				ChannelData data = new ChannelData();
				data.setInfoId(channelId);
				data.setPosition(position);
				data.setControl(control);
				data.setVisibility(visiblity);

				if (StaticDatas.deviceData.isOnline()) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					IntefaceManager.sendControl(data, handler);
				} else if (StaticDatas.deviceData.isUDP()
						&& StaticDatas.deviceData.getIp().length() > 0) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					UDPManager.getInstance().sendModifyControl(channelId,
							control, handler);
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Mirrors remoteAction: the current control value is resent unchanged alongside the new
	 * visibility.
	 */
	private void displayAction(final int visibility) {
		if (channelData == null || !check()) {
			return;
		}
		String message = "是否设置此开关显示？";
		if (visibility != 1) {
			message = "是否设置此开关不显示？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String channelId = channelData.getInfoId();
				int control = channelData.getControl();
				int position = channelData.getPosition();
				ChannelData data = new ChannelData();
				data.setInfoId(channelId);
				data.setPosition(position);
				data.setControl(control);
				data.setVisibility(visibility);

				if (StaticDatas.deviceData.isOnline()) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					IntefaceManager.sendVisibility(data, handler);
				} else if (StaticDatas.deviceData.isUDP()
						&& StaticDatas.deviceData.getIp().length() > 0) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					UDPManager.getInstance().sendModifyVisibility(channelId,
							visibility, handler);
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Like the other two confirm flows, but it also carries the current control and visibility,
	 * and it sets isHttps before sending. Online in LAN mode, or over UDP, sets it to false, so a
	 * message-2 failure reads 修改失败; online outside LAN sets it to true, giving 保存失败.
	 */
	private void gateProtectionAction(final int autoClose) {
		if (channelData == null || !check()) {
			return;
		}
		String message = "是否设置此开关断电恢复自动分闸保护？";
		if (autoClose != 1) {
			message = "是否设置此开关断电恢复不自动分闸保护？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String channelId = channelData.getInfoId();
				int control = channelData.getControl();
				int position = channelData.getPosition();
				int visibility = channelData.getVisibility();
				ChannelData data = new ChannelData();
				data.setInfoId(channelId);
				data.setPosition(position);
				data.setControl(control);
				data.setVisibility(visibility);
				data.setAutoClose(autoClose);

				if (StaticDatas.deviceData.isOnline()) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					if (StaticDatas.WanORLan.equals("LAN")
							&& StaticDatas.deviceData != null) {
						isHttps = false;
					} else {
						isHttps = true;
					}
					IntefaceManager.sendAutoClose(data, handler);
				} else if (StaticDatas.deviceData.isUDP()
						&& StaticDatas.deviceData.getIp().length() > 0) {
					loadingDialog = Tooles.createLoadingDialog(
							SwitchLimitActivity.this, "请稍等...");
					loadingDialog.show();
					isHttps = false;
					UDPManager.getInstance().sendModifyAutoClose(channelId,
							autoClose, handler);
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns false with a toast when there is no network, or when the device is missing or
	 * neither online nor on UDP. The device's own fail message is preferred when it is non-empty.
	 */
	private boolean check() {
		if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData == null
				|| (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData
						.isUDP())) {
			String failmsg = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0)
				failmsg = StaticDatas.deviceData.getFailMessage();
			Toast.makeText(this, failmsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
