/*
 * First step of the device auto-address process for the selected device in StaticDatas. The Next
 * button checks the network and device state, shows a loading dialog and sends the request over
 * UDP when the device has a LAN IP, otherwise through IntefaceManager. Replies arrive as messages
 * on the shared handler. A separate refresh command can also be sent, and the code field tells its
 * replies apart from the auto-address replies, since both can use codes 9 and 10. A broadcast on
 * device change re-evaluates whether the refresh option is shown.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

public class AutoAddress1Activity extends BaseActivity implements HandlerUtil.OnReceiveMessage{

	private HandlerUtil.HandlerMessage handler;
	
	private MyBroadcastReciver myBroadcastRecive;
	
	private Dialog loadingDialog;
	
	private ImageView iconView;
	private TextView tvRefresh;
	
	/**
	 * Nonzero only while a UDP refresh is pending; it is set to 1 before sendAutoRefresh and reset
	 * to 0 by the reply that ends it.
	 */
	private int code = 0;
	
	@Override
	public void handlerMessage(Message msg) {
		// Any reply ends the wait, so the loading dialog is dismissed before the code is examined.
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
		}
		
		switch (msg.what) {
			case 1:
				startActivity(new Intent(AutoAddress1Activity.this,AutoAddress2Activity.class));
				break;
			case 2:
				Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				code = 0;
				Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				code = 0;
				Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			// With a refresh pending, 9 reports refresh success; otherwise it is an auto-address
			// success and moves to step two, like code 1.
			case 9:
				if (code!=0) {
					code = 0;
					Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(AutoAddress1Activity.this,AutoAddress2Activity.class));
				}
				break;
			// Same split as code 9, but for failure: a refresh failure toast if code is set,
			// otherwise the generic failure toast.
			case 10:
				if (code!=0) {
					code = 0;
					Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoaddress1);
		
		handler = new HandlerUtil.HandlerMessage(this);
		
		iconView = (ImageView) findViewById(R.id.icon);
		tvRefresh = (TextView) findViewById(R.id.tv_refresh);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The icon takes half the screen width, and its height keeps a 400:721 ratio; for example,
		// 1080 px gives a width of 540 and a height of 540*721/400 = 973 px after integer
		// division.
		int with = dm.widthPixels/2;
		
		ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = with;
        layoutParams.height = with*721/400;
        iconView.setLayoutParams(layoutParams);
		
		if (StaticDatas.deviceData!=null&& (StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())) {
			String strloginID = StaticDatas.deviceData.getLoginId();
			// The refresh option shows only for login IDs starting with "187"; the ID must have at
			// least three characters for substring to succeed. If the device is neither UDP nor
			// online, the layout's default visibility stays.
			if (strloginID.substring(0, 3).equals("187")) {
				tvRefresh.setVisibility(View.VISIBLE);
			}else{
				tvRefresh.setVisibility(View.GONE);
			}
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(myBroadcastRecive, filter);
		
		SysApplication.getInstance().addActivity(this);
		// Registering as a switch activity lets step two's success path include this screen in
		// removeAllSwitchActivity.
		SysApplication.getInstance().addSwitchActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(myBroadcastRecive);
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void selectDeviceAction(View v){
		ImageView ivSelectIcon = (ImageView) findViewById(R.id.selecticon);
		new DevicesView(AutoAddress1Activity.this, v, ivSelectIcon).show();
	}
	
	public void nextAction(View v){
		//操作前检测网络
		if (check()) {
			loadingDialog = Tooles.createLoadingDialog(AutoAddress1Activity.this, "请稍等...");
			loadingDialog.show();
			
			// 内网 通过UDP设置
			if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
				UDPManager.getInstance().sendAutoAddress(1, handler);
			} else {
				IntefaceManager.sendAutoAddress("true", handler);
			}
		}
	}
	
	public void refreshAction(View v){
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要执行刷新开关操作？");
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only the UDP path sets code, so a reply to sendSWITCH_SCAN is handled with
					// code 0; an offline, non-UDP device gets a toast and nothing is sent.
					if (StaticDatas.deviceData.isUDP()) {
						code = 1;
						
						UDPManager.getInstance().sendAutoRefresh(handler);
					}else if (StaticDatas.deviceData.isOnline()) {
						IntefaceManager.sendSWITCH_SCAN(handler);
					}else{
						Toast.makeText(AutoAddress1Activity.this, "刷新失败，该设备不在线！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 检查网络及当前电箱是否可操作
	 * @return
	 */
	private boolean check() {
		int currNetworkNetState = Tooles.checkNetState(AutoAddress1Activity.this);// 获取当前网络状态（没网，内外网）
		//检测网络是否可用
		if (currNetworkNetState==0) {
			Toast.makeText(AutoAddress1Activity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Fails when no device is selected or the device is neither online nor UDP, and shows the
		// device's own failure message when one is present.
		if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
			String message = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length()>0) {
				message = StaticDatas.deviceData.getFailMessage();
			}
			Toast.makeText(AutoAddress1Activity.this, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		// An online device that is not UDP is accepted only when the app is on the LAN.
		if (StaticDatas.WanORLan.equals("LAN") || StaticDatas.deviceData.isUDP()) {
			return true;
		} else {
			Toast.makeText(AutoAddress1Activity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.selectDevice")) {
				if (StaticDatas.deviceData!=null&& (StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())) {
					String strloginID = StaticDatas.deviceData.getLoginId();
					if (strloginID.substring(0, 3).equals("187")) {
						tvRefresh.setVisibility(View.VISIBLE);
					}else{
						tvRefresh.setVisibility(View.GONE);
					}
				}else{
					// Unlike onCreate, a device that is missing or unreachable here explicitly
					// hides the refresh option.
					tvRefresh.setVisibility(View.GONE);
				}
			}
		}
		
	}

}
