/*
 * Provides a device-picker dialog: a list of the user's devices where tapping one logs in to it
 * and makes it the app's current device. Builder registers a receiver for device-state broadcasts
 * when it is constructed, and create() builds and sizes the dialog and installs a dismiss listener
 * that unregisters that receiver. A tap is routed by network state to either a LAN login against a
 * locally discovered address or a WAN service login, and both report back through the shared
 * handler. The handler's result cases write the chosen device into StaticDatas, persist it with
 * AutoDeviceDB, restart the main activity and broadcast the selection, with Builder's fields
 * carrying state from the tap to those callbacks.
 */
package com.brararen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.activity.R;
import com.brararen.adapter.MainDevicesAdapter;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.WiringPostTimer;
import com.brararen.db.AutoDeviceDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.Tooles;

public class MainDevicesView extends Dialog{

	public MainDevicesView(Context context, int theme) {
		super(context, theme);
	}

	public MainDevicesView(Context context) {
		super(context);
	}
	
	/**
	 * Holds the state for one dialog; the tap listener and the handler share _deviceData,
	 * deviceId, password, WanORLan and the loading dialog, and each new tap overwrites them.
	 */
	public static class Builder {
		
		private Context context;
		
		private MainDevicesAdapter adapter;
		private MyBroadcastReciver myBroadcastRecive;
		private MainDevicesView dialogView;
		
		private DeviceData _deviceData;
		private String deviceId;
		private String password;
		/**
		 * Route of the current attempt, "WAN" or "LAN"; copied into StaticDatas.WanORLan when a
		 * result is committed, and case 4 reads it to decide whether to retry over WAN.
		 */
		private String WanORLan = "WAN";
		/**
		 * Loading dialog shown while a login is pending; the result cases dismiss it when it is
		 * set.
		 */
		private Dialog dialog;

		/**
		 * The receiver is registered as soon as the Builder exists, before create(); only the
		 * dismiss listener installed in create() unregisters it.
		 */
		public Builder(Context context) {
			this.context = context;
			//设备状态更新广播
			IntentFilter filter = new IntentFilter();
	    	filter.addAction("cn.update.devicestate");
	    	myBroadcastRecive = new MyBroadcastReciver();
	        context.registerReceiver(myBroadcastRecive,filter);
		}

        /**
         * 创建自定义对话框.
         */
        public MainDevicesView create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialogView = new MainDevicesView(context,R.style.Dialog);
            dialogView.setCanceledOnTouchOutside(true);
            
            // 设置显示参数
            View dialogLayout = inflater.inflate(R.layout.cameras, null);
            dialogView.addContentView(dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView titleView = (TextView) dialogLayout.findViewById(R.id.titleView);
            titleView.setText("选择电箱");
            
            ListView listView = (ListView) dialogLayout.findViewById(R.id.list);
            listView.setOnItemClickListener(itemClickListener);
            adapter = new MainDevicesAdapter(context);
            listView.setAdapter(adapter);
          //关闭时注销广播
 			dialogView.setOnDismissListener(new OnDismissListener() {
 			    @Override
 			    public void onDismiss(DialogInterface dialog) {
 			    	// Unregisters with the same context that the constructor used to register the
 			    	// receiver.
 			    	if(myBroadcastRecive != null){
 			    		context.unregisterReceiver(myBroadcastRecive);
 			    	}
 			    }
 			});
            dialogView.setContentView(dialogLayout);
            //设置dialog大小
         // 获取屏幕宽、高用  
    		int width;
    		int height;
    		DisplayMetrics dm = new DisplayMetrics();
    		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    		
    		// The dialog takes 600/720 of the screen width and three fifths of its height in
    		// integer pixels, so a 1080x1920 screen gives 900x1152; the cast above means the
    		// Builder's context must be an Activity.
    		width = dm.widthPixels * 600/720;
    		height = 3 * dm.heightPixels/5;
    		WindowManager.LayoutParams layoutParams = dialogView.getWindow().getAttributes();
        	layoutParams.width = width;
        	layoutParams.height = height;
        	dialogView.getWindow().setAttributes(layoutParams);
            return dialogView;
        }
        
	    /**
	     * Positions index StaticDatas.userDevices directly and out-of-range ones are ignored;
	     * re-tapping the device that is already current, with login ids compared
	     * case-insensitively, just closes the dialog.
	     */
	    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		//点击时
	    		if(StaticDatas.userDevices == null || position >= StaticDatas.userDevices.size()) return;
	    		
				DeviceData deviceData = StaticDatas.userDevices.get(position);
				
