/*
 * Shows live readings for one switch channel of the selected device and lets the user switch it,
 * unlock it, or silence and reset it. onCreate draws from StaticDatas.realTimeData if it is
 * already loaded. A broadcast receiver then calls updateView on each realtime or device-change
 * broadcast, which rebuilds the visible list, finds the selected channel again by infoId, redraws
 * it with showChannelData and rebroadcasts it to the detail screen. Each control action passes
 * check() and a confirm dialog, then sends through UDPManager or IntefaceManager, whose replies
 * reach handlerMessage through the handler. updatePower rescales child channel power against the
 * topmost parent found in WiringDB.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.R;
import com.brararen.adapter.SwitchAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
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
import java.util.HashMap;
import java.util.List;

/**
 * Implements HandlerUtil.OnReceiveMessage so that network replies posted to handler are delivered
 * to handlerMessage on this activity.
 */
public class SwitchActivity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {

	private LinearLayout aldLayout;
	private TextView nameView;
	private TextView aldView;
	private TextView apView, apInit;
	private TextView atView, atUnit;
	private TextView aaView;
	private TextView avView;
	private GridView listView;
	private LinearLayout bottomView;
	private View lineView;
	private Button switchButton;
	private Button switchLockButton;
	private TextView tvSwitch;
	private LinearLayout llSilencingRest;

	/**
	 * Passed to IntefaceManager calls so their results come back as messages; its queue is emptied
	 * in onDestroy.
	 */
	private HandlerUtil.HandlerMessage handler;

