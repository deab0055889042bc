/*
 * Shows the user's devices in a drop-down PopupWindow and, when one is tapped, logs in to it and
 * makes it the app's current device. The click listener stores the tapped device in _deviceData
 * and picks LAN or WAN from Tooles.checkNetState and the cached entry in StaticDatas.deviceDatas.
 * It then starts a login through IntefaceManager, with the handler as the callback. The handler's
 * result messages copy _deviceData and WanORLan into StaticDatas, save the device to AutoDeviceDB,
 * notify the main activity, broadcast cn.update.selectDevice and close the popup. A receiver
 * registered in the constructor re-measures the name column on cn.update.devicestate and is
 * unregistered when the popup is dismissed.
 */
package com.brararen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.activity.R;
import com.brararen.adapter.DevicesAdapter;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.WiringPostTimer;
import com.brararen.db.AutoDeviceDB;
import com.brararen.model.DeviceData;
import com.brararen.toole.Tooles;

public class DevicesView {
	private Context context;
	private View parent;
	private PopupWindow muenpopup;
	private DevicesAdapter adapter;
	/**
	 * Widest measured name in pixels, handed to DevicesAdapter; it stays 0 when
	 * StaticDatas.userDevices is null.
	 */
	private int textWidth=0;
	private String deviceId;
	private String password;
	/**
	 * The tapped device, held from the click until its login result arrives in the handler.
	 */
	private DeviceData _deviceData;
	private MyBroadcastReciver myBroadcastRecive;
	private Dialog dialog;
	private ImageView iconView;
	/**
	 * Path of the login in progress; the handler copies it to StaticDatas.WanORLan, and message 4
	 * reads it to decide whether to retry.
	 */
	private String WanORLan="WAN";// "LAN" or "WAN"
	/**
	 * Receives the login results posted by IntefaceManager calls, which are given this handler;
	 * the message codes are set by that code.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted only for UDP devices whose login id does not start with "187"; it does
			// nothing but call WiringPostTimer.getInstance.
			case 110:
				WiringPostTimer.getInstance(context);
				break;
			case 2: {// login failed
				if (dialog != null) {
					dialog.dismiss();
				}
				String str;
				// The failure text is read from StaticDatas.deviceData before it is replaced by
				// _deviceData below.
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0) {
					str = StaticDatas.deviceData.getFailMessage();
				} else {
					str = "连接失败！";
				}
				Toast.makeText(context, str , Toast.LENGTH_SHORT)
						.show();
				
				// Even on failure, the tapped device becomes the current one, marked logged in but
				// offline, so the list and main screen switch to it.
				StaticDatas.WanORLan=WanORLan;
				StaticDatas.deviceData=_deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(false);
				adapter.notifyDataSetChanged();
				// Second toast: a UDP device keeps the fixed LAN-online text; otherwise it shows a
				// no-network text when checkNetState returns 0, else repeats str.
				String tmpStr="局域网在线";
				if(_deviceData!=null&&_deviceData.isUDP()){
					if(!_deviceData.getLoginId().substring(0,3).equals("187"))
						handler.sendEmptyMessage(110);
				}else{
					int netType = Tooles.checkNetState(context);
					if(netType==0){
						tmpStr="无网络，请检查网络是否连接！";
					}else{
						tmpStr=str;
					}
				}
				Toast.makeText(context,tmpStr,Toast.LENGTH_SHORT).show();
				// Persist the new current device; the database is opened before the insert and
				// closed after it.
				AutoDeviceDB db=new AutoDeviceDB(context);
				db.open();
				db.insert(StaticDatas.deviceData);
				db.close();
				// Restarts the main activity's work, paired with the stop(false) issued in the
				// click listener before the login.
				if(StaticDatas.mainActivity!=null){
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if(StaticDatas.deviceData!=null){
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
				}
				Intent statesintentselect = new Intent();
				statesintentselect.setAction("cn.update.selectDevice");
				context.sendBroadcast(statesintentselect);
				// Dismissing fires the OnDismissListener, which resets the icon and unregisters
				// the receiver.
				muenpopup.dismiss();
				break;
			}
			// Success path; it acts only when _deviceData is set, and marks the device online.
			case 3:// login succeeded
				if (dialog != null) {
					dialog.dismiss();
				}
				if(_deviceData!=null){
					Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT)
					.show();
					StaticDatas.WanORLan=WanORLan;
					StaticDatas.deviceData=_deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					adapter.notifyDataSetChanged();
					AutoDeviceDB db=new AutoDeviceDB(context);
					db.open();
					db.insert(StaticDatas.deviceData);
					db.close();
					if(StaticDatas.mainActivity!=null){
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if(StaticDatas.deviceData!=null){
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
					}
					if(_deviceData!=null&&_deviceData.isUDP()){
						if(!_deviceData.getLoginId().substring(0,3).equals("187"))
							handler.sendEmptyMessage(110);
					}
					Intent statesintentselect = new Intent();
					statesintentselect.setAction("cn.update.selectDevice");
					context.sendBroadcast(statesintentselect);
					muenpopup.dismiss();
				}
				break;
			case 4:
				// After a failed LAN attempt, the same device is retried through the server with
				// this handler, so a second result arrives later and the loading dialog stays
				// open. After a WAN attempt, it falls through to the same failure handling as
				// message 2, with a fixed failure text.
				if(WanORLan!=null&&WanORLan.equals("LAN")){
					// LAN login failed, retry through the server
					WanORLan="WAN";
					deviceId=_deviceData.getLoginId();
					password=_deviceData.getPasswork();
					IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
				}else{
					if (dialog != null) {
						dialog.dismiss();
					}
					String tmpStr="局域网在线";
					StaticDatas.WanORLan=WanORLan;
					StaticDatas.deviceData=_deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					adapter.notifyDataSetChanged();
					if(_deviceData!=null&&_deviceData.isUDP()){
						if(!_deviceData.getLoginId().substring(0,3).equals("187"))
							handler.sendEmptyMessage(110);
					}else{
						int netType = Tooles.checkNetState(context);
						if(netType==0){
							tmpStr="无网络，请检查网络是否连接！";
						}else{
							tmpStr="连接失败";
						}
					}
					Toast.makeText(context,tmpStr,Toast.LENGTH_SHORT).show();
					AutoDeviceDB db=new AutoDeviceDB(context);
					db.open();
					db.insert(StaticDatas.deviceData);
					db.close();
					if(StaticDatas.mainActivity!=null){
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if(StaticDatas.deviceData!=null){
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
					}
					Intent statesintentselect = new Intent();
					statesintentselect.setAction("cn.update.selectDevice");
					context.sendBroadcast(statesintentselect);
					muenpopup.dismiss();
				}
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Taps past the end of StaticDatas.userDevices are ignored.
			if(StaticDatas.userDevices!=null&&position<StaticDatas.userDevices.size()){
				DeviceData info=StaticDatas.userDevices.get(position);
				// Tapping the current device (ids compared case-insensitively) only closes the
				// popup, with no new login.
				if(info!=null&&info.getLoginId()!=null&&info.getLoginId().length()>0&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null
						&&info.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
					muenpopup.dismiss();
					return;
				}
				if(info!=null){
					_deviceData=info;
					// The upper-cased id is the key used for the StaticDatas.deviceDatas lookup
					// below.
					deviceId=info.getLoginId().toUpperCase();
					password=info.getPasswork();
					int netType = Tooles.checkNetState(context);
					// The main activity is stopped only when some network exists; with none, only
					// a toast is shown.
					if(netType!=0){
						if(StaticDatas.mainActivity!=null)
							StaticDatas.mainActivity.stop(false);
					}
					if (netType == 0) {
						Toast.makeText(context,
								"无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
					} else if (netType == 1) {
						dialog = Tooles.createLoadingDialog(context,"连接中，请稍等...");
						dialog.show();
						WanORLan="WAN";
						IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
					} else if (netType == 2) {
						dialog = Tooles.createLoadingDialog(context,"连接中，请稍等...");
						dialog.show();
						DeviceData tmp=StaticDatas.deviceDatas.get(deviceId);
						// A cached non-UDP entry with an IP gets a direct login to that IP and
						// port. If the result is message 4, the handler retries over WAN.
						if(tmp!=null&&tmp.getIp()!=null&&tmp.getIp().length()>0&&!tmp.isUDP()){
							// device known on the local network, log in directly
							WanORLan="LAN";
							_deviceData.setIp(tmp.getIp());
							_deviceData.setPort(tmp.getPort());
							IntefaceManager.sendLogin(_deviceData, handler, false, true);
						}else{
							// A cached UDP entry copies its address, SSID and UDP flag into
							// _deviceData, but the login still goes through the server. The flag
							// later drives message 110 and the toast text.
							if(tmp!=null&&tmp.getIp()!=null&&tmp.getIp().length()>0&&tmp.isUDP()){
								_deviceData.setIp(tmp.getIp());
								_deviceData.setPort(tmp.getPort());
								_deviceData.setSsID(tmp.getSsID());
								_deviceData.setUDP(true);
							}
							WanORLan="WAN";
							IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
						}
					}
				}
			}
		}
		
	};
	/**
	 * Builds the popup at once, so its height reflects StaticDatas.userDevices at construction
	 * time; context must be an Activity because of the cast in initMuenPopupMenu.
	 */
	public DevicesView(Context context,View parent,ImageView icon){
		this.context=context;
		this.parent=parent;
		this.iconView=icon;
		initMuenPopupMenu();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("cn.update.devicestate");
		myBroadcastRecive=new MyBroadcastReciver();
		context.registerReceiver(myBroadcastRecive, intentFilter);
	}
	private void initMuenPopupMenu(){
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=layoutInflater.inflate(R.layout.devices, null);
		ListView listV=(ListView)contentView.findViewById(R.id.list);
		listV.setOnItemClickListener(itemClickListener);
		// The width must be measured before the adapter is built, since the adapter takes it in
		// its constructor.
		getTextWidth();
		adapter=new DevicesAdapter(context,textWidth);
		listV.setAdapter(adapter);
		
		// popup size: full width, height limited by the free screen area
		int statusBarHeight=-1;
		// Status bar height from the platform resource; it stays -1 if the resource is not found.
		int resource=context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resource>0){
			statusBarHeight=context.getResources().getDimensionPixelSize(resource);
		}
		DisplayMetrics outMetrics =new DisplayMetrics();     
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Offset subtracted from the screen height. Screens taller than 1920 px always use
		// addeleapp_item alone. Shorter screens add the status bar height to addeleapp_item when a
		// navigation bar is present, or to navbar_height when it is not.
		int offest=-1;
		if(Tooles.deviceHasNavigationBar()){
			if(outMetrics.heightPixels<=1920){
				offest=statusBarHeight+(int)context.getResources().getDimension(R.dimen.addeleapp_item);
			}else{
				offest=(int)context.getResources().getDimension(R.dimen.addeleapp_item);
			}
		}else{
			if(outMetrics.heightPixels<=1920){
				offest=statusBarHeight+(int)context.getResources().getDimension(R.dimen.navbar_height);
			}else{
				offest=(int)context.getResources().getDimension(R.dimen.addeleapp_item);
			}
		}
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels-offest;
        int itemHeight=((LinearLayout)layoutInflater.inflate(R.layout.devices_cell, null).findViewById(R.id.item)).getLayoutParams().height;
        // Popup height is rows times the declared row height, or 150 when the list is null, capped
        // at the free height. Example: 5 devices at 100 px give 500; with 400 px free it becomes
        // 400. An empty list gives 0.
        int pHeight=0;
        int minHeight=150;
        if(StaticDatas.userDevices!=null){
        	pHeight=itemHeight*StaticDatas.userDevices.size();
        }else{
        	pHeight=minHeight;
        }
        if(pHeight>height)
        	pHeight=height;
        // The popup spans the full width and takes focus; it can be closed by a touch outside.
        muenpopup=new PopupWindow(contentView,width,pHeight,true);
        muenpopup.setOutsideTouchable(true);
        muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.devices_bg));
        // restore the icon and stop listening when the popup closes
        muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				iconView.setImageResource(R.drawable.title_accessory1);
				if(myBroadcastRecive!=null)
					context.unregisterReceiver(myBroadcastRecive);
			}
		});
	}
	/**
	 * Measures each device's id (plus a state suffix for the current device) and its nickname with
	 * the text size of elebox_name, keeping the largest value.
	 */
	private void getTextWidth(){
		if(StaticDatas.userDevices!=null){
			LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View temp=layoutInflater.inflate(R.layout.devices_cell, null);
			TextView tex=(TextView)temp.findViewById(R.id.elebox_name);
			float fontSize=tex.getTextSize();
			Paint p=new Paint();
			p.setTextSize(fontSize);
			textWidth=0;
			int tempIntStart=1;// extra pixel added to each measured width
			for(DeviceData data:StaticDatas.userDevices){
				String nameStr=data.getLoginId();
				String nick=data.getName();
				boolean isSelect=false;
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null
						&&nameStr!=null&&nameStr.length()>0&&nameStr.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase()))
					isSelect=true;
				// The suffix comes from the first keyword found in the fail message, in this
				// order. An offline device with an empty message gets no suffix.
				if(isSelect){
					// the selected device shows its login state after the id
					String loginState="";
					if(StaticDatas.deviceData!=null&&!StaticDatas.deviceData.isOnline()){
						String errorMsg=StaticDatas.deviceData.getFailMessage();
						if(errorMsg!=null&&errorMsg.length()>0){
							if(errorMsg.indexOf("密码错误")!=-1){
								loginState="(连接失败，密码有误)";
							}else if(errorMsg.indexOf("网络")!=-1){
								loginState="(连接失败，无网络)";
							}else if(errorMsg.indexOf("未注册")!=-1){
								loginState="(连接失败，设备未注册)";
							}else if(errorMsg.indexOf("不在线")!=-1){
								loginState="(不在线)";
							}else if(errorMsg.indexOf("局域网在线")!=-1){
								loginState="(局域网在线)";
							}else{
								loginState="(连接失败)";
							}
						}
					}else if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isOnline()){
						loginState="(在线)";
					}
					nameStr+=loginState;
				}
				// Widths are truncated and get 1 added. Example: 120.7 and 98.2 give 121 and 99,
				// so the row contributes 121 to the maximum.
				int len1=(int)p.measureText(nameStr)+tempIntStart;
				int len2=(int)p.measureText(nick)+tempIntStart;
				if(len1<len2)len1=len2;
				if(textWidth<len1)textWidth=len1;
			}
		}
	}
	/**
	 * Toggles the popup below parent and swaps the arrow icon between title_accessory1 and
	 * title_accessory2; any exception is swallowed.
	 */
	public void show(){
		try{
			if (muenpopup != null) {
				if (muenpopup.isShowing()) {
					iconView.setImageResource(R.drawable.title_accessory1);
					muenpopup.dismiss();
				} else {
					if (iconView != null)
						iconView.setImageResource(R.drawable.title_accessory2);
					if (context != null)
						muenpopup.showAsDropDown(parent, 0, 0);
					else
						muenpopup.dismiss();
				}
			}
		}catch(Exception e){
		}
	}
	
	
	/**
	 * Re-measures the widths and writes them straight into adapter.textWidth before refreshing;
	 * the popup height is not recalculated.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("cn.update.devicestate")){
				if(adapter!=null){
					getTextWidth();
					adapter.textWidth=textWidth;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
