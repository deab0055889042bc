/*
 * Lets the user pick a set of terminals (channels) from a grid and a switching action, then stores
 * them as one ExecuteChannelsData entry in the shared StaticDatas.executeChannelsData list. It
 * either replaces the entry at index "update" or appends a new one. onCreate seeds the selection
 * from the edited entry and gathers the channels already used by every other entry into
 * channelList, and both itemClickAction and saveAction refuse those channels. The selection lives
 * in curSelectDatas and is copied as a sorted list under the "线路" key of datas after each click.
 * The grid adapter is created only once StaticDatas.realTimeData has data, either at start or when
 * the "cn.update.realtime" broadcast arrives.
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
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.ExecuteLimitAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ExecuteChannelsData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExecuteLimitActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private GridView listView;
	private ExecuteLimitAdapter adapter;

	/**
	 * Public; holds the current selection as a List<ChannelData> under the key "线路", filled in
	 * onCreate and itemClickAction and read back in saveAction.
	 */
	public HashMap<String, Object> datas = new HashMap<String, Object>();
	/**
	 * Selected channels keyed by infoId, so selecting the same id twice keeps a single entry.
	 */
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();

	/**
	 * Channel ids already used by the other saved entries; a click or a save with one of these ids
	 * is refused.
	 */
	private List<String> channelList = new ArrayList<String>();
	private List<String> channelListName = new ArrayList<String>();
	/**
	 * Display names of selected channels that clash with channelList, rebuilt on each save to form
	 * the warning text.
	 */
	private List<String> channelRepeat = new ArrayList<String>();

	private ExecuteChannelsData executeChannelsData = new ExecuteChannelsData();

	private TextView statusView;

	private HandlerUtil.HandlerMessage handler;

	private MyBroadcastReciver myBroadcastRecive;
	private Dialog dialog;

	private RelativeLayout loadingBgView;

	private String strChannelRepeat = "";
	private String strChannel = "";
	private String strChannelsName = "";

	private String message = "";
	@Override
	public void handlerMessage(Message msg) {

		// Message 1 waits five seconds and then sends 3, and 9 sends 3 at once; 3 reports success
		// and closes the screen, while 2 and 10 only close the loading dialog and report failure,
		// leaving the screen open.
		switch (msg.what) {
		case 1:
			handler.sendEmptyMessageDelayed(3, 5 * 1000);
			break;
		case 2:// 关闭编辑弹窗
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(ExecuteLimitActivity.this, message+"失败", Toast.LENGTH_SHORT)
			.show();
			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(ExecuteLimitActivity.this, message+"成功", Toast.LENGTH_SHORT)
					.show();
			finish();
			break;
		case 9:
			handler.sendEmptyMessage(3);
			break;
		case 10:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(ExecuteLimitActivity.this, message+"失败", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	/**
	 * Index of the entry being edited in StaticDatas.executeChannelsData, or -1 from the intent
	 * default when a new entry is being added.
	 */
	private int update = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executeChannelsData = (ExecuteChannelsData) getIntent()
					.getSerializableExtra("ExecuteChannelsData");
		}

		setContentView(R.layout.executelimitview);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		listView = (GridView) findViewById(R.id.add_list);
		statusView = (TextView) findViewById(R.id.execute_status);

		if (update > -1) {
			String channels = executeChannelsData.getChannels();

			// The stored channels are a comma-separated id list; "3,7" yields two ChannelData
			// objects named from StaticDatas.nodeDatas, or "" when an id has no name there, and
			// empty pieces are skipped.
			String[] strnodeid = channels.split(",");
			if (channels.contains(",")) {
				strnodeid = channels.split(",");
			}
			List<ChannelData> cDatas = new ArrayList<ChannelData>();
			for (int j = 0; j < strnodeid.length; j++) {
				String key = strnodeid[j];
				if (key != null && key.length() > 0) {
					String nodeName = StaticDatas.nodeDatas.get(key);
					if (nodeName == null) {
						nodeName = "";
					}
					ChannelData data = new ChannelData();
					data.setInfoId(key);
					data.setName(nodeName);
					cDatas.add(data);
					curSelectDatas.put(data.getInfoId(), data);// 暂存
				}
			}
			datas.put("线路", cDatas);
			statusView.setText(executeChannelsData.getStatus());
		} else {
			statusView.setText("合闸");
		}

		// Without real-time data the loading background stays visible and no adapter is set; the
		// broadcast receiver completes this later.
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new ExecuteLimitAdapter(ExecuteLimitActivity.this);
			listView.setAdapter(adapter);
		}

		// Joins the channels of every other entry, skipping the one being edited so its own ids
		// are not counted as taken; with entries "1,2" and "5" and update 1, strChannel becomes
		// "1,2," before Tooles.StringReplace1 turns it into a list.
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size()>0) {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				if (!(update > -1 && update == i)) {
					ExecuteChannelsData cData = StaticDatas.executeChannelsData
							.get(i);
					strChannel += cData.getChannels() + ",";
					strChannelsName += cData.getChannelsName() + ",";
				}
			}
			if (strChannel.length() > 0) {
				channelList = Tooles.StringReplace1(strChannel);
				channelListName = Tooles.StringReplace1(strChannelsName);
			}
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		ExecuteLimitActivity.this.registerReceiver(myBroadcastRecive,
				intentFilter);// 注册广播;

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		datas.clear();
		curSelectDatas.clear();
		if (myBroadcastRecive != null) {
			// The receiver registered in onCreate must be unregistered here, or the system keeps a
			// reference to this destroyed activity.
			ExecuteLimitActivity.this.unregisterReceiver(myBroadcastRecive);
		}
		if (channelList != null) {
			channelList.clear();
			channelList = null;
		}
		if (channelListName != null) {
			channelListName.clear();
			channelListName = null;
		}
		if (channelRepeat != null) {
			channelRepeat.clear();
			channelRepeat = null;
		}
		// Drops queued messages, including a delayed 3 posted by message 1, so no toast or finish
		// runs after destroy.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * Last action text read in statusSelectAction; saveAction reads statusView directly instead.
	 */
	String status = "合闸";

	public void backAction(View view) {
		finish();
	}

	public void itemClickAction(View view) {
		ChannelData data = (ChannelData) view.getTag();
		if (data != null) {
			// A selected item is toggled off; an unselected one is added unless another entry
			// already uses its id.
			if (view.isSelected()) {
				curSelectDatas.remove(data.getInfoId());// 暂存
			} else {
				String id = data.getInfoId();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						if (id.equals(channelList.get(i))) {
							Toast.makeText(ExecuteLimitActivity.this,
									"该智能终端已设置过执行动作，请选择其他智能终端！",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				curSelectDatas.put(data.getInfoId(), data);// 暂存
			}
			// Rebuilds the list in ascending string order of ids, so "10" sorts before "2", then
			// asks the adapter to redraw.
			List<ChannelData> array = new ArrayList<ChannelData>();
			Set<String> keys = curSelectDatas.keySet();
			List<String> keyList = new ArrayList<>(keys);
			Collections.sort(keyList);
			for (String key : keyList) {
				array.add(curSelectDatas.get(key));
			}
			datas.put("线路", array);
			adapter.notifyDataSetChanged();
		}
	}

	public void statusSelectAction(View view) {

		// Preselects index 1 when the label reads "分闸", otherwise index 0; picking an item only
		// changes the label, which saveAction later stores.
		status = statusView.getText().toString();
		int select = 0;
		if (status != null && status.equals("分闸")) {
			select = 1;
		}
		final String[] items = { "合闸", "分闸" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择执行动作");
		builder.setSingleChoiceItems(items, select,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String selectItem = items[which];
						statusView.setText(selectItem);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void saveAction(View view) {

		// 获取已选择的线路
		String channels = "";
		String channelsName = "";
		@SuppressWarnings("unchecked")
		List<ChannelData> zhData = (List<ChannelData>) datas.get("线路");
		if (channelRepeat != null) {
			channelRepeat.clear();
		}
		strChannelRepeat = "";
		// Each selected id found in channelList adds its name to channelRepeat; if any were found
		// the names are joined with "、" (A and B give "A、B"), shown in a toast, and nothing is
		// saved.
		if (zhData != null && zhData.size() > 0) {
			for (ChannelData data : zhData) {
				String infoId = data.getInfoId();
				String name = data.getName();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						if (infoId.equals(channelList.get(i))) {
							channelRepeat.add(name);
						}
					}
				}
				// Ids that are empty or the text "null" are left out; ids "2" and "5" named A and
				// B give channels "2,5" and channelsName "A,B".
				if (infoId != null && infoId.length() > 0
						&& !infoId.equals("null")) {
					if (channels.length() == 0) {
						channels = infoId;
						channelsName = name;
					} else {
						channels += ("," + infoId);
						channelsName += ("," + name);
					}
				}
			}

			if (channelRepeat != null && channelRepeat.size() > 0) {

				for (int i = 0; i < channelRepeat.size(); i++) {
					if (i == (channelRepeat.size() - 1)) {
						strChannelRepeat += channelRepeat.get(i);
					} else {
						strChannelRepeat += channelRepeat.get(i) + "、";
					}
				}
				Toast.makeText(ExecuteLimitActivity.this,
						strChannelRepeat + ",线路重复，请重新选择！",
						Toast.LENGTH_SHORT).show();
			} else {
				// When editing, the existing object at index update is changed and set back;
				// otherwise a new entry is appended. The screen closes only on this path.
				if (update > -1) {
					ExecuteChannelsData cData = StaticDatas.executeChannelsData
							.get(update);
					cData.setStatus(statusView.getText().toString());
					cData.setChannelsName(channelsName);
					cData.setChannels(channels);
					StaticDatas.executeChannelsData.set(update, cData);
				} else {
					ExecuteChannelsData cData = new ExecuteChannelsData();
					cData.setStatus(statusView.getText().toString());
					cData.setChannelsName(channelsName);
					cData.setChannels(channels);
					StaticDatas.executeChannelsData.add(cData);
				}
				finish();
			}

		} else {
			// An empty selection saves nothing and keeps the screen open.
			Toast.makeText(ExecuteLimitActivity.this, "请选择智能终端!",
					Toast.LENGTH_SHORT).show();
		}

		L.i("channels===>" + channels);
		L.i("channelsName===>" + channelsName);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The first broadcast that finds data hides the loading view and creates the adapter;
			// later ones only refresh it.
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null
						&& StaticDatas.realTimeData.getDatas().size() > 0) {
					if (loadingBgView.getVisibility() == View.VISIBLE) {
						loadingBgView.setVisibility(View.GONE);
					}
					if (adapter == null) {
						adapter = new ExecuteLimitAdapter(
								ExecuteLimitActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
