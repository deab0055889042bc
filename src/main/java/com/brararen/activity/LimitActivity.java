/*
 * Android screen for editing one channel of the current device: it lists the channels in
 * StaticDatas.realTimeData, lets the user pick one, edit its name, maximum power (shown with "瓦")
 * and maximum current (shown with "安"), and choose which other line it feeds from. The selected
 * channel lives in the inherited channelData field, which the item clicks, the broadcast receiver
 * and updateView all replace. Saving goes through IntefaceManager when the device is online, or
 * through a chain of UDP requests otherwise. In the UDP case, handler messages 9 and 10 advance
 * the udpTag state machine in updateUdpTag, which sends the next request.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.LimitAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.RealTimeUDP;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.db.WiringDB;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;
import com.brararen.view.MaxPowerView;

import java.util.ArrayList;
import java.util.List;

public class LimitActivity extends BaseActivity {

	private Dialog alertDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the activity stops reacting to
	 * broadcasts once destroyed.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Candidate upstream lines shown by the wiring dialog, rebuilt by showSelectTotalChannel.
	 * Dialog positions index into it, so showtotalChannelDialog must only run after that rebuild.
	 */
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	/**
	 * Upper bound computed when the power dialog opens and read by its save button; 0 means no
	 * bound.
	 */
	private int maxPower;//最大功率额定值
	private int maxCurrent;//最大电流额定值
	/**
	 * Only the UDP path uses this; the handler's 9/10 messages are ignored while it is 0.
	 */
	private int udpTag = 0;//1-修改名称；2-修改功率；3-修改电流；4-修改总进；0-全部完成
	/**
	 * Sticky across the name, power and current steps, so a failure in any step makes the final
	 * result "failed"; saveAction resets it before each chain.
	 */
	private boolean udpFailed = false;//名称、功率、电流中有一步失败
	private RelativeLayout loadingBgView;//页面加载时显示
	private GridView listView;//列表视图
	private LimitAdapter adapter;//适配器
	private EditText nodeNameView;//节点名称
	private TextView maxPowerTextView;//最大功率
	private TextView maxCurrentTextView;//最大电流
	private LinearLayout bottomView;//底部背景视图
	private LinearLayout item1View;
	private LinearLayout item2View;
	private LinearLayout item3View;
	private LinearLayout buttonBgView;
	private View lineView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.limitview);
		
		loadingBgView = (RelativeLayout)findViewById(R.id.limit_loadingbg);
		
		listView = (GridView)findViewById(R.id.limtview_list);
		
		nodeNameView = (EditText)findViewById(R.id.limit_chnodename);
		maxPowerTextView = (TextView)findViewById(R.id.limit_maxpower);
		maxCurrentTextView = (TextView)findViewById(R.id.limit_maxcurrent);
		
		bottomView = (LinearLayout)findViewById(R.id.limit_bottom);
		item1View = (LinearLayout)findViewById(R.id.limit_bottom_item1);
		item2View = (LinearLayout)findViewById(R.id.limit_bottom_item2);
		item3View = (LinearLayout)findViewById(R.id.limit_bottom_item3);
		buttonBgView = (LinearLayout)findViewById(R.id.limit_bottom_butbg);
		lineView = (View)findViewById(R.id.limit_bottom_butline);
		
		
		// If real-time data already exists, the first channel is preselected; otherwise the
		// loading view stays until a "cn.update.realtime" broadcast makes updateView fill the
		// screen.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
			loadingBgView.setVisibility(View.GONE);
			
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			nodeNameView.setText(channelData.getName());
			maxPowerTextView.setText(channelData.getMxgg() + "瓦");
			maxCurrentTextView.setText(channelData.getMxgl() + "安");
			Editable etext = nodeNameView.getText();//获取edittext内容   
			// Puts the cursor after the last character so editing appends to the existing name.
			nodeNameView.setSelection(etext.length());
			
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		
			updateBottomView();
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is AbsListView's idle state; dropping focus there takes the cursor out
				// of the name field once scrolling stops.
				if(scrollState == 0){
					nodeNameView.clearFocus();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	
		//注册一个广播过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive,filter);
	
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//销毁广播
		if(myBroadcastRecive != null){ unregisterReceiver(myBroadcastRecive);}
	
		// Drops the pending 5-second runnable posted for message 1, so it cannot show a dialog
		// result after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	
		lineDatas.clear();
	
		SysApplication.getInstance().removeActivity(this);
	}

	//根据是否是线路选中状态更新底部的背景视图
	private void updateBottomView(){
		if(channelData == null){ return; }
		
		// Two fixed colour sets: one when the selected channel's isOc() is true and one otherwise,
		// applied to the bottom panel, its three items, the button area and the divider.
		if(channelData.isOc()){//线路选中状态
			bottomView.setBackgroundColor(0xffFEF0D8);
			
			item1View.setBackgroundColor(0xffF77B55);
			item2View.setBackgroundColor(0xffF77B55);
			item3View.setBackgroundColor(0xffF77B55);
			buttonBgView.setBackgroundColor(0xffF77B55);
			lineView.setBackgroundColor(0xffFEF0D8);
		}else{
			bottomView.setBackgroundColor(0xffBCE0AB);
			
			item1View.setBackgroundColor(0xff7AC058);
			item2View.setBackgroundColor(0xff7AC058);
			item3View.setBackgroundColor(0xff7AC058);
			buttonBgView.setBackgroundColor(0xff7AC058);
			lineView.setBackgroundColor(0xffBCE0AB);
		}
	}
	
	//返回事件响应
	public void backAction(View view){
		finish();
	}
	
	//选择设备
	public void selectDeviceAction(View view){
		ImageView imageView = (ImageView)findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, view, imageView);
		devicesView.show();
	}
	
	//进入设置
	public void settingAction(View view){
		Intent intent = new Intent(this, SwitchSettingActivity.class);
		startActivity(intent);
	}
	
	//进线设置
	public void channelSettingAction(View view){
    	// checkNetState returning 0 is treated as no network; the same three guards are repeated
    	// in check() for the save path.
    	if(Tooles.checkNetState(this) == 0){
    		Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
    		return;
    	}
		// The device must be either online or reachable over UDP. If it has a non-empty failure
		// message, that message is shown instead of the generic offline text.
		if(StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())){
			Toast.makeText(this, StaticDatas.deviceData != null&&StaticDatas.deviceData.getFailMessage() != null&&StaticDatas.deviceData.getFailMessage().length()>0?StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
    		return;
		}
		
		if(channelData == null){
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
    		return;
		}
		
		showSelectTotalChannel();
	}
	
	//设置最大功率
	public void maxPowerAction(View view){
		// maxPower is reset to 0 so that, with no specification, the save check accepts any
		// positive value.
		if(channelData != null){
			maxPower = 0;
			String mxgg = channelData.getMxgg();
			int voltage = 220;
			String type = channelData.getType();
			// Types "380" and "180" use 660 as the multiplier, all others 220. For example, type
			// "380" with specification "140" maps to 400 and gives 400*660 = 264000, a 6-digit
			// limit.
			if(type != null && (type.equals("380")||type.equals("180"))){ voltage = 660; }
			// Digit count for MaxPowerView: at least 5, or the length of the computed limit, or
			// the length of the current value when that is longer than 5.
			int maxPowerLength = 5;
			if(channelData.getSpecification() != null && channelData.getSpecification().length() > 0){
				int specification = Integer.parseInt(channelData.getSpecification());
				if(specification == 139){
					specification = 250;
				}else if(specification == 140){
					specification = 400;
				}else if(specification == 141){
					specification = 630;
				}
				maxPower = specification*voltage;
				
				maxPowerLength = (""+maxPower).length();
			}else if(mxgg != null && mxgg.length() > 0){
				// Example: with no specification and mxgg "120000", the view gets 6 digits; with
				// mxgg "800" it keeps 5.
				int leng = (""+mxgg).length();
				if(leng >= 5){ maxPowerLength = leng;}
			}
			final MaxPowerView powerView = new MaxPowerView(this, maxPowerLength, channelData.getMxgg());
			new AlertDialog.Builder(this).setTitle("选择设定的最大功率")
			.setView(powerView)
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String maxPowerTemp = powerView.getMaxPower();
					// An empty entry is turned into "0" so it hits the "must be greater than 0"
					// message instead of failing to parse.
					if(maxPowerTemp != null && maxPowerTemp.length() == 0){ maxPowerTemp = "0"; }
		    		if(maxPowerTemp.equals("0")){
		    			Toast.makeText(LimitActivity.this, "最大功率值要大于0瓦！", Toast.LENGTH_LONG).show();
		    		}else{
		    			// The value is accepted when it is within the limit, or when the limit is
		    			// 0 (no specification). With the 264000 example above, "300000" is
		    			// rejected and the limit is named in the toast.
		    			if(maxPowerTemp != null && (Integer.valueOf(maxPowerTemp) <= maxPower || maxPower == 0)){
		    				// Only the in-memory channel and the label change here; nothing is
		    				// sent until saveAction.
		    				channelData.setMxgg(maxPowerTemp);
			    			maxPowerTextView.setText(channelData.getMxgg()+"瓦");
		    			}else{
		    				Toast.makeText(LimitActivity.this, "超过"+channelData.getName()+"的最大功率额定值"+maxPower+"瓦了", Toast.LENGTH_LONG).show();
		    			}
		    		}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			}).show();
		}
	}
	
	//设置最大电流
	public void maxCurrentAction(View view){
		if(channelData != null){
			// 135 is the default limit when there is no specification; it is also the fallback
			// when the computed value is below 1.
			maxCurrent = 135;
			int maxCurrentLength = 3;
			if(channelData.getSpecification() != null && channelData.getSpecification().length() > 0){
				int specification = Integer.parseInt(channelData.getSpecification());
				if(specification == 139){
					specification = 250;
				}else if(specification == 140){
					specification = 400;
				}else if(specification == 141){
					specification = 630;
				}
				// The limit is 1.5 times the mapped specification, rounded. For example, "140"
				// maps to 400 and gives 600 (3 digits); "0" gives 0, which falls back to 135.
				maxCurrent = (int)Math.round(specification*1.5);
				if(maxCurrent < 1){ maxCurrent = 135;}
				
				maxCurrentLength = (""+maxCurrent).length();
			}
			final MaxPowerView currentView = new MaxPowerView(this, maxCurrentLength, channelData.getMxgl());
			new AlertDialog.Builder(this).setTitle("选择设定的最大电流")
			.setView(currentView)
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String maxPowerTemp = currentView.getMaxPower();
					if(maxPowerTemp != null && maxPowerTemp.length() == 0){ maxPowerTemp = "0"; }
		    		if(maxPowerTemp.equals("0")){
		    			Toast.makeText(LimitActivity.this, "最大电流值要大于0安！", Toast.LENGTH_LONG).show();
		    		}else{
		    			// Same rule as the power dialog, but maxCurrent is never 0 here because of
		    			// the 135 fallback, so a bound always applies.
		    			if(maxPowerTemp != null && (Integer.valueOf(maxPowerTemp) <= maxCurrent || maxCurrent == 0)){
		    				channelData.setMxgl(maxPowerTemp);
			    			maxCurrentTextView.setText(channelData.getMxgl()+"安");
		    			}else{
		    				Toast.makeText(LimitActivity.this, "超过"+channelData.getName()+"的最大电流额定值"+maxCurrent+"安了", Toast.LENGTH_LONG).show();
		    			}
		    		}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			}).show();
		}
	}
	
	//保存事件
	public void saveAction(View view){
		if(check()){
			String nodeName = nodeNameView.getText().toString();
			// The name is written into channelData before sending, so both transports send the
			// edited name.
			channelData.setName(nodeName);
			
			// Online mode sends all limit fields in one IntefaceManager call; its replies arrive
			// as handler messages 1 to 5.
			if(StaticDatas.deviceData.isOnline()){
				alertDialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
				alertDialog.show();
				IntefaceManager.sendLimit(channelData, handler);//发送限制参数
			}else if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
				alertDialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
				alertDialog.show();
				udpTag = 1;
				udpFailed = false;
				UDPManager.getInstance().sendModifyName(channelData.getInfoId(), nodeName, handler);//UDP修改名称
			}
		}
	}
	
	//列表项点击事件响应
	public void itemClickAction(View view){
		// Each list item carries its ChannelData as the view tag; a null tag leaves the screen
		// unchanged but still clears the selection field.
		channelData = (ChannelData)view.getTag();
		if(channelData != null){
			nodeNameView.setText(channelData.getName());
			maxPowerTextView.setText(channelData.getMxgg() + "瓦");
			maxCurrentTextView.setText(channelData.getMxgl() + "安");
			Editable etext = nodeNameView.getText();//获取edittext内容   
			nodeNameView.setSelection(etext.length());
			//刷新数据列表
			adapter.notifyDataSetChanged();
			//刷新底部
			updateBottomView();
		}
	}
	
	
	//显示选择总线数量列表
	private void showSelectTotalChannel(){
		//数据库查询当前线路的总进线数据
		WiringDB wiringDB = new WiringDB(this);
		wiringDB.open();
		// The stored upstream line for this channel is an infoId of another line, or "-1" for a
		// direct incoming connection.
		String totalChannelId = wiringDB.getTotalChannelId(channelData.getInfoId());
		wiringDB.close();
		// -1 means no item is preselected, which happens when the stored id matches none of the
		// listed lines.
		int selectLine = -1;
		List<String> channels = new ArrayList<String>();
		lineDatas.clear();
		int tempValue = 0;
		if(StaticDatas.realTimeData != null){
			for(ChannelData data:StaticDatas.realTimeData.getLineDatas()){
				String relayId = data.getInfoId();
				// The current channel is excluded, so positions in channels and lineDatas stay
				// equal. For example, with lines A, B and C and B selected, the list is A, C and
				// then the direct item at index 2.
				if(relayId != null && !relayId.equals(channelData.getInfoId())){
					String name = data.getName();
					if(name == null){name = "";}
					channels.add(name);
					lineDatas.add(data);
					if(totalChannelId != null && totalChannelId.length() > 0 && relayId != null && relayId.equals(totalChannelId)){
						selectLine = tempValue;
					}
					tempValue++;
				}
			}
		}
		// The direct-connection entry is always last, at index lineDatas.size(), which is how
		// showtotalChannelDialog recognises it.
		channels.add("进线直连");
		final String[] channelItems = channels.toArray(new String[channels.size()]);
		//已选择进线直连时选中最后一项
		if (totalChannelId != null && totalChannelId.length() > 0 && totalChannelId.equals("-1")) {
			// tempValue equals the number of listed lines here, which is the index of the appended
			// direct item.
			selectLine = tempValue;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择它要接入的线路？");
		builder.setSingleChoiceItems(channelItems, selectLine, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing any row, including the preselected one, closes this list and opens the
				// confirmation dialog.
				showtotalChannelDialog(which);
				dialog.dismiss();
			}
		});
		builder.create().show(); 
	}
	
	//显示通道选择对话框
	@SuppressWarnings("deprecation")
	private void showtotalChannelDialog(final int position)
	{
		String selectName = channelData.getName();
		String txt = "您是否确定"+selectName+"是进线直连？";
		
		// Any position past the end of lineDatas is the direct-connection row, so the default
		// message is kept.
		if(lineDatas != null && position < lineDatas.size() ){
			String relayName = lineDatas.get(position).getName();
			txt = "您是否确定"+selectName+"接入"+ relayName +"？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(txt);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				String fromRelayId = channelData.getInfoId();
				// "-1" is sent as the target for the direct-connection choice, matching the value
				// read back from WiringDB.
				String toRelayId = "-1";
				if(lineDatas != null && position < lineDatas.size()){
					toRelayId = lineDatas.get(position).getInfoId();
				}
				
				if(fromRelayId == null || toRelayId == null){ return;}
				
				// Online mode uses IntefaceManager, whose replies arrive as handler messages such
				// as 4 and 5. UDP mode sets step 4, which updateUdpTag handles as a single
				// request.
				if(StaticDatas.deviceData.isOnline()){
					alertDialog = Tooles.createLoadingDialog(LimitActivity.this, "保存中，请稍等...");
					alertDialog.show();
					IntefaceManager.sendWiring(fromRelayId, toRelayId, handler);
				}else if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
					alertDialog = Tooles.createLoadingDialog(LimitActivity.this, "保存中，请稍等...");
					alertDialog.show();
					udpTag = 4;
					UDPManager.getInstance().sendModifyZNO(fromRelayId, toRelayId, handler);
				}
			}});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	//数据检测
	private boolean check(){
		String nodeName = nodeNameView.getText().toString();
		
		// Name and selection are validated before the network checks, so an empty name is reported
		// even when offline.
		if(channelData == null){
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(nodeName.length() == 0){
			Toast.makeText(this, "线路名称不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
    	if(Tooles.checkNetState(this) == 0){
    		Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
    		return false;
    	}
		if(StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())){
			Toast.makeText(this, StaticDatas.deviceData != null&&StaticDatas.deviceData.getFailMessage() != null&&StaticDatas.deviceData.getFailMessage().length()>0?StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
    		return false;
		}
		return true;
	}
	
	//更新界面
	private void updateView(){
		// Without data there is nothing to select, and the loading view stays visible.
		if(StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDatas().size() <= 0){ return; }
		
		
		if(loadingBgView.getVisibility() == View.VISIBLE){ loadingBgView.setVisibility(View.GONE);}
		
		// channelData is null at startup or after a device switch; the first channel is then
		// taken, and its stored values fill the labels.
		if(channelData == null){
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			nodeNameView.setText(channelData.getName());
			maxPowerTextView.setText(channelData.getMxgg() + "瓦");
			maxCurrentTextView.setText(channelData.getMxgl() + "安");
		}else{
			//当前选中的
			String infoId = channelData.getInfoId();
			// Reading the values back from the labels keeps power and current edited in the
			// dialogs but not yet saved, because the fresh object from the broadcast would
			// otherwise carry the device's older values.
			String tMaxPower = maxPowerTextView.getText().toString().replace("瓦", "");
			String tMaxCurrent = maxCurrentTextView.getText().toString().replace("安", "");
			if(tMaxPower == null || tMaxPower.length() == 0){ tMaxPower = channelData.getMxgg();}
			if(tMaxCurrent == null || tMaxCurrent.length() == 0){ tMaxCurrent = channelData.getMxgl();}
			ChannelData cpData = null;
			String uInfoId = null;
			for(ChannelData data: StaticDatas.realTimeData.getDatas()){
				uInfoId = data.getInfoId();
				if(uInfoId != null && infoId != null){
					if(uInfoId.equals(infoId)){
						cpData = data;
						break;
					}
				}
			}
			//用新数据替换当前选中项，保留界面上的功率和电流
			if(cpData != null){
				channelData = cpData;
				channelData.setMxgg(tMaxPower);
				channelData.setMxgl(tMaxCurrent);
			}
		}
		
		// The adapter may not exist yet when onCreate found no data; it is created on the first
		// refresh.
		if(adapter == null){
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		updateBottomView();
	}
	
	//更新UDPTag
	private void updateUdpTag(boolean success){
		// Failures are recorded first, so the next step is still sent after a failed step.
		if(!success){ udpFailed = true;}
		if(udpTag == 1){//名称修改
			udpTag = 2;
			// This reads the power field, e.g. "1200瓦" gives 1200; anything non-numeric falls back
			// to 1.
			String maxPowerTemp = maxPowerTextView.getText().toString().replace("瓦", "");
			int maxPowerValue = 1;
			if(maxPowerTemp != null && Tooles.isNumber(maxPowerTemp)){
				maxPowerValue = Integer.parseInt(maxPowerTemp);
			}
			UDPManager.getInstance().sendModifyPWR(channelData.getInfoId(), maxPowerValue, handler);
		}else if(udpTag == 2){//功率修改
			udpTag = 3;
			// Current counterpart of the power step: the label text without "安" is used, or 1 if
			// it is not numeric.
			String maxCurrentTemp = maxCurrentTextView.getText().toString().replace("安", "");
			int maxCurrentValue = 1;
			if(maxCurrentTemp != null && Tooles.isNumber(maxCurrentTemp)){
				maxCurrentValue = Integer.parseInt(maxCurrentTemp);
			}
			UDPManager.getInstance().sendModifyCUR(channelData.getInfoId(), maxCurrentValue, handler);
		}else if(udpTag == 3){//电流修改
			// Step 3 ends the chain: the dialog closes, and a device config refresh is requested
			// only when none of the three steps failed.
			udpTag = 0;
			if(alertDialog != null){alertDialog.dismiss();}
			if(!udpFailed){
				RealTimeUDP realTimeUdp = RealTimeUDP.getInstance();
				realTimeUdp.context = LimitActivity.this;
				realTimeUdp.sendSwitchConfig();
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}else if(udpTag == 4){//总进修改
			// The wiring step is judged by its own reply alone and does not look at udpFailed.
			if(alertDialog != null){alertDialog.dismiss();}
			if(success){
				// RealTimeUDP is given this activity as its context before sendSwitchConfig is
				// called.
				RealTimeUDP realTimeUdp = RealTimeUDP.getInstance();
				realTimeUdp.context = LimitActivity.this;
				realTimeUdp.sendSwitchConfig();
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on the main thread, so both the UDP replies and the IntefaceManager replies can touch
	 * views directly.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 9 and 10 are the UDP replies: success or failure of the request that matches the
			// current udpTag.
			case 9:
				updateUdpTag(true);
				break;
			case 10:
				updateUdpTag(false);
				break;
			case 1:
				//发送指令后最多5秒没接收到返回结果
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			case 2://修改失败
				if(alertDialog != null){alertDialog.dismiss();}
				Toast.makeText(LimitActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 3://修改成功
				if(alertDialog != null){alertDialog.dismiss();}
				Toast.makeText(LimitActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 4://保存成功
				if(alertDialog != null){alertDialog.dismiss();}
				Toast.makeText(LimitActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 5://保存失败
				if(alertDialog != null){alertDialog.dismiss();}
				Toast.makeText(LimitActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	//实现一个BroadcastReceiver
	private class MyBroadcastReciver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Action strings match the two registered in onCreate; any other action is ignored.
			if (action.equals("cn.update.realtime")) {
				//更新界面
				updateView();
			} else if (action.equals("cn.update.selectDevice")){//设备选择完成后更新界面
				// Clearing the selection makes updateView take the first channel of the new device
				// instead of looking for the old infoId.
				channelData = null;
				if(adapter != null){adapter.notifyDataSetChanged();}
				
				updateView();
				listView.smoothScrollToPosition(0);//列表移动到顶部
			}
		}
	}
}
