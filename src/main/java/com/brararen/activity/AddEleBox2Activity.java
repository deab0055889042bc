/*
 * Lists the electric boxes belonging to another account, identified by a scanned code, and lets
 * the user pick some and share them to this account. onCreate strips the code prefix to get
 * fromUid and requests that account's devices into oldDataList; handler message 1 then makes
 * oldDataList the displayed list and attaches the adapter. Checkbox taps and select-all keep each
 * item's choose flag and chooseDataList in step. Search text swaps deviceDataList between the full
 * list and a filtered copy. Save sends the chosen login ids, and handler message 3 finishes with
 * StaticDatas.isAddBox set.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.AddEleBox2Adapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步电箱2
 */

@SuppressWarnings("unused")
public class AddEleBox2Activity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private RelativeLayout loadingbg;

	private TextView tvChoose;
	private ListView eleboxList;
	private Dialog dialog;
	
	/**
	 * The list currently displayed: either oldDataList (full) or searchDataList (filtered),
	 * depending on the search text.
	 */
	public List<DeviceData> deviceDataList = new ArrayList<DeviceData>();

	private String code = "";
	
	/**
	 * Filled by sendQrCodeUserDevices before message 1 is handled.
	 */
	private List<DeviceData> oldDataList = new ArrayList<DeviceData>();
	public List<DeviceData> chooseDataList = new ArrayList<DeviceData>();
	private List<DeviceData> searchDataList = new ArrayList<DeviceData>();

	private AddEleBox2Adapter addEleBox2Adapter = null;
	/**
	 * True means the next chooseAction selects everything; after selecting, it becomes false.
	 */
	private boolean isSelectedAll = true;
	private String fromUid = "";
	private String fromMacs = "";
	
    private EditText edSearch;

	@Override
	public void handlerMessage(Message msg) {
		// 1 = device list loaded, 2 = load failed, 3 = share saved, 4 = save ended without
		// success.
		switch (msg.what) {
		case 1:
			try {
				if (oldDataList != null && oldDataList.size() > 0) {
					deviceDataList = oldDataList;
				}
				// The adapter exists only once a non-empty list has loaded; chooseAction guards on
				// list size before it calls notifyDataSetChanged.
				if (deviceDataList != null && deviceDataList.size() > 0) {
					addEleBox2Adapter = new AddEleBox2Adapter(this);
					eleboxList.setAdapter(addEleBox2Adapter);
				}
			} catch (Exception e) {
			}

			loadingbg.setVisibility(View.GONE);

			break;
		case 2:
			loadingbg.setVisibility(View.GONE);
			break;

		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(this, "添加成功!", Toast.LENGTH_SHORT).show();
			StaticDatas.isAddBox = true;
			finish();
			break;

		case 4:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getIntent().getStringExtra("code");
		setContentView(R.layout.add_electricbox2);

		handler = new HandlerUtil.HandlerMessage(this);

		initview();
		initdata();
		SysApplication.getInstance().addActivity(this);
	}

	private void initview() {
		loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);

		tvChoose = (TextView) findViewById(R.id.tv_choose);

		eleboxList = (ListView) findViewById(R.id.elebox_list);
		eleboxList.setOnItemClickListener(itemClickListener);
		edSearch = (EditText) findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(tw);
	}

	private void initdata() {
		getDatas();

	}

	// 查询分享账号下面的所有电箱状态
	private void getDatas() {
		// A code of "Mantunsci_123" gives a fromUid of "123"; replace removes every occurrence of
		// the prefix.
		fromUid = code.replace("Mantunsci_", "");
		IntefaceManager.sendQrCodeUserDevices(fromUid, oldDataList, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	// 全选,全不选
	public void chooseAction(View view) {
		// Works on the displayed list, so during a search select-all affects only the matching
		// items.
		chooseDataList.clear();
		if (deviceDataList != null && deviceDataList.size() >=1) {
			if (isSelectedAll) {
				isSelectedAll = false;
				for (int i = 0; i < deviceDataList.size(); i++) {
					DeviceData data = deviceDataList.get(i);
					data.setChoose(true);
					deviceDataList.set(i, data);
				}
				chooseDataList.addAll(deviceDataList);
				tvChoose.setText("全不选");
			} else {
				isSelectedAll = true;
				for (int i = 0; i < deviceDataList.size(); i++) {
					DeviceData data = deviceDataList.get(i);
					data.setChoose(false);
					deviceDataList.set(i, data);
				}
				chooseDataList.clear();
				tvChoose.setText("全选");
			}
			addEleBox2Adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(AddEleBox2Activity.this, "无电箱!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 储存
	public void saveAction(View view) {
		// Each id is followed by a comma, so choosing ids A and B sends "A,B,".
		fromMacs = "";
		if (chooseDataList.size() == 0) {
			Toast.makeText(this, "您还没有选中任何数据！", Toast.LENGTH_SHORT).show();
			return;
		}

		for (int i = 0; i < chooseDataList.size(); i++) {
			fromMacs += chooseDataList.get(i).getLoginId() + ",";
		}
		dialog = Tooles.createLoadingDialog(this, "正在同步设备，请稍等...");
		dialog.show();
		IntefaceManager.sendSaveDeviceShare(fromUid, fromMacs, handler, this);

	}

	// 具体item的单击
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View itemView,
				int position, long id) {
			updateCheckBoxStatus(itemView, position);
		}
	};

	// 更新Item的CheckBox状态
	private void updateCheckBoxStatus(View view, final int position) {
		// The row's ViewHolder comes from its tag. The toggled checkbox state is mirrored into the
		// ListView and into the item's choose flag. position indexes the displayed list, which
		// during a search is the filtered one.
		final AddEleBox2Adapter.ViewHolder holder = (AddEleBox2Adapter.ViewHolder) view.getTag();
		holder.checkView.toggle();
		eleboxList.setItemChecked(position, holder.checkView.isChecked());
		if (holder.checkView.isChecked()) {
			DeviceData data = deviceDataList.get(position);
			data.setChoose(true);
			deviceDataList.set(position, data);
			chooseDataList.add(deviceDataList.get(position));
		} else {
			DeviceData data = deviceDataList.get(position);
			data.setChoose(false);
			deviceDataList.set(position, data);
			chooseDataList.remove(deviceDataList.get(position));
		}
		addEleBox2Adapter.notifyDataSetChanged();
	}

	public void backAction(View view) {
		this.finish();
	}

	/**
	 * Returns result code 700 before closing.
	 */
	public void homeAction(View view) {
		Intent intent = new Intent();
		setResult(700, intent);
		this.finish();
	}

	public void selectCityAction(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CitySelectActivity.class);
		// Request code 800.
		startActivityForResult(intent, 800);
	}
	
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text filters the list; empty text restores the full list.
			if (s.length() > 0) {
				initSearch(s.toString());
			} else {
				// The reference comparison ensures only searchDataList gets cleared, so the full
				// list is never emptied here.
				if (deviceDataList != oldDataList) {
					deviceDataList.clear();
				}
				deviceDataList = oldDataList;
				if (addEleBox2Adapter != null) {
					addEleBox2Adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Matches case-insensitively on a substring of the login id or the name; for example "ab"
	 * matches "XAB12". It always filters from oldDataList, so each new keystroke searches the full
	 * list again.
	 */
	private void initSearch(String arg) {
		String name;
		searchDataList.clear();
		try {
			if (oldDataList != null && oldDataList.size() > 0) {
				for (int i = 0; i < oldDataList.size(); i++) {
					DeviceData data=oldDataList.get(i);
					String dbNo=data.getLoginId();
					name=data.getName();
					if ((dbNo.toLowerCase().indexOf(arg.toLowerCase()) != -1)
							|| (name.toLowerCase().indexOf(arg.toLowerCase()) != -1)) {
						searchDataList.add(oldDataList.get(i));
					}
				}
				// The displayed list now points at the shared filtered list, which is reused and
				// cleared on each search.
				deviceDataList = searchDataList;
				addEleBox2Adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
}
