/*
 * Shows the channels that can be switched together, lets the user pick some by info ID, and sends
 * one open or close command for all picked channels. The picked IDs are saved as a comma-joined
 * string through Tooles.saveAKeySwitch. They are read back in onCreate and again whenever the
 * "cn.update.selectDevice" broadcast arrives, while "cn.update.realtime" rebuilds the visible list
 * from StaticDatas.realTimeData. Both switch buttons first run check(), then ask for confirmation,
 * then filter the picked IDs against StaticDatas.channelDatas. The joined IDs go out through
 * IntefaceManager or UDPManager depending on the current device.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.adapter.AKeySwitchAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AKeySwitchActivity extends BaseActivity{
	private AKeySwitchAdapter adapter;
	private GridView listView;
	private MyBroadcastReciver myBroadcastRecive;	
	/**
	 * loadingBgView is hidden once real-time data exists; contextBgView and ll_unsupported are
	 * swapped by getVisibilityDatas.
	 */
	private RelativeLayout loadingBgView,contextBgView;
	private LinearLayout  bottom,ll_unsupported;
	/**
	 * Keyed by info ID. Entries read back from the saved string hold only the ID, so the switch
	 * actions use just the keys and look everything else up in StaticDatas.channelDatas.
	 */
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
	/**
	 * Channels with visibility == 1. getVisibilityDatas clears and refills this same list object
	 * rather than replacing it.
	 */
	public List<ChannelData> datas;
	/**
	 * Comma-joined names of picked channels whose control flag is not 1; reset at the start of
	 * each confirmed command.
	 */
	String strControl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.akeyswitch);
		loadingBgView = (RelativeLayout)findViewById(R.id.loadingbg);
		contextBgView = (RelativeLayout)findViewById(R.id.contextbg);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		ll_unsupported = (LinearLayout)findViewById(R.id.ll_unsupported);
		listView = (GridView) findViewById(R.id.list);	
		//获取缓存的一键开关数据
		String strFiles = Tooles.getAKeySwitch(this);
		// Empty segments are skipped, so "3,,5" restores IDs 3 and 5 only.
		if(strFiles != null && strFiles.length()>0){
			String[]str = strFiles.split(",");
			for (int k = 0; k < str.length; k++) {
				String strInfoId = str[k];
				if(strInfoId != null && strInfoId.length()>0){
					ChannelData data  = new ChannelData();
					data.setInfoId(strInfoId);
					curSelectDatas.put(strInfoId, data);
				}	
			}
		}
		// The adapter is built here only when real-time data is already loaded; otherwise the
		// realtime broadcast creates it later.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size()>0){
			loadingBgView.setVisibility(View.GONE);				
			//根据线路类型判断展示页面
			getVisibilityDatas();
			adapter =new AKeySwitchAdapter(this);
			listView.setAdapter(adapter);
		}
		// The receiver is unregistered in onDestroy, so both actions are handled only while this
		// screen exists.
		IntentFilter filter =new IntentFilter();
		filter.addAction("cn.update.realtime");	
		filter.addAction("cn.update.selectDevice");	
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		curSelectDatas.clear();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	public void backAction(View view) {
		finish();
	}
	public void selectDeviceAction(View view){
		ImageView iv_selecticon = (ImageView)findViewById(R.id.selecticon);
		// The drop-down is anchored on the tapped view and is also given the selecticon image.
		DevicesView dropView = new DevicesView(AKeySwitchActivity.this,view,iv_selecticon);
		dropView.show();		
	}
	public void switchOnAction(View view){
		// Nothing is shown unless check() passes; it raises its own toast or dialog on failure.
		if(check()){
			CustomDialog.Builder builder = new CustomDialog.Builder(AKeySwitchActivity.this);
    		builder.setTitle("提示");
    		builder.setMessage("您确定执行一键开操作？");
    		builder.setNegativeButton("取消",
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    		builder.setPositiveButton("确定",
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
							Set<String> keySet = curSelectDatas.keySet();
							List<String> paths = new ArrayList<String>(keySet);
							// For two numeric IDs the smaller comes first; in every other case
							// compare returns 1, so the IDs are sent in ascending numeric order.
							Collections.sort(paths, new Comparator<String>(){
								@Override
								public int compare(String lhs, String rhs) {
									if(lhs!=null && rhs!=null){
										if(Tooles.isNumber(lhs) && Tooles.isNumber(rhs)){
											if(Integer.parseInt(lhs)<Integer.parseInt(rhs)){
												return -1;
											}
										}
									}
									return 1;
								}
		            		});	
							// lockNames gathers remote-locked channels only for a warning. Such
							// channels are not removed from infoIds and can still be sent.
							String infoIds = "";String lockNames = "";
							strControl = "";
							for (String infoId : paths) {	
								// Both flags default to 1, so an ID not found in channelDatas is
								// treated as visible and controllable.
								String channelname = "";int visibility =1,control = 1;
								// A selected ID missing from channelDatas keeps the defaults
								// visibility=1 and control=1, so it is still sent.
								if(infoId!=null && StaticDatas.channelDatas!=null && StaticDatas.channelDatas.containsKey(infoId)){
									ChannelData channelData = StaticDatas.channelDatas.get(infoId);
									visibility = channelData.getVisibility();
									control = channelData.getControl();
									channelname = channelData.getName();
									if(channelData.isRemoteLock()){
										if(lockNames.length()<1){
											lockNames = channelname;
										}else{
											lockNames = lockNames+ ","+channelname;
										}
									}
								}				
								// Example: IDs 1 (control 1, visible), 2 (control 0, name "B") and
								// 3 (control 1, visibility 0) give infoIds "1" and strControl "B".
								// ID 3 is dropped without any message.
								if(control == 1){
									if(visibility == 1){
										if(infoIds.length()==0){
											infoIds = infoId;
										}else{
											infoIds = infoIds+ ","+infoId;
										}
									}
								}else{
									if(strControl.length()==0){
										strControl = channelname;
									}else{
										strControl = strControl + ","+channelname;
									}
								}				
							}
							if(infoIds.length()>0){  //下发命令
								// The HTTP path via IntefaceManager is used unless the device is
								// UDP and has a non-empty IP; true means switch on.
								if(!StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.getIp().length()<1){
									IntefaceManager.sendOpenClose(infoIds, true, null);
								}else{
									UDPManager.getInstance().sendOpenClose(infoIds, true, null);
								}
								// A partial send still warns about the channels that were left out
								// for their control flag.
								if(strControl.length()>0){
									Tooles.createTipDialog(AKeySwitchActivity.this, strControl+"已设置为不能遥控，请设置为能遥控再操作！",false);
								}
								Toast.makeText(AKeySwitchActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
							}else if(strControl.length()>0){
								Tooles.createTipDialog(AKeySwitchActivity.this, strControl+"已设置为不能遥控，请设置为能遥控再操作！",false);
							}
							// This warning is shown on its own, so it can appear alongside the
							// other dialogs.
							if(lockNames.length()>0){
								Tooles.createTipDialog(AKeySwitchActivity.this, lockNames+"已分闸锁定，请解除分闸锁定后再操作！",false);
							}
						}						
    				});
    		builder.create().show();
		}
	}
	/**
	 * Mirrors switchOnAction, with three differences: it sends false, collects no remote-lock
	 * names, and reports uncontrollable channels with a toast when nothing is sent.
	 */
	public void switchOffAction(View view){
		if(check()){
			CustomDialog.Builder builder = new CustomDialog.Builder(AKeySwitchActivity.this);
    		builder.setTitle("提示");
    		builder.setMessage("您确定执行一键关操作？");
    		builder.setNegativeButton("取消",
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    		builder.setPositiveButton("确定",
    				new android.content.DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						
							Set<String> keySet = curSelectDatas.keySet();
							List<String> paths = new ArrayList<String>(keySet);
							
							// Reverse of the on order: for numeric IDs the larger goes first, so
							// channels are switched off in descending order.
							Collections.sort(paths, new Comparator<String>(){
								@Override
								public int compare(String lhs, String rhs) {
									if(lhs!=null && rhs!=null){
										if(Tooles.isNumber(lhs) && Tooles.isNumber(rhs)){
											if(Integer.parseInt(lhs)<Integer.parseInt(rhs)){
												return 1;
											}
										}
									}
									return -1; //默认降序
								} 
		            		});	
							
							String infoIds = "";
							strControl = "";
							for (String infoId : paths) {	
								String channelname = "";int visibility =1,control = 1;
								if(infoId!=null && StaticDatas.channelDatas!=null && StaticDatas.channelDatas.containsKey(infoId)){
									ChannelData channelData = StaticDatas.channelDatas.get(infoId);
									visibility = channelData.getVisibility();
									control = channelData.getControl();
									channelname = channelData.getName();
								}		
								if(control == 1){
									if(visibility == 1){
										if(infoIds.length()==0){
											infoIds = infoId;
										}else{
											infoIds = infoIds+ ","+infoId;
										}
									}
								}else{
									if(strControl.length()==0){
										strControl = channelname;
									}else{
										strControl = strControl + ","+channelname;
									}
								}				
							}
							
							if(infoIds.length()>0){  //下发命令
								// Same transport choice as switching on, with false meaning switch
								// off.
								if(!StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.getIp().length()<1){
									IntefaceManager.sendOpenClose(infoIds, false, null);
								}else{
									UDPManager.getInstance().sendOpenClose(infoIds, false, null);
								}
								if(strControl.length()>0){
									Tooles.createTipDialog(AKeySwitchActivity.this, strControl+"已设置为不能遥控，请设置为能遥控再操作！",false);
								}
								Toast.makeText(AKeySwitchActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
							}else if(strControl.length()>0){
								Toast.makeText(AKeySwitchActivity.this, strControl+"已设置为不能遥控，请设置为能遥控再操作！", Toast.LENGTH_SHORT).show();
							}
						}						
    				});
    		builder.create().show();		
		}
	}
	
	/**
	 * The tapped view's tag must hold a ChannelData. Its selected state decides the action: a
	 * selected view is removed from the picks, an unselected one is added.
	 */
	public void itemClickAction(View view){
		ChannelData  data =(ChannelData) view.getTag();
		if(data!=null){
			if(view.isSelected()){
				curSelectDatas.remove(data.getInfoId());
			}else{
				curSelectDatas.put(data.getInfoId(), data);
			}
			adapter.notifyDataSetChanged();
			// The whole selection is rewritten to storage after every tap, sorted ascending, so
			// picks {10, 2, 5} are saved as "2,5,10".
			Set<String> keySet = curSelectDatas.keySet();
			List<String> paths = new ArrayList<String>(keySet);
			Collections.sort(paths, new Comparator<String>(){
				@Override
				public int compare(String lhs, String rhs) {
					if(lhs!=null && rhs!=null){
						if(Tooles.isNumber(lhs) && Tooles.isNumber(rhs)){
							if(Integer.parseInt(lhs)<Integer.parseInt(rhs)){
								return -1;
							}
						}
					}
					return 1;
				}
    		});	
			String strFiles = "";
			for (String strInfoId : paths) {
				if(strFiles.length() == 0){
			  		 strFiles = strInfoId;
			  	}else{
			  		 strFiles = strFiles +","+strInfoId;
			  	}
			}
			Tooles.saveAKeySwitch(strFiles,this);
		}			
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions come from the filter registered in onCreate, so getAction() is set
			// here.
			if(action.equals("cn.update.realtime")){
				if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size()>0){
					// The first data arrival hides the loading view and builds the adapter; later
					// ones only refresh it.
					if(loadingBgView.getVisibility() == View.VISIBLE){
						loadingBgView.setVisibility(View.GONE);				
					}
					//根据线路类型判断展示页面
					getVisibilityDatas();
					if(adapter == null){
						adapter =new AKeySwitchAdapter(AKeySwitchActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("cn.update.selectDevice")){
				// A device change drops the current picks and reloads whatever string
				// Tooles.getAKeySwitch returns at that moment.
				curSelectDatas.clear();
				//获取缓存的一键开关数据
				String strFiles = Tooles.getAKeySwitch(AKeySwitchActivity.this);
				if(strFiles != null && strFiles.length()>0){
					String[]str = strFiles.split(",");
					for (int k = 0; k < str.length; k++) {
						String strInfoId = str[k];
						if(strInfoId != null && strInfoId.length()>0){
							ChannelData data  = new ChannelData();
							data.setInfoId(strInfoId);
							curSelectDatas.put(strInfoId, data);
						}	
					}
				}
				//根据线路类型判断展示页面
				getVisibilityDatas();
				if(adapter != null){
					adapter.notifyDataSetChanged();
					// Scrolls back to the top because the list content may be entirely different
					// after the switch.
					listView.smoothScrollToPosition(0);
				}
			}
		}
	}
	
	/**
	 * The gates run in order: something is picked, the network is up, the device is online or UDP,
	 * and no picked visible channel is locked or disabled. The first failing gate shows its
	 * message and returns false.
	 */
	private boolean check(){
		 if(curSelectDatas==null || curSelectDatas.size()==0){
			  Toast.makeText(AKeySwitchActivity.this, "请选择线路！", Toast.LENGTH_SHORT).show();
			  return false;
		 }
		 if(Tooles.checkNetState(AKeySwitchActivity.this)==0){
			 Toast.makeText(AKeySwitchActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			 return false;
		 }
		 // A UDP device passes even when it is not online; its own failure message replaces the
		 // default text when it is non-empty.
		 if(StaticDatas.deviceData==null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())){
			 String failMessage = "您连接的电箱不在线！";
			 if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0){
				 failMessage = StaticDatas.deviceData.getFailMessage();
			}
			 Toast.makeText(AKeySwitchActivity.this, failMessage, Toast.LENGTH_SHORT).show();
			return false;
		 }
		 if(curSelectDatas!=null){ //检测线路是否能操作
			 String locks = "";	 String unlocks = "";String strTIps = "";
			 Set<String> keySet = curSelectDatas.keySet();
			 List<String> paths = new ArrayList<String>(keySet);
			 Collections.sort(paths, new Comparator<String>(){
				@Override
				public int compare(String lhs, String rhs) {
					if(lhs!=null && rhs!=null){
						if(Tooles.isNumber(lhs) && Tooles.isNumber(rhs)){
							if(Integer.parseInt(lhs)<Integer.parseInt(rhs)){
								return -1;
							}
						}
					}
					return 1;
				}
    		});	
			  for (String infoId : paths) {
				  // Defaults make an unknown ID count as visible, controllable and unlocked, so it
				  // never blocks the operation.
				  String channelname = "";int visibility =1;boolean control = true;
				  boolean hardlock = false;
				  if(infoId!=null && StaticDatas.channelDatas!=null && StaticDatas.channelDatas.containsKey(infoId)){
					  ChannelData channelData = StaticDatas.channelDatas.get(infoId);
					  visibility = channelData.getVisibility();
					  control = channelData.isEnablectrl();
					  hardlock = channelData.isLocalLock();
					  channelname = channelData.getName();
			  	  }
			  	  // Hidden channels are ignored. For a channel that is both hard-locked and not
			  	  // enabled, only the lock is listed. Channels with empty names are never listed.
			  	  if(visibility==1){
			  		  if(hardlock && channelname.length()>0){
				  		  if(locks.length()==0){
				  			locks = channelname;
				  		  }else{
				  			locks = locks + ","+channelname;
				  		  }
				  	  }else if(!control && channelname.length()>0){
			  			if(unlocks.length()==0){
			  				unlocks = channelname;
			  			}else{
			  				unlocks = unlocks + ","+channelname;
			  			}
				  	  }
			  	  }
			  }
			  // One blocked channel cancels the whole command, even when the other picked channels
			  // could be switched.
			  if(locks.length()>0 || unlocks.length()>0){
				  if(locks.length()>0){
					strTIps = locks +"已被硬件锁定，请现场手动解除硬件锁定后再操作！";
				  }
				  if(unlocks.length()>0){
					  unlocks = unlocks +"已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电或远程解锁后恢复遥控功能！";
					  if(strTIps.length()>0){
						  // When both lists exist, the lock text comes first, followed by the
						  // remote-control text on a new line.
						  strTIps = strTIps+"\n"+unlocks;
					  }else{
						  strTIps =unlocks;
					  }
				  }
				  if(strTIps.length()>1){
					  Tooles.createTipDialog(this,strTIps,false);
				  }
				  return false;
			  }else{
				  return true;
			  }
		 }
		 return true;
	}
	/**
	 * The type of the first visible channel decides the layout for the whole page: "120" or "180"
	 * shows the unsupported panel instead of the content.
	 */
	private void getVisibilityDatas(){
		if(datas==null){
			datas = new ArrayList<ChannelData>();
		}else{
			datas.clear();
		}
		if(StaticDatas.realTimeData!=null){
			for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
				if(data.getVisibility()==1){
					datas.add(data);
				}
			}
		}
		if(datas!=null && datas.size()>0){  //根据线路类型判断展示页面
			String type = datas.get(0).getType();
			if(type!=null && (type.equals("120")||type.equals("180"))){
				contextBgView.setVisibility(View.GONE);
				ll_unsupported.setVisibility(View.VISIBLE);
			}else{
				contextBgView.setVisibility(View.VISIBLE);
				ll_unsupported.setVisibility(View.GONE);
			}
		}else{
			// With no visible channels the normal content area is shown and the unsupported panel
			// is hidden.
			ll_unsupported.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
		}
	}
}
