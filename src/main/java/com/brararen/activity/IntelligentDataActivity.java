/*
 * Shows one combined scene's details: its condition and action lists, name, time range, weekdays
 * and whether all or any conditions must hold. The scene id comes from the "update" intent extra
 * and is sent with the device login id through IntefaceManager. Replies come back through the
 * handler into handlerMessage: what 1 carries the detail, what 2 reports a failure.
 * Pull-to-refresh and returning from the edit screen both repeat the same request.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brararen.adapter.IntelligentData1Adapter;
import com.brararen.adapter.IntelligentData2Adapter;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.ActionData;
import com.brararen.model.AlarmType;
import com.brararen.model.CombineScenData;
import com.brararen.model.CombineScenDetailData;
import com.brararen.model.ConditionData;
import com.brararen.toole.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

public class IntelligentDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HandlerUtil.OnReceiveMessage{

	private TextView tvName;
	private TextView tvDay;
	private TextView tvTime;
	private TextView tvLogicType;
	private ListView lvCondition;
	private ListView lvTask;
	private IntelligentData1Adapter adapter1;
	private IntelligentData2Adapter adapter2;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout loadingbg;
	/**
	 * Start as empty instances so editAction and handlerMessage never see null before the first
	 * reply; editAction still needs csd.getId() to be non-null.
	 */
	private CombineScenDetailData csdd = new CombineScenDetailData();
	private CombineScenData csd = new CombineScenData();
	
	public List<ConditionData> cDataList = new ArrayList<ConditionData>();
	public List<ActionData> aDataList = new ArrayList<ActionData>();
	
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	
	/**
	 * Scene id passed to sendCombineSceneDetail; "-1" means no id, so initdata skips loading and
	 * handlerMessage skips the labels.
	 */
	private String update = "-1";
	public AlarmType alarmType = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligentdata);
		handler = new HandlerUtil.HandlerMessage(this);
		// A missing or empty "update" extra is normalised to "-1" below.
		alarmType = (AlarmType) getIntent().getSerializableExtra("AlarmType");
		update = getIntent().getStringExtra("update");
		if(update == null || update.isEmpty()){update = "-1";}
		// mac stays "" unless a device with a non-null login id is present.
		if(StaticDatas.deviceData!=null){
			if(StaticDatas.deviceData.getLoginId()!=null)
			mac = StaticDatas.deviceData.getLoginId();
		}
		initview();
		initdata();
	}

	/**
	 * Set by editAction so that onResume reloads exactly once after the edit screen closes.
	 */
	private boolean isResume = false;
	private String mac = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Reload after returning from the edit screen
		if(isResume){
			getData();
			isResume = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so handlerMessage cannot touch views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void initview(){
		
		loadingbg = (LinearLayout) findViewById(R.id.loadingbg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		tvName = (TextView) findViewById(R.id.tv_name);
		lvCondition = (ListView) findViewById(R.id.lv_condition);
		lvTask = (ListView) findViewById(R.id.lv_task);
		
		adapter1 = new IntelligentData1Adapter(this);
		adapter2 = new IntelligentData2Adapter(this);
		
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvLogicType = (TextView) findViewById(R.id.tv_logicType);
		
		lvCondition.setAdapter(adapter1);
		lvTask.setAdapter(adapter2);
		
		if(adapter1!=null){
			adapter1.notifyDataSetChanged();
		}
		if(adapter2!=null){
			adapter2.notifyDataSetChanged();
		}
	}
	
	private void getData(){
		IntefaceManager.sendCombineSceneDetail(mac, update, handler);
	}
	
	private void initdata(){
		
		
		if(!update.equals("-1")){
			getData();
		}
	}

	public void backAction(View v){
		finish();
	}
	
	public void editAction(View v){
		// Opens the add screen in update mode with the loaded detail, and marks this screen to
		// reload when it resumes.
		if(csdd!= null&&csd!=null){
			if(csd.getId()!=null){
				Intent intent = new Intent(this,IntelligentAddActivity.class);
				intent.putExtra("AddUpdate", "update");
				intent.putExtra("CombineScenDetailData", csdd);
				startActivity(intent);
				isResume = true;
			}
		}
	}
	
	public void controlAction(View v){
	}

	@Override
	public void onRefresh() {
		// The refresh spinner is stopped in handlerMessage on both success and failure.
		getData();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:
			csdd = (CombineScenDetailData) msg.getData().getSerializable("Data");
			// A null payload keeps the previous lists and scene, so the screen shows the last
			// data.
			if(csdd!=null){
				cDataList = csdd.getConditions();
				aDataList = csdd.getActions();
				csd =  csdd.getScenData();
			}
			// Any exception here leaves the remaining labels unset but still falls through to the
			// adapter refresh and loading cleanup below.
			try {
				if(!update.equals("-1")){
					
					// Only the first condition's logicType picks the label: "1" shows the
					// all-conditions text, anything else the any-condition text. An empty
					// condition list shows the any-condition text.
					if(!cDataList.isEmpty() && cDataList.get(0).getLogicType().equals("1")){
						tvLogicType.setText("如果满足全部条件");
					}else{
						tvLogicType.setText("如果满足任意条件");
					}
					tvName.setText(csd.getName());
					// Three fixed ranges map to named labels; any other range only has "~"
					// swapped, e.g. "08:30~17:00" becomes "08:30 至 17:00".
					String time = csd.getTimeRanges();
					if(time.equals("00:00~23:59"))
						time = "全天";
					else if(time.equals("06:00~18:00"))
						time = "白天(06:00 至 18:00)";
					else if(time.equals("18:00~06:00"))
						time = "夜间(18:00 至 06:00)";
					else
						time = time.replace("~", " 至 ");
					tvTime.setText(time);
					// Commas are stripped and each remaining character becomes its own day, e.g.
					// "1,3,5" gives "135" and then "周1,周3,周5"; seven or more characters show the
					// every-day label instead.
					String weekday = csd.getWeekday().replace(",", "");
					String day = "";
					if(weekday != null){
						if(weekday.length()<7){
							for(int i = 0;i < weekday.length();i++){
								char c = weekday.charAt(i);
								if(day.length()==0){
									day = "周" + c;
								}else{
									day = day + ",周" + c;
								}
							}
						}else{
							day = "每天";
						}
					}
					tvDay.setText(day);
				}
			} catch (Exception e) {
			}
			
			if(adapter1!=null){
				adapter1.notifyDataSetChanged();
			}
			if(adapter2!=null){
				adapter2.notifyDataSetChanged();
			}
			// Loading overlay and spinner are cleared here whether or not the labels were filled.
			loadingbg.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			break;
		case 2:
			loadingbg.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			// On failure the current views and lists are left unchanged.
			Toast.makeText(this, "数据获取失败,请检查网络!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
