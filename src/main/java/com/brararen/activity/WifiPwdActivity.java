/*
 * Asks for the password of a chosen WiFi network and sends the SSID and password to the device.
 * sureAction picks UDP or IntefaceManager as the transport and shows a loading dialog.
 * handlerMessage closes that dialog on any reply. On success it switches the app to WAN mode and
 * returns to the electric box screen.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.util.HashMap;

public class WifiPwdActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
	
	private TextView titleView;
	private HandlerUtil.HandlerMessage handler;
	private EditText inputBoxView;
	private Dialog dialog;
	/**
	 * Comes from the "SSID" extra set by the WiFi list and is replaced by an empty string when
	 * absent.
	 */
	private String SSID;
	
	@Override
	public void handlerMessage(Message msg) {
		if (dialog != null){
			dialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			// Codes 1 and 9 are success replies, and 9 also clears the device's UDP flag. Codes 2
			// and 10 are failures that only show a toast.
			StaticDatas.WanORLan = "WAN";
			Toast.makeText(WifiPwdActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(WifiPwdActivity.this, ElectricBoxActivity.class);
			// CLEAR_TOP returns to an ElectricBoxActivity already in the task and removes the
			// screens above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 2:
			Toast.makeText(WifiPwdActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			StaticDatas.WanORLan = "WAN";
			StaticDatas.deviceData.setUDP(false);
			Toast.makeText(WifiPwdActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(WifiPwdActivity.this, ElectricBoxActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		case 10:
			Toast.makeText(WifiPwdActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		SSID = intent.getStringExtra("SSID");
		setContentView(R.layout.edit_personal);
		handler = new HandlerUtil.HandlerMessage(this);
		titleView = (TextView) findViewById(R.id.title);
		inputBoxView = (EditText) findViewById(R.id.edit);
		titleView.setText("输入密码");
		inputBoxView.setHint("密码");
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void sureAction(View view){
		String pwd = inputBoxView.getText().toString();
		if(pwd == null){
			pwd = "";
		}
		if(SSID == null){
			SSID = "";
		}
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("ssid", SSID);
		datas.put("pwd", pwd);
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		// UDP is used only when the device is marked UDP and has a non-empty IP; otherwise the
		// request goes through IntefaceManager. StaticDatas.deviceData must be set before this
		// runs.
		if (StaticDatas.deviceData.isUDP() == true && StaticDatas.deviceData.getIp().length() > 0){
			UDPManager.getInstance().sendNetWork(datas, handler);
		} else{
			IntefaceManager.sendNetWork(datas, handler, this);
		}
	}
	
}