	private MyBroadcastReciver myBroadcastRecive;
	private RelativeLayout loadingBgView;
	/**
	 * Created only when a request is sent; each handler case dismisses it if it is set, because
	 * some paths never create it.
	 */
	private Dialog loadingDialog = null;
	/**
	 * Holds only the channels whose visibility is 1, rebuilt in place by getVisibilityDatas so the
	 * same list object stays in use.
	 */
	public List<ChannelData> datas;
	private SwitchAdapter adapter;
	/**
	 * Set by switchAction before its dialog opens, so that message case 2 can toast the right open
	 * or close failure text.
	 */
	private String failedMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchview);

		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.switchview_loadingbg);
		listView = (GridView) findViewById(R.id.switchview_list);

		bottomView = (LinearLayout) findViewById(R.id.switchview_bottom);
		aldLayout = (LinearLayout) findViewById(R.id.realtime_ald_layout);
		nameView = (TextView) findViewById(R.id.realtime_name);
		lineView = findViewById(R.id.line);
		aldView = (TextView) findViewById(R.id.realtime_ald);
		apView = (TextView) findViewById(R.id.realtime_ap);
		apInit = (TextView) findViewById(R.id.realtime_ap_unit);
		atView = (TextView) findViewById(R.id.realtime_at);
		atUnit = (TextView) findViewById(R.id.realtime_at_unit);
		aaView = (TextView) findViewById(R.id.realtime_aa);
		avView = (TextView) findViewById(R.id.realtime_av);
		switchButton = (Button) findViewById(R.id.switch_button);
		switchLockButton = (Button) findViewById(R.id.switch_lock_button);
		tvSwitch = (TextView) findViewById(R.id.tv_switch);
		llSilencingRest = (LinearLayout) findViewById(R.id.ll_SilencingRest);

		// Draws at once only when realtime data already exists; otherwise the loading background
		// stays visible until the first realtime broadcast reaches updateView.
		try {
			if (StaticDatas.realTimeData != null) {
				getVisibilityDatas();
				// Picks the first visible channel as the starting selection; with an empty list
				// nothing is selected and the buttons stay in their layout state.
				if (datas.size() > 0) {
					channelData = datas.get(0);
					showChannelData();
				}
				loadingBgView.setVisibility(View.GONE);
				adapter = new SwitchAdapter(this);
				listView.setAdapter(adapter);
			}
		} catch (NullPointerException e) {
		}

		// Both actions go to MyBroadcastReciver: one refreshes the data, the other resets the
		// selection after the device changes.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cn.update.realtime");
		myIntentFilter.addAction("cn.update.selectDevice");

		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, myIntentFilter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here to match the registration in onCreate, so broadcasts
		// stop reaching views of a destroyed activity.
		if (myBroadcastRecive != null) {
			this.unregisterReceiver(myBroadcastRecive);
		}
		if (datas != null) {
			datas.clear();
		}
		// Drops pending replies so that late results cannot dismiss dialogs or show toasts after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void handlerMessage(Message msg) {
		// Cases 2 and 6 report failure, 3 and 5 report success; any other value is ignored, so a
		// loading dialog shown for it stays open.
		switch (msg.what) {
		case 2:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(SwitchActivity.this, failedMessage,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT)
					.show();
			break;
		case 5:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			String message = msg.getData().getString("Message");
			// An empty or missing Message extra gives the stock unlock toast; any text from the
			// reply is shown in a tip dialog instead.
			if (message == null || message.length() < 1) {
				Toast.makeText(this, "开关已解除锁定，生效中. . .",
						Toast.LENGTH_SHORT).show();
			} else {
				Tooles.createTipDialog(this, message, false);
			}
			break;
		case 6:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			Toast.makeText(this, "开关解除锁定不成功，请确认网络是否通畅",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void showChannelData() {
		if (channelData == null)
			return;
		channelData.isAbnormalUnlockEnable();
		boolean enableControl = channelData.isEnablectrl();
		boolean lockFlag = channelData.isLockFlag();
		boolean isOc = channelData.isOc();
		String blockCode = channelData.getType();
		// An invalid channel counts as offline only when the device is not UDP; for a UDP device
		// an invalid channel still draws the normal online controls.
		if (!channelData.isValidity()
				&& (StaticDatas.deviceData == null || !StaticDatas.deviceData
						.isUDP())) {
			bottomView.setBackgroundColor(0xffdddddd);
			lineView.setBackgroundColor(0xffffffff);
			switchButton.setBackgroundResource(R.drawable.switch_but_offline);
			switchButton.setVisibility(View.VISIBLE);
			switchLockButton.setVisibility(View.GONE);
			tvSwitch.setVisibility(View.GONE);
			llSilencingRest.setVisibility(View.GONE);
			String name = channelData.getName();
			if (name != null && name.length() > 0) {
				nameView.setText(name + " · 离线");
			}
		} else {
			// Block types "120" and "180" hide both switch buttons and show the alarm status text
			// and the silence/reset row; switchEAction accepts only these two types.
			if (blockCode != null
					&& (blockCode.equals("120") || (blockCode.equals("180")))) {
				switchButton.setVisibility(View.GONE);
				switchLockButton.setVisibility(View.GONE);
				tvSwitch.setVisibility(View.VISIBLE);
				llSilencingRest.setVisibility(View.VISIBLE);
			} else {
				// The unlock button replaces the switch button only when remote control is
				// disabled and the lock flag is set; every other combination shows the plain
				// switch button.
				if (!enableControl && lockFlag) {
					switchButton.setVisibility(View.GONE);
					switchLockButton.setVisibility(View.VISIBLE);
				} else {
					switchButton.setVisibility(View.VISIBLE);
					switchLockButton.setVisibility(View.GONE);
				}
				tvSwitch.setVisibility(View.GONE);
				llSilencingRest.setVisibility(View.GONE);
			}
			// State 1 and 2 pick the two alarm styles; any other value from Tooles.getAlarmState
			// is drawn as normal.
			int alarmState = Tooles.getAlarmState(channelData.getAlarm());
			if (alarmState == 1) {
				tvSwitch.setText("报警");
				tvSwitch.setTextColor(getResources().getColor(
						R.color.switch_alarm));
				tvSwitch.setBackgroundResource(R.drawable.switch_circular1);
			} else if (alarmState == 2) {
				tvSwitch.setText("预警");
				tvSwitch.setTextColor(getResources().getColor(
						R.color.switch_pre_alarm));
				tvSwitch.setBackgroundResource(R.drawable.switch_circular2);
			} else {
				tvSwitch.setText("正常");
				tvSwitch.setTextColor(getResources().getColor(
						R.color.switch_normal));
				tvSwitch.setBackgroundResource(R.drawable.switch_circular0);
			}
			// isOc picks the bottom colours, the button drawable and the name suffix; switchAction
			// uses the same flag to decide whether to close or open.
			if (isOc) {
				bottomView.setBackgroundColor(0xfff77c55);
				lineView.setBackgroundColor(0xfffbbda9);
				switchButton.setBackgroundResource(R.drawable.switch_but_off);
				String name = channelData.getName();
				if (name != null && name.length() > 0) {
					nameView.setText(name + " · 已通");
				}
			} else {
				bottomView.setBackgroundColor(0xff7ac058);
				lineView.setBackgroundColor(0xffbce0ab);
				switchButton.setBackgroundResource(R.drawable.switch_but_on);
				String name = channelData.getName();
				if (name != null && name.length() > 0) {
					nameView.setText(name + " · 已断");
				}
			}
		}
		if (channelData.getLeakageFlag() == 0) {
			aldLayout.setVisibility(View.GONE);
		} else {
			aldLayout.setVisibility(View.VISIBLE);
		}
		// Leakage is shown as a whole number by cast, so "12.7" displays as 12, and an empty
		// reading stays 0.
		int ald = 0;
		String ald_str = channelData.getA_ld();
		if (ald_str != null && ald_str.length() > 0) {
			ald = (int) Float.parseFloat(ald_str);
		}
		String ap = channelData.getA_p();
		if (ap != null && ap.length() > 0) {
			float fap = Float.parseFloat(ap);
			// Power of 10000 or more is formatted by Tooles.mathDouble with the kilowatt unit;
			// below that it is cut to whole watts, so "850.6" shows as "850".
			if (fap >= 10000) {
				ap = Tooles.mathDouble(ap);
				apInit.setText("千瓦");
			} else {
				ap = "" + (int) fap;
				apInit.setText("瓦");
			}
		} else {
			ap = "0";
		}
		int at = 0;
		String at_str = channelData.getA_t();
		if (at_str != null && at_str.length() > 0) {
			at = (int) Float.parseFloat(at_str);
		}
		String aa = channelData.getA_a();
		if (aa != null && aa.length() > 0) {
			Float.parseFloat(aa);
		}
		String v = channelData.getA_v();
		if (v != null && v.length() > 0) {
			Float.parseFloat(v);
		}
		// A temperature below -60 is taken as no probe attached, for example "-70" gives -70 and
		// shows the no-probe text with the unit hidden.
		if (at < -60) {
			atView.setText("未接探头");
			atUnit.setVisibility(View.GONE);
		} else {
			atView.setText("" + at);
			atUnit.setVisibility(View.VISIBLE);
		}
		aldView.setText("" + ald);
		apView.setText("" + ap);
		aaView.setText(aa);
		// Voltage is formatted with pattern "0.#", keeping at most one decimal place.
		avView.setText(Tooles.floatDot(v, "0.#"));
	}

	/**
	 * 返回
	 */
	public void backAction(View view) {
		finish();
	}

	/**
	 * 选择电箱
	 */
	public void selectDeviceAction(View view) {
		// DevicesView opens anchored to the tapped view with the arrow icon; choosing a device
		// there is expected to lead to the "cn.update.selectDevice" broadcast handled below.
		ImageView iconView = (ImageView) findViewById(R.id.selecticon);
		DevicesView dv = new DevicesView(this, view, iconView);
		dv.show();
	}

	/**
	 * 打开开关限值页面
	 */
	public void limitAction(View view) {
		startActivity(new Intent(this, SwitchLimitActivity.class));
	}

	/**
	 * 开关列表点击
	 */
	public void itemClickAction(View view) {
		// Each grid item carries its ChannelData as its view tag; the adapter is refreshed so that
		// it can redraw which item is selected.
		Object obj = view.getTag();
		channelData = (ChannelData) obj;
		if (channelData != null) {
			showChannelData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解锁
	 */
	public void switchLockAction(View view) {
		// The dialog captures data as final, so a later change of selection does not change which
		// channel the confirmed unlock targets.
		if (!check(channelData))
			return;
		final ChannelData data = channelData;
		String content = data.getName()
				+ "可能由于现场人为手动分闸或短路、漏电保护等故障锁定，需要确认现场可以安全合闸后才能解锁。"
				+ "此解锁操作后远程合闸不受限制，解锁、合闸造成的风险自行承担。";
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("提示");
		customBuilder.setMessage(content);
		customBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// devId stays empty unless realtime data has channels and a device is
						// selected.
						String devId = "";
						if (StaticDatas.realTimeData != null) {
							if (StaticDatas.realTimeData.getDatas().size() > 0) {
								if (StaticDatas.deviceData != null)
									devId = StaticDatas.deviceData.getLoginId();
							}
						}
						loadingDialog = Tooles.createLoadingDialog(
								SwitchActivity.this, "请稍等...");
						loadingDialog.show();
						// A UDP device with an IP is sent the unlock directly with no callback, so
						// the loading dialog is dismissed at once; otherwise the HTTP reply
						// dismisses it through handlerMessage.
						if (StaticDatas.deviceData.isUDP()
								&& StaticDatas.deviceData.getIp().length() > 0) {
							UDPManager.getInstance().sendLock(
									data.getInfoId(), null);
							loadingDialog.dismiss();
						} else {
							IntefaceManager.sendSwitchUnlock(devId,
									data.getInfoId(), handler);
						}
					}
				});
		customBuilder.create().show();
	}

	/**
	 * 开关操作
	 */
	public void switchAction(View view) {
		if (!check(channelData))
			return;
		final ChannelData data = channelData;
		final String name = data.getName();
		String title = "您确定开启" + name + "？";
		// Defaults to the open wording; a channel that is already on (isOc) switches the title and
		// failure text to the close wording.
		failedMessage = name + "开启失败！";
		if (data.isOc()) {
			title = "您确定关断" + name + "？";
			failedMessage = name + "关断失败！";
		}
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("提示");
		customBuilder.setMessage(title);
		customBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		customBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The requested state is always the opposite of the current isOc; only the
						// IntefaceManager path reports back through handler.
						if (StaticDatas.deviceData.isUDP()
								&& StaticDatas.deviceData.getIp().length() > 0) {
							UDPManager.getInstance().sendOpenClose(
									data.getInfoId(), !data.isOc(), null);
						} else {
							IntefaceManager.sendOpenClose(data.getInfoId(),
									!data.isOc(), handler);
						}
					}
				});
		customBuilder.create().show();
	}

	/**
	 * 消音、复位
	 */
	public void switchEAction(View view) {
		if (channelData == null)
			return;
		if (!check(channelData))
			return;
		final String blockCode = channelData.getType();
		if (blockCode != null
				&& (blockCode.equals("120") || blockCode.equals("180"))) {
			// The button's tag selects the action: "1" asks to silence, any other tag asks to
			// reset, and the same tag is passed on to setSilencing.
			final String tag = (String) view.getTag();
			String title = "您确定要消音？";
			if (!tag.equals("1")) {
				title = "您确定要复位？";
			}
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("提示");
			customBuilder.setMessage(title);
			customBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			customBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setSilencing(tag);
						}
					});
			customBuilder.create().show();
		}
	}

	/**
	 * 消音或复位设置
	 *
	 * @param flag
	 *            1消音；其他复位
	 */
	private void setSilencing(String flag) {
		// Silence and reset go only through IntefaceManager, so a UDP device is refused here
		// before any dialog appears.
		if (StaticDatas.deviceData.isUDP()) {
			Toast.makeText(this, "您连接的电箱不在线", Toast.LENGTH_SHORT).show();
			return;
		}
		if (channelData == null)
			return;
		String devId = "";
		if (channelData.getInfoId() == null)
			return;
		if (check(channelData)) {
			loadingDialog = Tooles.createLoadingDialog(this, "请稍等...");
			loadingDialog.show();
			// The id sent as devId is the channel's infoId, not the device login id used by the
			// unlock request.
			devId = "" + channelData.getInfoId();
			// "1" maps to REMOTE_MUTE and any other flag to CLEAR_ALARM.
			String inputLine = "REMOTE_MUTE";
			if (!flag.equals("1")) {
				inputLine = "CLEAR_ALARM";
			}
			IntefaceManager.sendSilencingReset(inputLine, devId, handler);
		}
	}

	/**
	 * 详情
	 */
	public void detailClickAction(View view) {
		if (StaticDatas.realTimeData == null)
			return;
		if (channelData == null)
			return;
		// Passes the same "Time" and "Data" extras that updateView puts in its detail broadcast.
		String time = StaticDatas.realTimeData.getDateTime();
		Intent intent = new Intent(this, SwitchDetailActivity.class);
		intent.putExtra("Time", time);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Data", channelData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Gate for every control action, tested in this order: network present, device online, channel
	 * chosen, channel valid, no hardware lock, remote control enabled, control allowed, no remote
	 * open-lock. The first failure shows its message and returns false.
	 */
	private boolean check(ChannelData data) {
		if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean isOnline = false;
		String failMsg = "您连接的电箱不在线！";
		if (StaticDatas.deviceData != null) {
			isOnline = StaticDatas.deviceData.isOnline();
			// A UDP device is treated as online even when its online flag is false.
			if (!isOnline && StaticDatas.deviceData.isUDP()) {
				isOnline = true;
			}
			if (!isOnline) {
				if (StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMsg = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (data == null) {
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (data != null) {
			String name = data.getName();
			if (!data.isValidity()) {
				Toast.makeText(this, "您的线路已离线", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (data.isLocalLock()) {
				Tooles.createTipDialog(this, name + "已被硬件锁定，请现场手动解除硬件锁定后再操作！", false);
				return false;
			}
			// The remote-control-disabled message is shown only when lockFlag is false; a locked
			// channel instead goes on to the checks below, so that unlocking can still be offered.
			if (!data.isLockFlag()) {
				if (!data.isEnablectrl()) {
					name = data.getName();
					if (name == null || name.length() == 0) {
						name = "此开关";
					}
					Toast.makeText(this,
							name + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			if (data != null) {
				if (data.getControl() == 0) {
					if (name == null || name.length() == 0) {
						name = "此开关";
					}
					Toast.makeText(this, name + "已设置为不能遥控，请设置为能遥控再操作！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			L.i("isRemoteLock==" + data.isRemoteLock());
			// The remote open-lock blocks actions only while the channel is off; a channel that is
			// on can still be switched.
			if (!data.isOc() && data.isRemoteLock()) {
				Tooles.createTipDialog(this, "已分闸锁定，请解除分闸锁定后再操作！", false);
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取显示数据
	 */
	private void getVisibilityDatas() {
		// The list is cleared and refilled rather than replaced, so the list object kept in datas
		// stays the same across refreshes.
		if (datas == null) {
			datas = new ArrayList<ChannelData>();
		} else {
			datas.clear();
		}
		if (StaticDatas.realTimeData != null) {
			for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
				if (data.getVisibility() == 1) {
					datas.add(data);
				}
			}
		}
	}

	/**
	 * 更新显示UI
	 */
	private void updateView() {

		if (loadingBgView.getVisibility() == View.VISIBLE) {
			loadingBgView.setVisibility(View.GONE);
		}
		if (StaticDatas.realTimeData == null)
			return;
		// A refresh with no channels or no selected device leaves the current screen as it is,
		// except that the loading background is hidden.
		if (StaticDatas.realTimeData.getDatas().size() <= 0
				|| StaticDatas.deviceData == null)
			return;
		getVisibilityDatas();
		// With no selection the first visible channel is chosen; otherwise the selection is
		// matched again by infoId in the new list. If nothing matches, the old channelData object
		// is kept and shown.
		if (channelData == null && datas.size() > 0) {
			channelData = datas.get(0);
		} else {
			for (ChannelData data : datas) {
				String dataId = data.getInfoId();
				String channelId = channelData.getInfoId();
				if (dataId != null && channelId != null
						&& dataId.equals(channelId)) {
					channelData = data;
					break;
				}
			}
		}
		showChannelData();
		// The adapter is created on the first refresh that has data, which covers the case where
		// onCreate found no realtime data.
		if (adapter == null) {
			adapter = new SwitchAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		/** 发出开关详情更新广播 **/
		String time = StaticDatas.realTimeData.getDateTime();
		Intent intent = new Intent();
		intent.setAction("cn.update.channeldetail");
		intent.putExtra("Time", time);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Data", channelData);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * 修正功率
	 */
	private void updatePower() {
		if (StaticDatas.realTimeData == null)
			return;
		if (StaticDatas.realTimeData.getDatas().size() <= 0)
			return;
		if (StaticDatas.realTimeData.getLineDatas().size() <= 0)
			return;
		// The first pass sums each channel's power into its topmost ancestor's entry in lineDatas
		// and records child→top in grounds. The second pass scales every child against that total.
		HashMap<String, ChannelData> datas = new HashMap<String, ChannelData>();
		HashMap<String, String> grounds = new HashMap<String, String>();
		HashMap<String, String> lineDatas = new HashMap<String, String>();
		WiringDB wiringHelper = new WiringDB(this);
		wiringHelper.open();
		for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
			String infoId = data.getInfoId();
			String p = data.getA_p();
			if (infoId != null && infoId.length() > 0) {
				String mainId = wiringHelper.getTotalChannelId(infoId);
				// "-1" from getTotalChannelId means no parent, and a channel that is its own main
				// id is skipped, so top-level channels are never added to grounds.
				if (mainId != null && mainId.length() > 0 && !mainId.equals("-1")
						&& !infoId.equals(mainId)) {
					String topId = getParentChannelId(wiringHelper, mainId);
					if (topId != null && topId.length() > 0 && !infoId.equals(topId)) {
						if (p != null && p.length() > 0 && Tooles.isNumber(p)) {
							if (lineDatas.containsKey(topId)) {
								String lp = lineDatas.get(topId);
								float flp = Float.parseFloat(lp)
										+ Float.parseFloat(p);
								lineDatas.put(topId, "" + flp);
							} else {
								lineDatas.put(topId, p);
							}
						}
						grounds.put(infoId, topId);
					}
				}
				// Every channel with a non-empty infoId is indexed here, including top-level ones,
				// so the second pass can find the parent's own reading.
				datas.put(infoId, data);
			}
		}
		wiringHelper.close();

		for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
			String infoId = data.getInfoId();
			String p = data.getA_p();
			if (infoId == null || infoId.length() <= 0)
				continue;
			if (!grounds.containsKey(infoId))
				continue;
			String topId = grounds.get(infoId);
			if (topId == null || topId.length() <= 0)
				continue;
			if (!datas.containsKey(topId))
				continue;
			if (!lineDatas.containsKey(topId))
				continue;
			String lp = lineDatas.get(topId);
			ChannelData ndata = datas.get(topId);
			String gp = ndata.getA_p();
			if (p != null && p.length() > 0 && Tooles.isNumber(p) && gp != null
					&& gp.length() > 0 && Tooles.isNumber(gp) && lp != null
					&& lp.length() > 0 && Tooles.isNumber(lp)
					&& Float.parseFloat(lp) > 0) {
				float np = Float.parseFloat(p);
				float np0 = Float.parseFloat(lp);
				float np1 = Float.parseFloat(gp);
				// A child's share of the summed child power times 99% of the parent's power.
				// Example: children 300 and 100 sum to 400; with the parent at 1000, the first
				// child gets 300/400×990 = 742.5, cut to "742" below.
				float rp = np / np0 * (np1 * 0.99f);
				p = "" + rp;
				// The decimal part is dropped by splitting the float text at the point, which
				// truncates rather than rounds.
				if (p.contains(".")) {
					p = p.split("\\.")[0];
				}
				// Overwrites the reading on the ChannelData held in StaticDatas.realTimeData, so
				// every later reader of that list sees the scaled power.
				data.setA_p(p);
			}
		}
	}

	/**
	 * 获取顶级id
	 */
	private String getParentChannelId(WiringDB wiringHelper, String id) {
		// Walks up by recursion until the lookup returns "-1", then returns the last id before it.
		// Example: A→B, B→"-1": the call for B returns B, and the call for A returns that B.
		String parentId = wiringHelper.getTotalChannelId(id);
		if (parentId != null && parentId.length() > 0 && !parentId.equals("-1")) {
			parentId = getParentChannelId(wiringHelper, parentId);
		}
		// A null or empty lookup result is returned unchanged, and updatePower then skips that
		// channel.
		if (parentId != null && parentId.length() > 0 && parentId.equals("-1")) {
			parentId = id;
		}
		return parentId;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// getAction is compared directly, relying on the filter in onCreate, which registers
			// only these two non-null actions.
			if (action.equals("cn.update.realtime")) {
				updateView();
			} else if (action.equals("cn.update.selectDevice")) {
				// The selection and readings are cleared before updateView, so updateView selects
				// the first visible channel of the new device instead of trying to match the old
				// one.
				channelData = null;
				nameView.setText("");
				aldView.setText("");
				apView.setText("");
				atView.setText("");
				aaView.setText("");
				avView.setText("");
				if (datas != null) {
					datas.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				updateView();
				// Scrolls to the top because the list now holds the new device's channels, and the
				// first one is selected.
				listView.smoothScrollToPosition(0);
			}
		}
	}

}
