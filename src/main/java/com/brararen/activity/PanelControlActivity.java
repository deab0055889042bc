/*
 * Shows the state of a power panel from the shared real-time data held in StaticDatas and lets the
 * user switch it on or off. onCreate registers a receiver for the "cn.update.realtime" broadcast,
 * and each broadcast calls updateView to sync three views to the latest panel state. A tap on the
 * control button runs check(), which walks through network, device and connection-mode conditions.
 * Only when check() passes does it send an "ON" or "OFF" command. The screen itself never changes
 * the selected state after sending; it waits for the next broadcast.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.toole.Tooles;

/**电箱控制
 */
public class PanelControlActivity extends BaseActivity
{
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageButton button;
	
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.panelcontrol);
		 imageView1 =  (ImageView) findViewById(R.id.img1);
		 imageView2 =  (ImageView) findViewById(R.id.img2);
		 button =  (ImageButton)findViewById(R.id.img3);
		 
		// The receiver is registered before the first updateView, and onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		
		updateView();
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (myBroadcastRecive != null)
		{
			unregisterReceiver(myBroadcastRecive);
		}
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A receiver only gets actions its filter names, so this branch always runs, but it
			// keeps the receiver correct if more actions are added to the filter.
			if (action.equals("cn.update.realtime"))
			{
					updateView();
			}
		}
	}
	
	/// <summary>
	/// 返回
	/// </summary>
	/// <param name="view"></param>
	public void backAction(View view)
	{
		this.finish();
	}
	
	/**电箱控制*/
	public void controlAction(View view)
	{
		if (check() == true)
		{
			String panel = "";
			// The button's selected state mirrors panel state "2", as set by updateView, so the
			// command is the opposite of what is shown: selected sends "OFF", unselected sends
			// "ON".
			if(button.isSelected())
			{
				panel="OFF";
			}else
			{
				panel="ON";
			}
			
			// No handler is passed, so nothing reports back here; the views change only when a
			// later broadcast brings a new panel state.
			IntefaceManager.sendPanelControl(panel, null);
		}
	}
	
	/**
	 * Returns true only if all of these hold, checked in this order: a network exists, the device
	 * data exists and is online, the mode is "LAN" or the device uses UDP, and a non-empty panel
	 * state has been received. Each failing step shows its own toast and stops.
	 */
	private boolean check()
	{
		int type = Tooles.checkNetState(this);
		if (type == 0)// 无网络
		{
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		        return false;
		}
		else
		{
			if (StaticDatas.deviceData == null || StaticDatas.deviceData.isOnline() == false)// 不在线
			{
				String msg = "您连接的电箱不在线！";
				// A non-empty failure message from the device replaces the default offline text.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0)
				{
					msg = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			        return false;
			}
			else
			{
				if (StaticDatas.WanORLan.equals("LAN") || StaticDatas.deviceData.isUDP())
				{
					if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getPanelState() != null && StaticDatas.realTimeData.getPanelState().length() != 0)
					{
						return true;
					}
					else
					{
						Toast.makeText(this, "您连接的电箱不支持此功能！", Toast.LENGTH_SHORT).show();
					                return false;
					}
				}
				else
				{
					Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
	}
	
	private void updateView()
	{
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getPanelState() != null && StaticDatas.realTimeData.getPanelState().length() > 0)
		{
			String status =StaticDatas.realTimeData.getPanelState();
			// Views change only when they differ from the new state. Any value other than "1" or
			// "2" leaves them as they are.
			if (status.equals("1") && button.isSelected())
			{
				 imageView1.setSelected(false);
				 imageView2.setSelected(false);
				 button.setSelected(false);
				
			}
			else if (status.equals("2") && !button.isSelected())
			{
				 imageView1.setSelected(true);
				 imageView2.setSelected(true);
				 button.setSelected(true);
			}
		}
	}
	
}