				if(deviceData != null && deviceData.getLoginId() != null && deviceData.getLoginId().length() > 0
						&& StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null
						&& deviceData.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
					dialogView.dismiss();
				}else if(deviceData != null){
					// These fields carry the choice to the handler callbacks; the upper-cased id
					// is also the key used for the StaticDatas.deviceDatas lookup below.
					_deviceData = deviceData;
					deviceId = deviceData.getLoginId().toUpperCase();
		            password = deviceData.getPasswork();
					
					
					// Here 0 is treated as no network (toast only, and the main activity is left
					// running), 1 takes the WAN route and 2 the LAN route; any other value sends
					// no login.
					int netType = Tooles.checkNetState(context);
					if(netType != 0 && StaticDatas.mainActivity != null){
						StaticDatas.mainActivity.stop(false);
					}
			        if(netType == 0){
						Toast.makeText(context, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
					}else if(netType == 1){
						//连接外网
						dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
				        dialog.show();
				        
				        WanORLan = "WAN";
				        IntefaceManager.sendServiceLogin(deviceId, password, handler, false,true);
					}else if(netType == 2){
						//连接局域网
						dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
				        dialog.show();
						// A LAN login needs a locally discovered entry with a non-empty IP that is
						// not UDP; its IP and port are copied onto the chosen device before
						// IntefaceManager.sendLogin.
						DeviceData lanDeviceData = StaticDatas.deviceDatas.get(deviceId);
						if(lanDeviceData != null && lanDeviceData.getIp() != null&& lanDeviceData.getIp().length() > 0 && !lanDeviceData.isUDP()){
							WanORLan = "LAN";
							_deviceData.setIp(lanDeviceData.getIp());
							_deviceData.setPort(lanDeviceData.getPort());
							IntefaceManager.sendLogin(_deviceData, handler,false,true);
						}else{
							// A UDP entry still logs in through the service, but its IP, port,
							// SSID and UDP flag are copied first so the handler's UDP checks see
							// them.
							if(lanDeviceData != null && lanDeviceData.getIp() != null&& lanDeviceData.getIp().length() > 0 && lanDeviceData.isUDP()){
								_deviceData.setIp(lanDeviceData.getIp());
								_deviceData.setPort(lanDeviceData.getPort());
								_deviceData.setSsID(lanDeviceData.getSsID());
								_deviceData.setUDP(true);
							}
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId, password, handler, false,true);
						}
					}
				}
			}
	    };
	    
	    /**
	     * Receives login results from IntefaceManager and, built with the no-argument constructor,
	     * runs on the looper of the thread that created the Builder. Messages 4, 3 and 2 settle an
	     * attempt (4 may first retry over WAN), and 110 touches WiringPostTimer.
	     */
	    private Handler handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		String msgText = "局域网在线";
	    		String failmsg = "连接失败！";
	    		switch (msg.what) {
				// After a LAN attempt this case retries as a WAN service login, with the id taken
				// again from _deviceData without upper-casing and the loading dialog kept up;
				// after a WAN attempt it commits the device as logged in but offline.
				case 4:
					if(WanORLan != null && WanORLan.equals("LAN")){
						WanORLan = "WAN";
						deviceId = _deviceData.getLoginId();
			            password = _deviceData.getPasswork();
						IntefaceManager.sendServiceLogin(deviceId, password, handler, false,true);
					}else{
						if(dialog != null){
			    			dialog.dismiss();
			    		}
						StaticDatas.WanORLan = WanORLan;
						StaticDatas.deviceData = _deviceData;
		    			StaticDatas.deviceData.setLogin(true);
		    			StaticDatas.deviceData.setOnline(false);
		        		adapter.notifyDataSetChanged();
		        		// UDP devices whose login id does not start with "187" post message 110,
		        		// and for UDP devices msgText keeps its initial value; substring(0, 3)
		        		// needs a login id of at least three characters.
		        		if(_deviceData != null && _deviceData.isUDP()){
		        			if(_deviceData.getLoginId().substring(0, 3).equals("187")){
		        			}else{
		        				handler.sendEmptyMessage(110);
		        			}
		        		}else if(Tooles.checkNetState(context) == 0){
		    				msgText = "无网络，请检查网络是否连接！";
		    			}else{
		    				msgText = "连接失败";
		    			}
		        		
		        		
						Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
						// Persists the committed device on a fresh AutoDeviceDB instance, with
						// open, insert and close called in that order.
						AutoDeviceDB autoDeviceDB = new AutoDeviceDB(context);
			    		autoDeviceDB.open();
			    		autoDeviceDB.insert(StaticDatas.deviceData);
			    		autoDeviceDB.close();
			        	
			        	//首页连接数据
			        	if(StaticDatas.mainActivity != null){
			        		// Message 6 goes to the main activity's handler before start(), the
			        		// counterpart of the stop(false) made on tap.
			        		StaticDatas.mainActivity.handler.sendEmptyMessage(6);
			        		StaticDatas.mainActivity.start();
			        	}
			        	
			        	//信鸽推送
			        	if(StaticDatas.deviceData != null){
			        		Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
			        	}
			        	
						//发广播
						Intent intent = new Intent();
						// Other screens learn of the new selection through this broadcast, after
						// which the picker closes.
						intent.setAction("cn.update.selectDevice");
						context.sendBroadcast(intent);
						dialogView.dismiss();
					}
					break;
				// Marks the device logged in and online, then commits, persists and broadcasts it
				// as case 4 does; for UDP devices outside the "187" prefix it posts 110 after the
				// dialog is dismissed.
				case 3:
					if(dialog != null){
		    			dialog.dismiss();
		    		}
					if(_deviceData != null){
						Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
						StaticDatas.WanORLan = WanORLan;
						StaticDatas.deviceData = _deviceData;
						StaticDatas.deviceData.setLogin(true);
						StaticDatas.deviceData.setOnline(true);
		        		adapter.notifyDataSetChanged();
		        		AutoDeviceDB autoDeviceDB = new AutoDeviceDB(context);
		    	    		autoDeviceDB.open();
		    	    		autoDeviceDB.insert(StaticDatas.deviceData);
		    	    		autoDeviceDB.close();
		    	        	
		    	        //首页连接数据
		    	        if(StaticDatas.mainActivity != null){
		    	        	StaticDatas.mainActivity.handler.sendEmptyMessage(6);
		    	        	StaticDatas.mainActivity.start();
		    	        }
		    	        	
		    	        //信鸽推送
		    	        	if(StaticDatas.deviceData != null){
		    	        		Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
		    	        	}
		    	        	
						//发广播
						Intent intent = new Intent();
						intent.setAction("cn.update.selectDevice");
						context.sendBroadcast(intent);
						
						dialogView.dismiss();
						
						if(_deviceData.isUDP() && !_deviceData.getLoginId().substring(0, 3).equals("187")){
							handler.sendEmptyMessage(110);
	        			}
					}
					break;
				// Commits the device as logged in but offline; the failure text is read from
				// StaticDatas.deviceData before that field is replaced with _deviceData, and a
				// missing or empty text keeps the default.
				case 2:
					if(dialog != null){
		    			dialog.dismiss();
		    		}
					
					if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) failmsg = StaticDatas.deviceData.getFailMessage();
	 			     StaticDatas.WanORLan = WanORLan;
		             StaticDatas.deviceData = _deviceData;
	    			 StaticDatas.deviceData.setLogin(true);
	    			 StaticDatas.deviceData.setOnline(false);
	    			 
	    			 if(_deviceData != null && _deviceData.isUDP()){
	        			if(_deviceData.getLoginId().substring(0, 3).equals("187")){
	        			}else{
	        				handler.sendEmptyMessage(110);
	        			}
	        		}else if(Tooles.checkNetState(context) == 0){
	    				msgText = "无网络，请检查网络是否连接！";
	    			}else{
	    				msgText = failmsg;
	    			}
	        		
	        		
					Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
	        		adapter.notifyDataSetChanged();
	        		AutoDeviceDB autoDeviceDB = new AutoDeviceDB(context);
	    	    		autoDeviceDB.open();
	    	    		autoDeviceDB.insert(StaticDatas.deviceData);
	    	    		autoDeviceDB.close();
	    	        	
	    	        	//首页连接数据
	    	        	if(StaticDatas.mainActivity != null){
	    	        		StaticDatas.mainActivity.handler.sendEmptyMessage(6);
	    	        		StaticDatas.mainActivity.start();
	    	        	}
	    	        	//信鸽推送
	    	        	if(StaticDatas.deviceData != null){
	    	        		Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
	    	        	}
	    	        	
					//发广播
					Intent intent = new Intent();
					intent.setAction("cn.update.selectDevice");
					context.sendBroadcast(intent);
					
					dialogView.dismiss();
					break;
					
				// Only obtains the WiringPostTimer instance for this context; this class posts 110
				// only for UDP devices.
				case 110:
	        		WiringPostTimer.getInstance(context);
	        		break;
	            default:
	                break;
                }
            }
    	};
    	
	    
	  //接收设备状态广播
    	private class MyBroadcastReciver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
    	       	 // A device-state broadcast just redraws the list; adapter stays null until
    	       	 // create() runs, hence the check.
    	       	 if(intent.getAction().equals("cn.update.devicestate")){
    	       		if(adapter != null){
    	       			adapter.notifyDataSetChanged();
    	       		}
    	       	 }
    	       	 
            }
    	}
	}
}
