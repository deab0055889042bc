package com.brararen.activity;

import android.app.Activity;

import com.brararen.model.ChannelData;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {

	//当前操作的线路
	public ChannelData channelData;
	//当前设备的mac
	public String mac;
}
