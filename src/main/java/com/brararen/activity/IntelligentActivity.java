/*
 * Shows a pull-to-refresh list of combined scenes for the currently selected device and lets the
 * user open, add or delete them. Loading and deleting go through IntefaceManager, which is given
 * the shared combineScenData list and a HandlerUtil handler. Results come back as message codes to
 * handlerMessage, which updates the empty-state views, the loading overlay and the adapter. The
 * list reloads on every resume, on swipe refresh, and when a cn.update.selectDevice broadcast
 * arrives, which also re-reads the device id kept in mac.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brararen.adapter.IntelligentAdapter;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.AlarmType;
import com.brararen.model.CombineScenData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.util.ArrayList;
import java.util.List;

public class IntelligentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		HandlerUtil.OnReceiveMessage {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView lvListvew;
	private IntelligentAdapter intelligentAdapter;
	/**
	 * Handed to sendCombineScene for loading, cleared by the device broadcast and shrunk by code
	 * 3, so its size drives the empty-state views.
	 */
	public List<CombineScenData> combineScenData = new ArrayList<CombineScenData>();
	private HandlerUtil.HandlerMessage handler;
	private RelativeLayout loadingbg;
	/**
	 * Loading dialog shown while a delete is pending; codes 3 and 4 dismiss it.
	 */
	private Dialog dialog;
	private View v_line;
	private LinearLayout ll_img;
	private AlarmType alarmType = null;
	/**
	 * Row position awaiting deletion, set before sendCombineDelete so code 3 can remove that row;
	 * deleting the third row stores 2.
	 */
	private int deleteCode = 0;
	/**
	 * Device login id sent with delete requests; stays empty when no device or login id is
	 * available at creation.
	 */
	private String mac = "";
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void handlerMessage(Message msg) {
		// Codes 1 and 2 end a load and both hide loadingbg and stop the refresh spinner, but only
		// code 1 notifies the adapter; codes 3 and 4 end a delete.
		switch (msg.what) {
		case 1:
			// A non-empty list shows the divider and hides ll_img; an empty list does the reverse.
			if (combineScenData != null && combineScenData.size() > 0) {
				v_line.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.GONE);
			}else {
				v_line.setVisibility(View.GONE);
				ll_img.setVisibility(View.VISIBLE);
			}
			loadingbg.setVisibility(View.GONE);
			intelligentAdapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 2:
			if (combineScenData != null && combineScenData.size() > 0) {
				v_line.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.GONE);
			}else {
				v_line.setVisibility(View.GONE);
				ll_img.setVisibility(View.VISIBLE);
			}
			loadingbg.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			// Removes by index, so deleteCode must still point at the deleted row; the adapter is
			// notified before the empty-state check so list and views agree.
			combineScenData.remove(deleteCode);
			intelligentAdapter.notifyDataSetChanged();
			if (combineScenData != null && combineScenData.size() > 0) {
				v_line.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.GONE);
			}else {
				v_line.setVisibility(View.GONE);
				ll_img.setVisibility(View.VISIBLE);
			}
			Toast.makeText(IntelligentActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			if (dialog != null) {
				dialog.dismiss();
			}
			if (combineScenData != null && combineScenData.size() > 0) {
				v_line.setVisibility(View.VISIBLE);
				ll_img.setVisibility(View.GONE);
			}else {
				v_line.setVisibility(View.GONE);
				ll_img.setVisibility(View.VISIBLE);
			}
			Toast.makeText(IntelligentActivity.this, "删除失败",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent);
		// Created before initview and the first initdata so every request can post its result back
		// to handlerMessage.
		handler = new HandlerUtil.HandlerMessage(this);
		if (StaticDatas.deviceData != null&&StaticDatas.deviceData.getLoginId()!=null) {
			mac = StaticDatas.deviceData.getLoginId();
		}
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("cn.update.selectDevice");
	    myBroadcastRecive = new MyBroadcastReciver();
	    // Stays registered until onDestroy, so a device change is picked up even while another
	    // screen is in front.
	    registerReceiver(myBroadcastRecive,intentFilter);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the front, for example after
		// IntelligentAddActivity closes.
		initdata();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.selectDevice")) {
				// Old scenes are cleared so rows from the previous device are not shown; mac keeps
				// its old value if the new device has no login id.
				combineScenData.clear();
				if (StaticDatas.deviceData != null&&StaticDatas.deviceData.getLoginId()!=null) {
					mac = StaticDatas.deviceData.getLoginId();
				}
				initdata();
			}
		}
	}
	
	private void initdata() {
		if (intelligentAdapter != null) {
			// Redraws with the current, possibly just cleared, list before the request refills it.
			intelligentAdapter.notifyDataSetChanged();
		}
		IntefaceManager.sendCombineScene(combineScenData, handler);
	}

	private void initview() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		// 设置刷新时动画的颜色
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);

		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		intelligentAdapter = new IntelligentAdapter(this);
		lvListvew.setAdapter(intelligentAdapter);
		lvListvew.setOnItemClickListener(onItemClick);
		loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
		v_line = findViewById(R.id.v_line);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		intelligentAdapter.setOnDeleteClick(new IntelligentAdapter.IntelligentLisListener() {

			@Override
			public void onDeleteClick(final int position) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						IntelligentActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除该智能编排？");
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Here dialog is the callback parameter, not the field, so only
								// the confirmation closes.
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// Inside this callback dialog means the activity field, because
								// the parameter is named dialogInterface.
								dialogInterface.dismiss();
								try {
									// get throws if position is no longer valid, which lands in
									// the catch and shows the failure toast instead.
									String dataId = combineScenData
											.get(position).getId() + "";
									deleteCode = position;
									IntefaceManager.sendCombineDelete(mac,
											dataId, handler);
									// The loading dialog is created after the request is sent, so
									// the catch only dismisses one left over from an earlier
									// delete.
									dialog = Tooles.createLoadingDialog(IntelligentActivity.this, "删除数据中，请稍后...");
									dialog.show();
								} catch (Exception e) {
									Toast.makeText(IntelligentActivity.this,
											"删除失败", Toast.LENGTH_SHORT).show();
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}
						});
				builder.create().show();
			}
		});
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Exceptions, such as a stale position after the list changed, are swallowed and
				// the tap does nothing.
				if (combineScenData != null && combineScenData.size() > 0) {
					Intent intelligentDat = new Intent(IntelligentActivity.this,
							IntelligentDataActivity.class);
					intelligentDat.putExtra("update",
							combineScenData.get(position).getId());
					if (alarmType != null) {
						intelligentDat.putExtra("AlarmType", alarmType);
					}
					startActivity(intelligentDat);
				}
			} catch (Exception e) {
			}
		}
	};

	public void selectDeviceAction(View view) {
		ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
		// Anchors the device picker to the tapped view and hands it the selecticon image.
		DevicesView btnview = new DevicesView(IntelligentActivity.this, view,
				selectIcon);
		btnview.show();
	}

	public void addAction(View view) {
		Intent intelligentAdd = new Intent(IntelligentActivity.this,
				IntelligentAddActivity.class);
		// A newly added scene appears through the onResume reload when this screen comes back.
		intelligentAdd.putExtra("AddUpdate", "add");
		startActivity(intelligentAdd);
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Unlike initdata, this does not notify the adapter first; the spinner stops when code 1
		// or 2 arrives.
		IntefaceManager.sendCombineScene(combineScenData, handler);
	}
}
