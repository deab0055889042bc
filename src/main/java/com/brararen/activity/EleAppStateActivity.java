/*
 * Shows alarm records from StaticDatas.alarmData in a list and deletes the ones the user selects.
 * Tapping an item toggles its record in curSelectDatas, keyed by autoid. Deletion needs
 * confirmation, a network connection and an online current device; then it sends the sorted ids
 * through IntefaceManager. The broadcast "cn.update.alarm" creates or refreshes the adapter once
 * data exists, and "cn.update.selectDevice" clears the selection and resets the filter label.
 * Handler message 1 schedules the success message 3 after three seconds, and message 2 reports a
 * failure.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.EleAppStateAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.AlarmRecData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;
import com.brararen.view.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class EleAppStateActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
	public TextView screenTextView;
	private ImageView screenIconView;
	private RelativeLayout loadingBgView;
	private ListView listView;
	public EleAppStateAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Selected records keyed by autoid, so each record is selected at most once. It is cleared on
	 * a device switch, after a successful delete and in onDestroy.
	 */
	public HashMap<String,AlarmRecData> curSelectDatas=new HashMap<String,AlarmRecData>();
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eleappstate);
		handler = new HandlerUtil.HandlerMessage(this);
		screenTextView = (TextView)findViewById(R.id.screentext);
		screenIconView = (ImageView)findViewById(R.id.screenicon);
		loadingBgView= (RelativeLayout)findViewById(R.id.loadingbg);
		listView = (ListView)findViewById(R.id.info_list);
		// Without alarm data the loading background stays until a "cn.update.alarm" broadcast
		// creates the adapter.
		if(StaticDatas.alarmData !=null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new EleAppStateAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.update.alarm");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive=new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		curSelectDatas.clear();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	/***
	 * 返回
	 * @param view
	 */
	public void backAction(View view){
		finish();
	}
	
	/***
	 * 顶部电箱列表筛选
	 * @param view
	 */
	public void selectDeviceAction(View view){
		ImageView deviceIconView = (ImageView)findViewById(R.id.selecticon);
		DevicesView popupView = new DevicesView(this,view,deviceIconView);
		popupView.show();
	}
	/***
	 * 顶部安装地筛选
	 * @param view
	 */
	public void screenAction(View view){
		// The location filter opens only once StaticDatas.eleApplData is loaded.
		if(StaticDatas.eleApplData != null){
			OptionsPopupWindow popWindow = new OptionsPopupWindow(this,view,screenTextView,screenIconView);
			popWindow.show();
		}
	}
	/***
	 * 删除报警信息
	 * @param view
	 */
	public void deleteAction(View view){
		if(curSelectDatas.size() > 0){
		    CustomDialog.Builder builder=new CustomDialog.Builder(this);
			   builder.setMessage("您确实要删除选中的信息吗？");
			   builder.setTitle("提示");
			   builder.setPositiveButton("确认",
			     new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			     dialog.dismiss();
			     deleteInfo();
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
		}else{
			Toast.makeText(this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
		}
	}
	/***
	 * 应用工具
	 * @param view
	 */
	public void eleappAction(View view){
		startActivity(new Intent(EleAppStateActivity.this,EleApplActivity.class));
	}
	/***
	 * 添加
	 * @param view
	 */
	public void addAction(View view){
		Intent intent  = new Intent(EleAppStateActivity.this,AddEleApplActivity.class);
		// The value -1 for "selectPosition" is passed on to the add screen.
		intent.putExtra("selectPosition", -1);
		startActivity(intent);
	}
	/***
	 * 列表点击
	 * @param view
	 */
	public void itemClickAction(View view){
		// Each item's tag holds its AlarmRecData. A tap adds an unselected record or removes a
		// selected one; records without an autoid are ignored.
		AlarmRecData curAlarmRecData = (AlarmRecData)view.getTag();
		if(curAlarmRecData != null && curAlarmRecData.getAutoid() != null){
			AlarmRecData findData = curSelectDatas.get(curAlarmRecData.getAutoid());
			if(findData == null){
				curSelectDatas.put(curAlarmRecData.getAutoid(), curAlarmRecData);
			}else{
				curSelectDatas.remove(curAlarmRecData.getAutoid());
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("cn.update.alarm")){
				if(StaticDatas.alarmData !=null){
					if(adapter == null){
						loadingBgView.setVisibility(View.GONE);
						adapter=new EleAppStateAdapter(EleAppStateActivity.this);
						listView.setAdapter(adapter);
					  }else{
						adapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals("cn.update.selectDevice")){
				// Switching the device clears the selection, sets the filter label to "全部" and
				// scrolls the list back to the top.
				curSelectDatas.clear();
				screenTextView.setText("全部");
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					 listView.smoothScrollToPosition(0);
				}
			}
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch(msg.what){
		case 1:
			// Success is shown only after message 3 arrives three seconds later; the loading
			// dialog stays up until then.
			handler.sendEmptyMessageDelayed(3, 3000);
			break;
		case 2:
			if(dialog != null){
				dialog.dismiss();
			}
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			if(curSelectDatas != null && StaticDatas.alarmData != null){
				curSelectDatas.clear();
			}
			if(dialog != null){
				dialog.dismiss();
			}
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	private void deleteInfo(){
		// A network state of 0 means no connection. If the current device is missing or offline,
		// its non-empty failure message is shown instead of the default text.
		int w = Tooles.checkNetState(this);
		if(w != 0){
			if(StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()){
				String msg = "您连接的电箱不在线！";
				String serviceMsg = StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
				if(serviceMsg != null && serviceMsg.length() > 0){
					msg = serviceMsg;
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}else{
				if(curSelectDatas.size() == 0){
					Toast.makeText(this, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
				}else{
					Set<String> infoIds  = curSelectDatas .keySet();
					ArrayList<String> deleteInfo = new ArrayList<String>(infoIds);
					// The ids are sorted as strings, so "10" comes before "9".
					Collections.sort(deleteInfo);
					dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
		    		dialog.show();
					IntefaceManager.sendDeleteAlarms(deleteInfo, handler);
				}
			}
		}else{
			 Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
}
