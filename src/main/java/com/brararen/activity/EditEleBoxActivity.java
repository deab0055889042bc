/*
 * Edits or deletes one electric box record, whose DeviceData arrives as the intent extra
 * "DeviceData" and fills the form. Save checks the form, shows a loading dialog and sends a modify
 * request; replies come back to handlerMessage, where messages 5, 6 and 10 write the form into the
 * local device table and, when the box is the app's current device, start a fresh login whose
 * reply (2, 3 or the timeout 4) closes the screen. Delete asks for confirmation and sends a delete
 * request; messages 7 and 9 remove the box from the device, channel, control channel and control
 * switch tables. The shared state in StaticDatas is read and updated along both paths.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.db.AutoDeviceDB;
import com.brararen.db.ChannelsDB;
import com.brararen.db.ControlChannelsDB;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.db.DevicesDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;

public class EditEleBoxActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
	private TextView cityView;
	private TextView deviceIdView;
	private EditText nameInputBox;
	private EditText passwordInputBox;
	private Dialog dialog;
	/**
	 * Box being edited; its upper-cased login id keys every table update and delete. It is a blank
	 * DeviceData when the intent carried none.
	 */
	private DeviceData data;
	private HandlerUtil.HandlerMessage handler;
	/**
	 * Set when the screen is left, so the 20-second timeout posted by createLoadingDialog does not
	 * send message 4 to a finished screen.
	 */
	private boolean isDestroy=false;
	/**
	 * Becomes true in updateDeviceData once the local save has passed, so that a later timeout
	 * (case 4) still counts as a success.
	 */
	private boolean isSaved=false;
	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
		// Reply to the re-login after a save: the box is marked offline, but the save already
		// happened, so the screen still closes as a success.
		case 2:
			if(dialog != null){
				dialog.dismiss();
			}
			StaticDatas.deviceData.setOnline(false);
			saveSuccess();
			break;
		case 3:
			if(dialog != null){
				dialog.dismiss();
			}
			// Looks up the discovered box by upper-case login id. A non-empty IP with UDP off
			// selects LAN and copies IP and port; otherwise WAN is used, and a non-empty IP with
			// UDP on also copies IP, port, SSID and the UDP flag.
			String key = data.getLoginId().toUpperCase();
			DeviceData curData =StaticDatas.deviceDatas.get(key);
			if(curData != null && curData.getIp() != null && curData.getIp().length() > 0 && !curData.isUDP()){//内网登陆
				StaticDatas.WanORLan = "LAN";
				StaticDatas.deviceData.setIp(curData.getIp());
				StaticDatas.deviceData.setPort(curData.getPort());
			}else{//外网登陆  或者 有ssid 开头 则走udp
				if(curData != null && curData.getIp() != null && curData.getIp().length() > 0 && curData.isUDP()){
					StaticDatas.deviceData.setIp(curData.getIp());
					StaticDatas.deviceData.setPort(curData.getPort());
					StaticDatas.deviceData.setSsID(curData.getSsID());
					StaticDatas.deviceData.setUDP(true);
				}
				StaticDatas.WanORLan = "WAN";
			}
			StaticDatas.deviceData.setOnline(true);
			saveSuccess();
			break;
		// No answer closes the screen as a success only once the device was saved locally (the
		// re-login after a save); before that it reports a failed save and leaves the screen open.
		case 4://timeout
			if(dialog != null){
				dialog.dismiss();
			}
			if(isSaved){
				saveSuccess();
			}else{
				Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Messages 5, 6 and 10 map to updateDeviceData types 1, 2 and 3; only type 1 skips the
		// local table check, and only type 3 shows the "modify while online" failure text.
		case 5://修改密码数据跟新
			updateDeviceData(1);
			break;
		case 6://修改密码数据跟新
			updateDeviceData(2);
			break;
		// Messages 7 and 9 map to deleteDeviceData types 1 and 2; type 1 clears the related tables
		// even when no device row was found.
		case 7://删除密码数据跟新
			if(dialog != null){
				dialog.dismiss();
			}
			deleteDeviceData(1);
			break;
		// Only closes the loading dialog and leaves the screen open with its data unchanged.
		case 8:
			if(dialog != null){
				dialog.dismiss();
			}
			break;
		case 9://删除密码数据跟新
			if(dialog != null){
				dialog.dismiss();
			}
			deleteDeviceData(2);
			break;
		case 10://修改密码数据跟新
			updateDeviceData(3);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = (DeviceData)getIntent().getSerializableExtra("DeviceData");
		setContentView(R.layout.edit_electricbox);
		// Replies from IntefaceManager calls reach handlerMessage through this handler.
		handler = new HandlerUtil.HandlerMessage(this);
		deviceIdView = (TextView)findViewById(R.id.editelebox_deviceId);
		nameInputBox = (EditText)findViewById(R.id.eleboxedit_name);
		passwordInputBox = (EditText)findViewById(R.id.editelebox_pwd);
		cityView =  (TextView)findViewById(R.id.city);
		if(data != null){
			String deviceId = data.getLoginId();
			String name = data.getName();
			String password = data.getPasswork();
			String city = data.getCity();
			deviceIdView.setText(deviceId);
			nameInputBox.setText(name);
			passwordInputBox.setText(password);
			cityView.setText(city);
		}else{
			data = new DeviceData();
		}
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// This clears only this handler's queue; the timeout runnable sits on a separate Handler,
		// which is why isDestroy is also set.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 800 is the city picker started by selectCityAction; result 500 carries "city",
		// and a missing or empty name keeps the current city.
		if(requestCode == 800 && resultCode == 500){
			String cityName = data.getStringExtra("city");
			if(cityName != null && cityName.length() > 0){
				cityView.setText(cityName);
			}
		}
	}

	/***
	 * 返回按钮
	 * @param view
	 */
	public void backAction(View view){
		isDestroy = true;
		finish();
	}
	
	public void homeAction(View view){
		isDestroy = true;
		// Result 700 tells the caller to go home; backAction finishes without setting a result.
		setResult(700,new Intent());
		finish();
	}
	/***
	 * 选择城市按钮
	 * @param view
	 */
	public void selectCityAction(View view){
		Intent mIntent = new Intent();
		mIntent.setClass(this, CitySelectActivity.class);
		this.startActivityForResult(mIntent, 800);
	}
	/***
	 * 删除电箱
	 * @param view
	 */
	public void deleteAction(View view){
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		   builder.setMessage("您确实删除该电箱吗?");
		   builder.setTitle("提示");
		   builder.setPositiveButton("确认",
		     new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     // The loading dialog is stored in the dialog field so that handler cases 7, 8 and 9
		     // can dismiss it.
		     if(data!=null){
		    	 EditEleBoxActivity.this.dialog = Tooles.createLoadingDialog(EditEleBoxActivity.this, "请稍等...");
		    	 EditEleBoxActivity.this.dialog.show();
		      IntefaceManager.sendDelDevice(data,handler,EditEleBoxActivity.this);
		     }
		    }
		   });
		   builder.setNegativeButton("取消",
		     new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		    }
		   });
		   builder.create().show();
	}
	
	/***
	 * 保存
	 * @param view
	 */
	public void saveAction(View view){
		if(check()){
			// A separate DeviceData is built from the form, so data keeps its old values until
			// updateDeviceData copies the form into it.
			String deviceId = deviceIdView.getText().toString().toUpperCase();
			String password = passwordInputBox.getText().toString();
			String name = nameInputBox.getText().toString();
			String city = cityView.getText().toString();
			DeviceData curData = new DeviceData();
			curData.setLoginId(deviceId);
			curData.setPasswork(password);
			curData.setName(name);
			curData.setCity(city);
			// This dialog also arms the 20-second timeout that sends message 4.
			dialog = createLoadingDialog("保存中，请稍等...");
			dialog.show();
			IntefaceManager.sendModDevice(curData,handler);
		}
	}
	
	/**
	 * Checks run in this order: password, name, city, network; the first one that fails shows its
	 * toast and returns false. A network state of 0 is treated as no connection.
	 */
	private boolean check(){
		String password = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		String city = cityView.getText().toString();
		int w = Tooles.checkNetState(this);
		if(password.length() == 0){
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(name.length() ==0){
			Toast.makeText(this, "请给电箱取名！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(city.length() == 0){
			Toast.makeText(this, "请选择安装城市！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(w == 0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns result 500, finishes, then sends message 7 to the main screen's handler when one is
	 * registered.
	 */
	private void saveSuccess(){
		if(dialog != null){
			dialog.dismiss();
		}
		Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
		setResult(500,new Intent());
		finish();
		if(StaticDatas.mainActivity != null){
			StaticDatas.mainActivity.handler.sendEmptyMessage(7);
		}
		
	}
	//显示信息--更改密码
	private void updateDeviceData(int type){
		// Copies the form into data, then updates the device table; has is read before the update
		// so it reflects whether the row already existed.
		String deviceId =data.getLoginId().toUpperCase();
		String password  = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		String city = cityView.getText().toString();
		if(name == null){
			name = "";
		}
		if(city == null){
			city = "";
		}
		data.setPasswork(password);
		data.setName(name);
		data.setCity(city);
		boolean has = false,sucess = false;
		DevicesDB db = new DevicesDB(this);
		db.open();
		has = db.checkDeviceId(deviceId);
		sucess = db.updateDevice(data);
		db.close();
		//是否是服务器密码  则需要重新登陆获取ip
		if(type == 1 || (has && sucess)){
			isSaved = true;
			// The ids are compared in upper case; only the current device gets its auto-login
			// record and global fields refreshed and a new login sent. The reply to that login, or
			// a timeout, then closes the screen.
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
				//更新自动登陆数据
				AutoDeviceDB autodb = new AutoDeviceDB(EditEleBoxActivity.this);
				autodb.open();
				autodb.updateData(data);
				autodb.close();
				//跟新全局数据
				StaticDatas.deviceData.setName(name);
				StaticDatas.deviceData.setCity(city);
				StaticDatas.deviceData.setPasswork(password);
				DeviceData localData = StaticDatas.deviceDatas.get(deviceId);
				// A discovered entry with an IP gets the new password and is logged in directly;
				// otherwise the login goes through the server with the id and password.
				if(localData != null && localData.getIp() != null && localData.getIp().length() > 0){
					localData.setPasswork(password);
					IntefaceManager.sendLogin(localData, handler,false,true);
				}else{
					IntefaceManager.sendServiceLogin(deviceId,password,handler,false,true);
				}
			}else{
				saveSuccess();
			}
			
		}else{
			// On failure the screen stays open so the user can retry.
			if(dialog != null){
				dialog.dismiss();
			}
			if(type == 3){
				Toast.makeText(this, "请在互联网情况下修改！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//删除电箱数据跟新--删除电箱
	private void deleteDeviceData(int type){
		String deviceId = data.getLoginId().toUpperCase();
		DevicesDB db = new DevicesDB(this);
		db.open();
		boolean has = db.checkDeviceId(deviceId);
		// Existence is checked before the delete, so has tells whether there was a row to remove.
		boolean sucess = db.delete(deviceId);
		db.close();
		 
		// Type 2 fails unless the row existed and was deleted; type 1 always goes on to clean up.
		if(type == 2 && !(has && sucess)){
			Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
		}else{
			// Channel, control channel and control switch rows tied to this id are removed whether
			// or not a device row was found.
			ChannelsDB channelDB = new ChannelsDB(this);
			channelDB.open();
			channelDB.delete(deviceId);
			channelDB.close();
			
			ControlChannelsDB controlChannelsDB = new ControlChannelsDB(this);
			controlChannelsDB.open();
			controlChannelsDB.delete(deviceId);
			controlChannelsDB.close();
			
			ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(this);
			controlSwitchsDB.open();
			controlSwitchsDB.delete(deviceId);
			controlSwitchsDB.close();
			
			// Deleting the current device also drops its auto-login record, stops the main screen
			// and sends it message 6, and clears StaticDatas.deviceData.
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceId.equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
				AutoDeviceDB autodb = new AutoDeviceDB(EditEleBoxActivity.this);
				autodb.open();
				autodb.delete(deviceId);;
				autodb.close();
				if(StaticDatas.mainActivity != null){
					StaticDatas.mainActivity.stop(true);
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
				}
				StaticDatas.deviceData = null;
				Tooles.registerXGPush("",1);
			}
			Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
			setResult(500,new Intent());
			finish();
		}
	}
	
	 /**
	  * Builds a dialog from the loading_dialog layout that cannot be cancelled, with a running
	  * animation and the given text, and arms a 20-second timeout on it.
	  */
	 private Dialog createLoadingDialog(String text) {  
	       LayoutInflater inflater = LayoutInflater.from(this);  
	       View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view  
	       LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局  
	       ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);  
	       TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字  
	       // 加载动画  
	       Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,  
	               R.anim.loading_animation);  
	       // 使用ImageView显示动画  
	       spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
	       tipTextView.setText(text);// 设置加载信息  
	  
	       final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog  
	       loadingDialog.setCancelable(false);// 不可以用“返回键”取消  
	       loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
	               LinearLayout.LayoutParams.MATCH_PARENT,  
	               LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
	       // A new Handler bound to the calling thread's looper; saveAction runs on the UI thread.
	       Handler mHandler = new Handler();    
	       // 20秒后仍在显示则视为超时
	       mHandler.postDelayed(new Runnable() {    
	        public void run() {    
	        	// The timeout acts only if this dialog is still showing and the screen was not
	        	// left. It then sends message 4, handled as no answer.
	        	if(loadingDialog != null && loadingDialog.isShowing() && !isDestroy){
	        		loadingDialog.dismiss();    
	        		handler.sendEmptyMessage(4);
	        	}
	        }    
	           }, 20000);    
	       return loadingDialog;  
	  
	 } 
	
}
