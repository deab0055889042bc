/*
 * Shows an electricity screen: the first row's reading drawn as eight digit images, a tip line,
 * and a list of channels ordered by their wiring hierarchy. onCreate loads cached ElectricityData
 * via initDatas, then setWiring rebuilds channelDatas from StaticDatas.realTimeData and WiringDB
 * parent lookups before the ElectricityAdapter is attached. Later refreshes come from three
 * broadcast actions handled by MyBroadcastReciver, and from handler messages that either set the
 * digit string or report a wiring save. Rewiring runs channelSettingAction, then
 * showSelectTotalChannel, then showtotalChannelDialog, sharing the channelData and lineDatas
 * fields. Power is started in onCreate and killed in onDestroy.
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.ElectricityAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.Power;
import com.brararen.common.StaticDatas;
import com.brararen.db.WiringDB;
import com.brararen.model.ChannelData;
import com.brararen.model.ElectricityData;
import com.brararen.model.ElectricityRecData;
import com.brararen.model.SerializableList;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 电量界面
 */
public class ElectricityActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	/**
	 * Holds one ImageView per character of the eight-character reading; sized in
	 * onWindowFocusChanged and refilled by setNumber.
	 */
	private LinearLayout eleView;
	private ListView listView;
	private RelativeLayout loadingBgView;
	private RelativeLayout topView;
	private TextView tipView;

	/**
	 * Only cleared and refilled by setWiring, never reassigned here, so anyone holding this
	 * reference sees the rebuilt rows.
	 */
	public List<ChannelData> channelDatas = new ArrayList<ChannelData>();
	/**
	 * Candidate lines shown in the selection dialog, in the same order as its items, so a chosen
	 * index maps back to a channel; an index equal to its size means the extra direct-incoming
	 * item.
	 */
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	/**
	 * Ids visited during one getParentChannelId walk, used to stop on cycles; callers clear it
	 * before each walk, or ids from an earlier walk would end the new one early.
	 */
	private List<String> wiringDatas = new ArrayList<String>();
	/**
	 * Loading dialog shown while a wiring change is being saved; message codes 4 and 5 dismiss it.
	 */
	private Dialog alertDialog;
	/**
	 * Set from the cache file in initDatas or from the electricity broadcast; stays null when no
	 * cached data with entries exists.
	 */
	public ElectricityData electricityData;
	public HandlerUtil.HandlerMessage handler;
	private ElectricityAdapter adapter;
	private Power power;
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void handlerMessage(Message msg) {
		// Code 1 carries a "number" string for the digit display; 4 and 5 close the saving dialog
		// and toast success or failure; other codes are ignored.
		switch (msg.what) {
		case 1:
			String number = msg.getData().getString("number");
			setNumber(number);
			break;
		case 4:
			if (alertDialog != null)
				alertDialog.dismiss();
			Toast.makeText(ElectricityActivity.this, "保存成功",
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if (alertDialog != null)
				alertDialog.dismiss();
			Toast.makeText(ElectricityActivity.this, "保存失败",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout because it only reads the cache file, and electricityData must be
		// set before the adapter check below.
		initDatas();
		setContentView(R.layout.electricityview);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.electricity_loadingbg);
		topView = (RelativeLayout) findViewById(R.id.electricity_top);
		tipView = (TextView) findViewById(R.id.electricity_tip);
		eleView = (LinearLayout) findViewById(R.id.electricity_ele);
		listView = (ListView) findViewById(R.id.electricity_list);
		// Rows are built before the adapter is created so the first list shows current data.
		setWiring();
		// Without both data sets the loading background stays visible; updateView creates the
		// adapter later on a realtime broadcast.
		if (StaticDatas.realTimeData != null && electricityData != null) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new ElectricityAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.electricity");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		// The flags overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering these actions to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcastRecive, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcastRecive, filter);
		}
		power = new Power(this);
		power.start();
		// A first row with id "0" is the synthetic total row made by setWiring and shows its name
		// alone; any other first row gets "本年度数" (this year's reading) appended.
		if (StaticDatas.realTimeData != null && channelDatas.size() > 0) {
			ChannelData channelData = channelDatas.get(0);
			String chnId = channelData.getInfoId();
			if (chnId != null && chnId.equals("0"))
				tipView.setText(channelData.getName());
			else
				tipView.setText(channelData.getName() + "本年度数");
		}
		// On LARGE or larger screens the top panel is widened to the screen width minus 60 px.
		if (isTablet()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;
			LayoutParams params = topView.getLayoutParams();
			params.width = w - 60;
			topView.setLayoutParams(params);
		}
		SysApplication.getInstance().addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and Power started in onCreate are released, and pending handler messages
		// are dropped so no toast or view update runs after destruction.
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		if (power != null)
			power.kill();
		channelDatas.clear();
		lineDatas.clear();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Zero size means the panel has not been laid out; it is then sized from the screen, e.g.
		// 1080 px wide gives w = 1020 and h = 510.
		int h = topView.getHeight();
		int w = topView.getWidth();

		if (h == 0 && w == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			w = metrics.widthPixels - 60;
			h = w / 2;
			LayoutParams wparams = topView.getLayoutParams();
			wparams.width = w;
			wparams.height = h;
			topView.setLayoutParams(wparams);
		}

		// Swaps so w is the longer side, keeping the digit layout landscape-proportioned in either
		// orientation.
		if (h > w) {
			int t = w;
			w = h;
			h = t;
		}
		LayoutParams tparams = tipView.getLayoutParams();
		// With w = 1020 and h = 510: tip height 253, digit panel 700 wide and 170 high.
		tparams.height = (h / 2) - 2;
		tipView.setLayoutParams(tparams);

		LayoutParams eparams = eleView.getLayoutParams();
		eparams.width = w * 2 / 3 + 20;
		eparams.height = h / 3;
		eleView.setLayoutParams(eparams);
		int tw = 0;
		// Each digit is one eighth of the panel width with a 82:138 width-to-height ratio, e.g.
		// 700 / 8 = 87 wide and 87 * 138 / 82 = 146 high; eight digits sum to 696.
		for (int i = 0; i < eleView.getChildCount(); i++) {
			View item = eleView.getChildAt(i);
			LayoutParams lparams = eleView.getLayoutParams();
			LayoutParams params = item.getLayoutParams();
			params.width = lparams.width / 8;
			params.height = (params.width * 138) / 82;
			tw += params.width;
			item.setLayoutParams(params);
		}
		// Shrinks the panel to the digits' total width so no leftover space remains; with no
		// children the computed width is kept.
		if (tw > 0) {
			eparams.width = tw;
			eleView.setLayoutParams(eparams);
		}
	}

	/**
	 * True for the LARGE and XLARGE screen-size buckets.
	 */
	private boolean isTablet() {
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Reads the per-login cache at baseSaveUrl + "/Cache/electricity_" + login id; electricityData
	 * is replaced only when parsing yields at least one entry, and a read failure is silently
	 * ignored, leaving the old value.
	 */
	private void initDatas() {

		if (StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String fileUrl = StaticDatas.baseSaveUrl + "/Cache/electricity_"
					+ StaticDatas.deviceData.getLoginId();
			File f = new File(fileUrl);
			if (f.exists()) {
				try {
					String json = Tooles.readCacheFile(fileUrl);
					if (json != null && json.length() > 0) {
						ElectricityData electricityData = AnalyticalTooles
								.analyticalElectricityData(json);
						if (electricityData != null
								&& electricityData.getDatas().size() > 0) {
							this.electricityData = electricityData;
						}
					}
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Normalizes the reading to exactly eight characters: "" becomes "0.0" then "000000.0", "7"
	 * becomes "000007.0", "12.5" becomes "000012.5"; longer input keeps its last eight, so
	 * "123456789.5" shows "456789.5".
	 */
	private void setNumber(String number) {
		eleView.removeAllViews();
		if (number.length() < 8) {
			if (number.length() == 0)
				number = "0.0";
			else if (number.length() == 1)
				number = number + ".0";
			int len = 8 - number.length();
			for (int i = 0; i < len; i++) {
				number = "0" + number;
			}
		}
		if (number.length() > 8)
			number = number.substring(number.length() - 8, number.length());
		for (int i = 0; i < number.length(); i++) {
			String str = String.valueOf(number.charAt(i));
			ImageView item = new ImageView(this);
			item.setImageResource(getNumberIcon(str));
			eleView.addView(item);
			// Sized with the same one-eighth rule as onWindowFocusChanged so new digits match the
			// panel.
			LayoutParams eparams = eleView.getLayoutParams();
			LayoutParams params = item.getLayoutParams();
			params.width = eparams.width / 8;
			params.height = (params.width * 138) / 82;
			item.setLayoutParams(params);
		}
	}

	/**
	 * Matches on the last character; "." maps to the separator image, 0 to 8 to their digits, and
	 * any other character falls through to the 9 image.
	 */
	private int getNumberIcon(String str) {
		int resId;
		if (str.endsWith(".")) {
			resId = R.drawable.ele_number;
		} else if (str.endsWith("0")) {
			resId = R.drawable.ele_0;
		} else if (str.endsWith("1")) {
			resId = R.drawable.ele_1;
		} else if (str.endsWith("2")) {
			resId = R.drawable.ele_2;
		} else if (str.endsWith("3")) {
			resId = R.drawable.ele_3;
		} else if (str.endsWith("4")) {
			resId = R.drawable.ele_4;
		} else if (str.endsWith("5")) {
			resId = R.drawable.ele_5;
		} else if (str.endsWith("6")) {
			resId = R.drawable.ele_6;
		} else if (str.endsWith("7")) {
			resId = R.drawable.ele_7;
		} else if (str.endsWith("8")) {
			resId = R.drawable.ele_8;
		} else
			resId = R.drawable.ele_9;
		return resId;
	}

	// 返回
	public void backAction(View v) {
		finish();
	}

	// 图表
	public void chartAction(View v) {
		// Passes the current rows wrapped in SerializableList under "Datas" and electricityData,
		// possibly null, under "Electricity".
		Intent intent = new Intent(ElectricityActivity.this,
				EleChartActivity.class);
		Bundle bundle = new Bundle();
		SerializableList list = new SerializableList();
		list.setDatas(channelDatas);
		bundle.putSerializable("Datas", list);
		bundle.putSerializable("Electricity", electricityData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 选择电箱
	public void selectDeviceAction(View v) {
		ImageView icon = (ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, v, icon);
		devicesView.show();
	}

	// 详情
	public void itemClickAction(View v) {
		// Expects the view to carry the row ChannelData as its tag and an Integer under
		// tag_position; isTotal is true only for the first row when it is the synthetic "0" total.
		ChannelData channelData = (ChannelData) v.getTag();
		if (channelData != null && channelData.getInfoId() != null) {
			String chnId = channelData.getInfoId();
			int pos = (Integer) v.getTag(R.id.tag_position);
			boolean isTotal = (pos == 0 && chnId != null && chnId
					.equals("0")) ? true : false;
			Intent intent = new Intent(ElectricityActivity.this,
					PowerChartActivity.class);
			intent.putExtra("channel", chnId);
			intent.putExtra("name", channelData.getName());
			intent.putExtra("isTotal", isTotal);
			startActivity(intent);
		}

	}

	/**
	 * Channel being rewired, set by channelSettingAction and read by both dialogs and their
	 * callbacks; several methods declare a local of the same name that shadows it.
	 */
	private ChannelData channelData;

	// 接线
	public void channelSettingAction(View v) {
		// Checks in order: usable channel id, network (state 0 means none), then device online,
		// toasting the device's own failure message when it has one; the "0" total row is never
		// rewired.
		ChannelData channelData = (ChannelData) v.getTag();
		if (channelData == null || channelData.getInfoId() == null
				|| channelData.getInfoId().length() == 0)
			return;
		int nettype = Tooles.checkNetState(ElectricityActivity.this);
		if (nettype == 0) {
			Toast.makeText(ElectricityActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (StaticDatas.deviceData == null
				|| StaticDatas.deviceData.isOnline() == false) {
			String msg = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0)
				msg = StaticDatas.deviceData.getFailMessage();
			Toast.makeText(ElectricityActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String chnId = channelData.getInfoId();
		boolean isTotal = (chnId != null && chnId.equals("0")) ? true : false;
		if (!isTotal) {
			this.channelData = channelData;
			showSelectTotalChannel();
		}
	}

	// 显示要接线的通道
	private void showSelectTotalChannel() {
		WiringDB db = new WiringDB(ElectricityActivity.this);
		db.open();
		String totalId = db.getTotalChannelId(channelData.getInfoId());
		db.close();
		String[] channelNames;
		List<String> channelList = new ArrayList<String>();
		lineDatas.clear();
		int select = -1;
		int count = 0;
		if (StaticDatas.realTimeData != null) {
			for (ChannelData entity : StaticDatas.realTimeData.getLineDatas()) {
				String chnId = entity.getInfoId();
				// Lines with a null id are skipped for both lists, keeping channelList and
				// lineDatas index-aligned.
				if (chnId != null && !chnId.equals(channelData.getInfoId())) {
					String name = entity.getName();
					if (name == null)
						name = "";
					channelList.add(name);
					lineDatas.add(entity);
					if (totalId != null && totalId.length() > 0) {
						if (chnId != null && chnId.equals(totalId))
							select = count;
					}
					count++;
				}
			}
		}
		channelList.add("进线直连");
		channelNames = new String[channelList.size()];
		channelNames = channelList.toArray(channelNames);
		// "-1" marks no parent, so the direct-incoming item (index count) is preselected; with no
		// stored parent the selection stays -1, meaning nothing checked.
		if (totalId != null && totalId.length() > 0 && totalId.equals("-1")) {
			select = count;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择它要接入的线路？");
		builder.setSingleChoiceItems(channelNames, select,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The raw index is passed on; it equals lineDatas.size() when the
						// direct-incoming item was chosen.
						showtotalChannelDialog(which);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 接线确认
	private void showtotalChannelDialog(final int position) {
		String name = channelData.getName();
		String msg = "您是否确定" + name + "是进线直连？";
		// The message names the target line only when the index falls inside lineDatas; otherwise
		// it asks about a direct incoming connection.
		if (lineDatas != null && position < lineDatas.size()) {
			msg = "您是否确定" + name + "接入"
					+ lineDatas.get(position).getName() + "？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String chnId = channelData.getInfoId();
				// "-1" is sent for the direct-incoming choice, otherwise the chosen line's id; the
				// loading dialog stays until the handler's case 4 or 5 dismisses it.
				String totalId = "-1";
				if (lineDatas != null && position < lineDatas.size()) {
					totalId = lineDatas.get(position).getInfoId();
				}
				if (chnId != null && totalId != null) {
					alertDialog = Tooles.createLoadingDialog(
							ElectricityActivity.this, "保存中，请稍等...");
					alertDialog.show();
					IntefaceManager.sendWiring(chnId, totalId, handler);
				}

			}

		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Rebuilds rows, creates the adapter on first data (hiding the loading background) or else
	 * notifies it; with no rows the digits and tip are cleared.
	 */
	private void updateView() {
		setWiring();
		if (adapter == null) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new ElectricityAdapter(this);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
		if (channelDatas.size() > 0) {
			ChannelData channelData = channelDatas.get(0);
			String chnId = channelData.getInfoId();
			if (chnId != null && chnId.equals("0"))
				tipView.setText(channelData.getName());
			else
				tipView.setText(channelData.getName() + "本年度数");
		} else {
			try {
				eleView.removeAllViews();
				tipView.setText("");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds the row order: a synthetic "0" total row when line data exists, then channels with no
	 * stored parent, then groups keyed by top parent id. Entities from StaticDatas are mutated in
	 * place: wiring type 3 by default, 1 or 2 when the group key passes checkTotalChannel.
	 */
	private void setWiring() {
		channelDatas.clear();
		if (StaticDatas.realTimeData != null
				&& StaticDatas.realTimeData.getDatas().size() > 0) {
			List<ChannelData> list = new ArrayList<ChannelData>();
			Map<String, List<ChannelData>> tmp = new HashMap<String, List<ChannelData>>();
			if (StaticDatas.realTimeData.getLineDatas().size() > 0) {// 总电量
				ChannelData cEntity = new ChannelData();
				cEntity.setInfoId("0");
				cEntity.setName("年度总电量");
				cEntity.setWiringType(3);
				cEntity.setPower("0");
				list.add(cEntity);
			}
			WiringDB db = new WiringDB(ElectricityActivity.this);
			db.open();

			for (ChannelData entity : StaticDatas.realTimeData.getDatas()) {
				entity.setWiringType(3);
				String chnId = entity.getInfoId();
				// 获取通道上级；如果无上级，直接放入列表；
				String itemChnId = db.getTotalChannelId(chnId);
				if (itemChnId == null || itemChnId.length() <= 0) {
					list.add(entity);
					continue;
				}
				String temchnId = itemChnId;
				// A parent of "-1" groups the channel under its own id, making it the head of its
				// group.
				if (itemChnId.equals("-1"))
					itemChnId = chnId;
				if (db.checkTotalChannel(itemChnId)) {
					if (temchnId.equals("-1")) {
						entity.setWiringType(1);
					} else {
						entity.setWiringType(2);
					}
					// A channel wired under another channel drops back to type 1 when
					// StaticDatas.channelDatas is non-empty but lacks that parent id.
					if (!temchnId.equals("-1")) {// 为接入别的通道
						if (StaticDatas.channelDatas != null
								&& StaticDatas.channelDatas.size() > 0
								&& !StaticDatas.channelDatas
										.containsKey(temchnId)) {
							entity.setWiringType(1);
						}
					}
				}

				List<ChannelData> dataList = tmp.get(itemChnId);
				if (dataList == null) {
					dataList = new ArrayList<ChannelData>();
					tmp.put(itemChnId, dataList);
				}

				// The group head goes to index 0 so each group starts with its head, e.g. channel
				// 5 with parent -1 then channel 7 with parent 5 gives group "5" = [5, 7].
				if (chnId != null && chnId.equals(itemChnId))
					dataList.add(0, entity);
				else {// 判断接到谁下面？
					// 获取此itemchnId上级
					String parentId = db.getTotalChannelId(temchnId);
					if (parentId == null || parentId.length() <= 0) {
						list.add(entity);
					} else {
						try {
							if (parentId.equals("-1")) {
								dataList.add(entity);
								continue;
							}
							wiringDatas.clear();
							// 获取总上级
							String p = getParentChannelId(db, parentId);

							if (p == null || p.length() <= 0
									|| p.equals("-1")) {
								list.add(entity);
							} else {
								List<ChannelData> l = tmp.get(p);
								if (l == null) {
									l = new ArrayList<ChannelData>();
									tmp.put(p, l);
								}
								l.add(entity);
							}
						} catch (Exception e) {

						}
					}
				}
			}
			db.close();
			channelDatas.addAll(list);
			Set<String> set = tmp.keySet();
			List<String> ids = new ArrayList<String>(set);
			// Returns -1 only when both ids are numeric and the first is smaller, so numeric group
			// ids come out ascending; any pair involving a non-numeric id compares as 1.
			Collections.sort(ids, new Comparator<Object>() {
				public int compare(Object arg0, Object arg1) {
					int result = 1;
					String chnId0 = (String) arg0;
					String chnId1 = (String) arg1;
					if (chnId0 != null && chnId1 != null) {
						if (Tooles.isNumber(chnId0) && Tooles.isNumber(chnId1)) {
							if (Integer.parseInt(chnId0) < Integer
									.parseInt(chnId1))
								result = -1;
						}
					}
					return result;
				}

			});
			for (String itemid : ids) {
				List<ChannelData> datas = tmp.get(itemid);
				channelDatas.addAll(datas);
			}
			list.clear();
			tmp.clear();
		}
	}

	// 获取总上级
	private String getParentChannelId(WiringDB db, String curId) {
		// Walks parent links recursively and returns the topmost ancestor: it stops when a channel
		// is its own parent or the parent was already visited, and when the parent is "-1" it
		// returns the current id. Starting at 7 with 7 → 5 → -1 gives 5; a missing record returns
		// null or empty.
		wiringDatas.add(curId);
		String id = db.getTotalChannelId(curId);
		if (id != null && id.length() > 0 && id.equals(curId)) {
			return id;// 上级是自己；
		}
		if (id != null && id.length() > 0 && wiringDatas.contains(id)) {
			return id;// 上级在之前的集合中；
		}
		if (id != null && id.length() > 0 && !id.equals("-1"))// -1是无上级
			id = getParentChannelId(db, id);
		if (id != null && id.length() > 0 && id.equals("-1"))
			id = curId;
		return id;
	}

	// 更新电量
	private void updateElectricity() {
		if (StaticDatas.realTimeData == null
				|| StaticDatas.realTimeData.getDatas().size() <= 0
				|| StaticDatas.realTimeData.getLineDatas().size() <= 0)
			return;
		if (electricityData == null
				|| electricityData.getDatas().size() <= 0)
			return;
		Map<String, ChannelData> tmp = new HashMap<String, ChannelData>();
		Map<String, String> parentList = new HashMap<String, String>();
		Map<String, String> curmonthList = new HashMap<String, String>();
		Map<String, String> lastList = new HashMap<String, String>();
		Map<String, String> curyearList = new HashMap<String, String>();
		Map<String, String> powerList = new HashMap<String, String>();
		WiringDB db = new WiringDB(ElectricityActivity.this);
		db.open();
		// First pass sums, per top ancestor, the children's numeric readings and power as strings;
		// the two parent ids differing from the channel id exclude heads and self-loops.
		for (ChannelData entity : StaticDatas.realTimeData.getDatas()) {
			String chnId = entity.getInfoId();
			String powervalue = entity.getPower();
			if (chnId == null || chnId.length() <= 0)
				continue;
			// 获取通道上级
			String itemChnId = db.getTotalChannelId(chnId);
			if (itemChnId != null && itemChnId.length() > 0
					&& !itemChnId.equals("-1") && !chnId.equals(itemChnId)) {
				wiringDatas.clear();
				String parentId = getParentChannelId(db, itemChnId);
				if (parentId != null && parentId.length() > 0
						&& !chnId.equals(parentId)) {
					String curmonth = "";
					String last = "";
					String curyear = "";
					if (electricityData.getDatas().containsKey(chnId)) {
						ElectricityRecData eleData = electricityData
								.getDatas().get(chnId);
						last = eleData.getLast_electricity();
						curmonth = eleData.getCurmonth_electricity();
						curyear = eleData.getCuryear_electricity();
						if (curmonth != null && curmonth.length() > 0
								&& Tooles.isNumber(curmonth)) {
							if (curmonthList.containsKey(parentId))
								curmonthList
										.put(parentId,
												(Float.parseFloat(curmonthList
														.get(parentId)) + Float
														.parseFloat(curmonth))
														+ "");
							else
								curmonthList.put(parentId, curmonth);
						}
						if (last != null && last.length() > 0
								&& Tooles.isNumber(last)) {
							if (lastList.containsKey(parentId))
								lastList.put(
										parentId,
										(Float.parseFloat(lastList.get(parentId)) + Float
												.parseFloat(last)) + "");
							else
								lastList.put(parentId, last);
						}
						if (curyear != null && curyear.length() > 0
								&& Tooles.isNumber(curyear)) {
							if (curyearList.containsKey(parentId))
								curyearList
										.put(parentId,
												(Float.parseFloat(curyearList
														.get(parentId)) + Float
														.parseFloat(curyear))
														+ "");
							else
								curyearList.put(parentId, curyear);
						}
					}
					if (powervalue != null && powervalue.length() > 0
							&& Tooles.isNumber(powervalue)) {
						if (powerList.containsKey(parentId))
							powerList.put(
									parentId,
									(Float.parseFloat(powerList.get(parentId)) + Float
											.parseFloat(powervalue)) + "");
						else
							powerList.put(parentId, powervalue);
					}
					parentList.put(chnId, parentId);
				}
			}
			tmp.put(chnId, entity);
		}
		db.close();
		// Second pass: a child needs an ancestor present in the realtime data and all four sums.
		// Children 30 and 10 under an ancestor reading 80 sum to 40, so the first becomes 80 * 30
		// / 40 = 60.0; the > 0 checks prevent division by zero.
		for (ChannelData entity : StaticDatas.realTimeData.getDatas()) {
			String chnId = entity.getInfoId();
			String powervalue = entity.getPower();
			if (chnId == null || chnId.length() <= 0)
				continue;
			if (!parentList.containsKey(chnId))
				continue;
			if (!electricityData.getDatas().containsKey(chnId))
				continue;
			String parentId = parentList.get(chnId);
			if (parentId == null || parentId.length() <= 0)// 无上级
				continue;
			if (!tmp.containsKey(parentId))// 无上级
				continue;
			if (!curmonthList.containsKey(parentId))
				continue;
			if (!lastList.containsKey(parentId))
				continue;
			if (!curyearList.containsKey(parentId))
				continue;
			if (!powerList.containsKey(parentId))
				continue;
			String curmonth = curmonthList.get(parentId);
			String last = lastList.get(parentId);
			String curyear = curyearList.get(parentId);
			String power = powerList.get(parentId);
			ChannelData parentData = tmp.get(parentId);
			String p_chnId = parentData.getInfoId();
			String p_powervalue = parentData.getPower();
			if (electricityData.getDatas().containsKey(p_chnId)) {
				// Looks up the child's own record by chnId, which the earlier containsKey check
				// guarantees exists.
				ElectricityRecData _eleData = electricityData.getDatas().get(
						chnId);
				String last_last = _eleData.getLast_electricity();
				String last_curmonth = _eleData.getCurmonth_electricity();
				String last_curyear = _eleData.getCuryear_electricity();

				ElectricityRecData p_eleData = electricityData.getDatas().get(
						p_chnId);
				String p_last = p_eleData.getLast_electricity();
				String p_curmonth = p_eleData.getCurmonth_electricity();
				String p_curyear = p_eleData.getCuryear_electricity();
				if (last_curmonth != null && last_curmonth.length() > 0
						&& Tooles.isNumber(last_curmonth)
						&& p_curmonth != null && p_curmonth.length() > 0
						&& Tooles.isNumber(p_curmonth) && curmonth != null
						&& curmonth.length() > 0
						&& Tooles.isNumber(curmonth)
						&& Float.parseFloat(curmonth) > 0) {
					float bb = Float.parseFloat(last_curmonth)
							/ Float.parseFloat(curmonth);
					_eleData.setCurmonth_electricity(Float
							.parseFloat(p_curmonth) * bb + "");
				}
				if (last_last != null && last_last.length() > 0
						&& Tooles.isNumber(last_last) && p_last != null
						&& p_last.length() > 0 && Tooles.isNumber(p_last)
						&& last != null && last.length() > 0
						&& Tooles.isNumber(last) && Float.parseFloat(last) > 0) {
					float bb = Float.parseFloat(last_last)
							/ Float.parseFloat(last);
					_eleData.setLast_electricity(Float.parseFloat(p_last) * bb
							+ "");
				}
				if (last_curyear != null && last_curyear.length() > 0
						&& Tooles.isNumber(last_curyear) && p_curyear != null
						&& p_curyear.length() > 0 && Tooles.isNumber(p_curyear)
						&& curyear != null && curyear.length() > 0
						&& Tooles.isNumber(curyear)
						&& Float.parseFloat(curyear) > 0) {
					float bb = Float.parseFloat(last_curyear)
							/ Float.parseFloat(curyear);
					_eleData.setCuryear_electricity(Float
							.parseFloat(p_curyear) * bb + "");
				}
			}

			if (powervalue != null && powervalue.length() > 0
					&& Tooles.isNumber(powervalue) && p_powervalue != null
					&& p_powervalue.length() > 0
					&& Tooles.isNumber(p_powervalue) && power != null
					&& power.length() > 0 && Tooles.isNumber(power)
					&& Float.parseFloat(power) > 0) {
				float pv = Float.parseFloat(powervalue)
						/ Float.parseFloat(power);
				entity.setPower(Float.parseFloat(p_powervalue) * pv + "");
			}
		}
	}

	/**
	 * Runs on the main thread, so it updates views directly. "cn.update.electricity" only swaps
	 * electricityData while the device is online and does not redraw; the screen refreshes on the
	 * next realtime broadcast.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {

				if (StaticDatas.realTimeData == null
						|| electricityData == null) {
					try {
						eleView.removeAllViews();
						tipView.setText("");
					} catch (Exception e) {
					}
				} else {
					updateView();
				}
			} else if (action.equals("cn.update.electricity")) {
				if (StaticDatas.deviceData == null
						|| !StaticDatas.deviceData.isOnline()) {
					return;
				}
				electricityData = (ElectricityData) intent
						.getSerializableExtra("ElectricityData");
			} else if (action.equals("cn.update.selectDevice")) {
				// A device change discards the old data and reloads the cache for the new login
				// before refreshing and scrolling the list to the top.
				electricityData = null;
				initDatas();
				if (StaticDatas.realTimeData != null) {
					updateView();
				} else {
					try {
						eleView.removeAllViews();
						tipView.setText("");
					} catch (Exception e) {
					}
				}

				listView.smoothScrollToPosition(0);
			}
		}
	}
}
