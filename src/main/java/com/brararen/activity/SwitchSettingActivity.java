/*
 * Lets the user set, for each switch channel, whether it can be remote-controlled and whether it
 * is displayed. Each change goes through IntefaceManager when the device is online, or through
 * UDPManager when it is reached by UDP. The grid is filled from the shared
 * StaticDatas.realTimeData list and refreshed by broadcasts, and a tapped view's tag supplies the
 * ChannelData while its selected state gives the current setting. After the user confirms, a
 * loading dialog is shown and the reply arrives on the handler, whose callback closes the dialog,
 * writes a returned ChannelData back to the shared list and shows a toast.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.adapter.SwitchSettingAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.RealTimeUDP;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.model.ChannelData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

public class SwitchSettingActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private GridView listView;
	private SwitchSettingAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Loading dialog opened just before a request is sent; handlerMessage dismisses it on every
	 * message, whatever its code.
	 */
	private Dialog _dialog;
	private RelativeLayout loadingBgView;
	/**
	 * Passed with each request so replies reach handlerMessage; it is created in onCreate, before
	 * any action can send.
	 */
	private HandlerUtil.HandlerMessage handler;
	
	@Override
	public void handlerMessage(Message msg) {
		if (_dialog != null)
			_dialog.dismiss();
		Bundle bundle;
		switch (msg.what) {
		case 1:
			bundle = msg.getData();
			ChannelData cData = (ChannelData) bundle.getSerializable("Data");
			if (cData != null) {
				int pos = cData.getPosition();
				// A position of -1, or one at or past the list size, is ignored, yet the success
				// toast is still shown.
				if (pos < StaticDatas.realTimeData.getDatas().size() && pos > -1) {
					ChannelData v = StaticDatas.realTimeData.getDatas().get(pos);
					v.setControl(cData.getControl());
					v.setVisibility(cData.getVisibility());
				}
			}
			Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			bundle = msg.getData();
			byte[] buffer = bundle.getByteArray("datas");
			// A raw UDP reply counts as success only when it has at least 20 bytes and byte 3 is
			// zero; a null, shorter or nonzero reply shows the failure toast.
			if (buffer != null && buffer.length > 19 && ((buffer[3] & 0xFF) == 0)) {
				RealTimeUDP _realTime = RealTimeUDP.getInstance();
				_realTime.context = SwitchSettingActivity.this;
				// On UDP success the RealTimeUDP singleton is given this activity as context and
				// asked to send the switch configuration.
				_realTime.sendSwitchConfig();
				Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 10:
			Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchsetting);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.switchsetting_loadingbg);
		listView = (GridView) findViewById(R.id.switchsetting_list);
		// Without realtime data the loading view stays up and no adapter is set; the receiver
		// creates the adapter once a realtime broadcast finds data.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new SwitchSettingAdapter(SwitchSettingActivity.this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		// Drops pending replies so handlerMessage does not run for a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					if (SwitchSettingActivity.this.loadingBgView.getVisibility() == View.VISIBLE) {
						SwitchSettingActivity.this.loadingBgView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// The first realtime broadcast with data builds the adapter; later ones only
					// notify it to redraw from the shared list.
					if (adapter == null) {
						adapter = new SwitchSettingAdapter(SwitchSettingActivity.this);
						listView.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();
				}
			} else if (action.equals("cn.update.selectDevice")) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// After a device change the grid is redrawn and scrolled back to the first
					// item; nothing happens if no adapter exists yet.
					listView.smoothScrollToPosition(0);
				}
			}
		}
	}

	public void backAction(View view) {
		finish();
	}

	public void selectDeviceAction(View view) {
		ImageView imageview = (ImageView) findViewById(R.id.selecticon);
		new DevicesView(SwitchSettingActivity.this, view, imageview).show();
	}

	public void autoAddressAction(View view) {
		// Auto addressing opens only in LAN mode or when the current device is reached by UDP;
		// otherwise a toast asks the user to use it on the local network.
		if (StaticDatas.WanORLan.equals("LAN") || (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP())) {
			Intent intent = new Intent(SwitchSettingActivity.this, AutoAddress1Activity.class);
			startActivity(intent);
		} else {
			Toast.makeText(SwitchSettingActivity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
		}
	}

	public void remoteAction(View view) {
		final ChannelData data = (ChannelData) view.getTag();
		// The new value is the inverse of the view's selected state: a selected view yields 0 and
		// an unselected one 1, and the prompt text follows that value.
		final int control = view.isSelected() ? 0 : 1;
		if (data != null && check()) {
			String msg = "";
			if (control == 1)
				msg = "是否设置此开关能遥控？";
			else
				msg = "是否设置此开关不能遥控？";
			CustomDialog.Builder builder = new CustomDialog.Builder(SwitchSettingActivity.this);
			builder.setMessage(msg);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// These reads still refer to the tapped item's data, because the local
					// declared below has not yet shadowed it. The request is built on a fresh
					// ChannelData, so the shared list entry changes only when a reply of code 1
					// writes back.
					final String infoid = data.getInfoId();
					final int visibility = data.getVisibility();
					final int pos = data.getPosition();
					final ChannelData data = new ChannelData();
					data.setInfoId(infoid);
					data.setPosition(pos);
					data.setControl(control);
					data.setVisibility(visibility);
					// An online device takes precedence over UDP; if the device is neither online
					// nor UDP with a non-empty IP, nothing is sent and no loading dialog appears.
					if (StaticDatas.deviceData.isOnline()) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						IntefaceManager.sendControl(data, handler);
					} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						UDPManager.getInstance().sendModifyControl(infoid, control, handler);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	public void displayAction(View view) {
		final ChannelData data = (ChannelData) view.getTag();
		// Same inversion as in remoteAction, applied to visibility: selected gives 0 and
		// unselected 1, and the current control value is carried over unchanged.
		final int visibility = view.isSelected() ? 0 : 1;
		if (data != null && check()) {
			String msg = "";
			if (visibility == 1)
				msg = "是否设置此开关显示？";
			else
				msg = "是否设置此开关不显示？";
			CustomDialog.Builder builder = new CustomDialog.Builder(SwitchSettingActivity.this);
			builder.setMessage(msg);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					final String infoid = data.getInfoId();
					final int control = data.getControl();
					final int pos = data.getPosition();
					final ChannelData data = new ChannelData();
					data.setInfoId(infoid);
					data.setPosition(pos);
					data.setControl(control);
					data.setVisibility(visibility);
					if (StaticDatas.deviceData.isOnline()) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						IntefaceManager.sendVisibility(data, handler);
					} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
						_dialog.show();
						UDPManager.getInstance().sendModifyVisibility(infoid, visibility, handler);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private boolean check() {
		// A network state of 0 stops any request with a no-network toast.
		if (Tooles.checkNetState(SwitchSettingActivity.this) == 0) {
			Toast.makeText(SwitchSettingActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// With no device, or one neither online nor on UDP, the device's own failure message is
		// shown when non-empty, else a default offline message.
		if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
			String error_message = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0) {
				error_message = StaticDatas.deviceData.getFailMessage();
			}
			Toast.makeText(SwitchSettingActivity.this, error_message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
