/*
 * Second step of the auto-address process: it shows a frame animation and, on Next, sends the
 * "off" value (0 or "false") by the same UDP-or-IntefaceManager choice as step one. On success
 * (code 1 or 9), every screen registered as a switch activity is handed to
 * SysApplication.removeAllSwitchActivity. Backing out also sends "off", but with a null handler,
 * so no reply is processed before the screen finishes.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

public class AutoAddress2Activity extends BaseActivity implements HandlerUtil.OnReceiveMessage{

	private HandlerUtil.HandlerMessage handler;
	
	private Dialog loadingDialog;
	
	@Override
	public void handlerMessage(Message msg) {
		// The loading dialog is dismissed for every reply before the result is handled.
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
		}
		
		switch (msg.what) {
			case 1:
				SysApplication.getInstance().removeAllSwitchActivity();
				break;
			case 2:
				Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				SysApplication.getInstance().removeAllSwitchActivity();
				break;
			case 10:
				Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoaddress2);
		
		handler = new HandlerUtil.HandlerMessage(this);
		
		ImageView iconView = (ImageView) findViewById(R.id.icon);
		
		// The ImageView's drawable must be an AnimationDrawable, or this cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();
        animationDrawable.start();  // 开启帧动画

		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addSwitchActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		// Sends "off" without a handler and finishes at once, so the back action does not wait for
		// or report the result.
		if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
			UDPManager.getInstance().sendAutoAddress(0, null);
		}else{
			IntefaceManager.sendAutoAddress("false",null);	
		}
		
		finish();
	}
	
	public void nextAction(View v){
		//操作前检测网络
		if (check()) {
			loadingDialog = Tooles.createLoadingDialog(AutoAddress2Activity.this, "请稍等...");
			loadingDialog.show();
			if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
				
				UDPManager.getInstance().sendAutoAddress(0, handler);
			}else{
				IntefaceManager.sendAutoAddress("false",handler);					
			}	
		}
	}
	
	/**
	 * 检查网络及当前电箱是否可操作
	 * @return
	 */
	private boolean check() {
		int currNetworkNetState = Tooles.checkNetState(AutoAddress2Activity.this);// 获取当前网络状态（没网，内外网）
		//检测网络是否可用
		if (currNetworkNetState==0) {
			Toast.makeText(AutoAddress2Activity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
			String message = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length()>0) {
				message = StaticDatas.deviceData.getFailMessage();
			}
			Toast.makeText(AutoAddress2Activity.this, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		//不在局域网
		if (StaticDatas.WanORLan.equals("LAN") || StaticDatas.deviceData.isUDP()) {
			return true;
		} else {
			Toast.makeText(AutoAddress2Activity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}
