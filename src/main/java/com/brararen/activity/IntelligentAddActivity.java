/*
 * Builds a new linkage scene or edits an existing one, made of a name, an all/any logic type, a
 * time range, repeat days, and lists of conditions and tasks. The conditions and tasks are held in
 * the shared lists StaticDatas.conditionData and StaticDatas.actionData. The condition and task
 * editor activities are opened from this screen, and both adapters are notified whenever those
 * lists change, on resume and on pull-to-refresh. The time range and repeat days come back from
 * IntelligentTimeActivity through onActivityResult. saveAction validates the input, stamps every
 * item, turns both lists into JSON with Gson and sends them through
 * IntefaceManager.sendCombineSave, whose reply reaches handlerMessage.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brararen.adapter.IntelligentAdd1Adapter;
import com.brararen.adapter.IntelligentAdd2Adapter;
import com.brararen.adapter.OnDeleteListener;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.ActionData;
import com.brararen.model.CombineScenData;
import com.brararen.model.CombineScenDetailData;
import com.brararen.model.ConditionData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.SmallDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 联动场景
 */
public class IntelligentAddActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HandlerUtil.OnReceiveMessage {
	private ListView lvCondition,lvTask;
	private IntelligentAdd1Adapter add1Adapter;
	private IntelligentAdd2Adapter add2Adapter;
	private Dialog dialog;
	private TextView tvCondition,tvTime,tvDay,addTitle;
	/**
	 * Stays empty when creating; in update mode it takes the scene's id and is sent as the "id"
	 * parameter.
	 */
	private String id="";
	/**
	 * "1" means all conditions must hold and "2" means any; saveAction writes this value into
	 * every condition.
	 */
	private String isLogicType="1";
	private EditText edName;
	private CombineScenDetailData csdd = new CombineScenDetailData();
	private CombineScenData csd=new CombineScenData();
	/**
	 * Display text for the repeat days, such as "每天" or "周一,周三"; saveAction converts it back into
	 * the weekday parameter.
	 */
	private String repeat="";
	/**
	 * Raw time range in the form "HH:mm~HH:mm", sent as timeRanges; timeName holds the label shown
	 * for it.
	 */
	private String time="";
	private String timeName="";
	/**
	 * The value "update" selects edit mode; any other value creates a new scene.
	 */
	private String isAddUpdate="";
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Login id of the current device, left empty when there is none; it is written into each
	 * condition and action and sent as both mac and extValue.
	 */
	private String mac="";
	private HandlerUtil.HandlerMessage handler;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligentadd);
		handler = new HandlerUtil.HandlerMessage(IntelligentAddActivity.this);
		isAddUpdate=getIntent().getStringExtra("AddUpdate");
		if(isAddUpdate.equals("update")){
			// In edit mode the passed-in scene detail supplies the conditions, the actions and the
			// scene header.
			csdd= (CombineScenDetailData) getIntent().getSerializableExtra("CombineScenDetailData");
		}
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			mac=StaticDatas.deviceData.getLoginId();
		}
        initview();
    }

    private void initview(){
		//设置刷新控件
		swipeRefreshLayout =  findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		//设置监听
		swipeRefreshLayout.setOnRefreshListener(this);

		edName=findViewById(R.id.ed_name);
		addTitle=findViewById(R.id.add_title);
        lvCondition=findViewById(R.id.lv_condition);
		lvTask=findViewById(R.id.lv_task);
        add1Adapter=new IntelligentAdd1Adapter(IntelligentAddActivity.this);
		lvCondition.setAdapter(add1Adapter);
		lvCondition.setOnItemClickListener(onItemClick1);
		//任务
		add2Adapter=new IntelligentAdd2Adapter(IntelligentAddActivity.this);
		lvTask.setAdapter(add2Adapter);
		lvTask.setOnItemClickListener(onItemClick2);

		tvCondition=findViewById(R.id.tv_condition);
		tvTime=findViewById(R.id.tv_time);
		tvDay=findViewById(R.id.tv_day);

		if(isAddUpdate.equals("update")){
			addTitle.setText("编辑");
			// After these assignments StaticDatas refers to the scene detail's own list objects,
			// so editors and delete callbacks change those same lists.
			StaticDatas.conditionData=csdd.getConditions();
			StaticDatas.actionData=csdd.getActions();
			csd=csdd.getScenData();
			id=csd.getId();
			// The logic type is read from the first condition alone, so an edited scene is
			// expected to have at least one condition.
			isLogicType= StaticDatas.conditionData.get(0).getLogicType();
			if(isLogicType.equals("1")){
				tvCondition.setText("如果满足全部条件");
			}else{
				tvCondition.setText("如果满足任意条件");
			}
			edName.setText(csd.getName());
			//处理时间
			if(csd.getTimeRanges().equals("00:00~23:59")){
				timeName="全天";
			}else if(csd.getTimeRanges().equals("06:00~18:00")){
				timeName="白天(06:00 至 18:00)";
			}else if(csd.getTimeRanges().equals("18:00~06:00")){
				timeName="夜间(18:00 至 06:00)";
			}else{
				timeName=csd.getTimeRanges().replace("~"," 至 ");
			}
			time=csd.getTimeRanges();
			tvTime.setText(timeName);
			//重复日期
			String program=csd.getWeekday().replace(",","");
			if(program!=null){
				if(program.length()<7){
					for(int i=0;i<program.length();i++){
						char c=program.charAt(i);
						if(repeat.length()==0){
							repeat="周"+c;
						}else{
							repeat=repeat+","+"周"+c;
						}
					}
				}else{
					repeat="每天";
				}
			}
			tvDay.setText(repeat);

			if(add1Adapter!=null){
				add1Adapter.notifyDataSetChanged();
			}
			if(add2Adapter!=null){
				add2Adapter.notifyDataSetChanged();
			}
		}else{
			// Create mode defaults to every day and the whole day, so saving works without opening
			// the time screen.
			addTitle.setText("创建");
			repeat="每天";
			time="00:00~23:59";
			timeName="全天";
		}

		// Both delete callbacks remove by position from the shared lists; an invalid position is
		// caught and reported with a toast instead of crashing.
		add1Adapter.setOnDeleteClick(new OnDeleteListener(){
			@Override
			public void onDeleteClick(int position) {
				try{
					StaticDatas.conditionData.remove(position);
					if(add1Adapter!=null){
						add1Adapter.notifyDataSetChanged();
					}
				}catch (Exception e){
					Toast.makeText(IntelligentAddActivity.this,"删除失败!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		add2Adapter.setOnDeleteClick(new OnDeleteListener(){
			@Override
			public void onDeleteClick(int position) {
				try{
					StaticDatas.actionData.remove(position);
					if(add2Adapter!=null){
						add2Adapter.notifyDataSetChanged();
					}
				}catch (Exception e){
					Toast.makeText(IntelligentAddActivity.this,"删除失败!",Toast.LENGTH_SHORT).show();
				}

			}
		});
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Runs after returning from the editor activities, which may have changed the shared
		// lists.
		if(add1Adapter!=null){
			add1Adapter.notifyDataSetChanged();
		}
		if(add2Adapter!=null){
			add2Adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared lists so the next scene starts blank; in edit mode these are the
		// scene detail's own lists, so they are emptied as well.
		StaticDatas.conditionData.clear();
		StaticDatas.actionData.clear();
		handler.removeCallbacksAndMessages(null);
	}

	public void backAction(View view){
		finish();
	}

	//选择重复日期、时间
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 600 is both the request code used by timeAction and the result code expected back from
		// the time screen.
		if(requestCode == 600 && resultCode == 600){
			repeat=data.getStringExtra("repeat");
			timeName=data.getStringExtra("timeName");
			time=data.getStringExtra("time");
			tvTime.setText(timeName);
			tvDay.setText(repeat);
		}
	}

	AdapterView.OnItemClickListener onItemClick1=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				Intent intent=new Intent(IntelligentAddActivity.this,IntelligentLimit1Activity.class);
				// The "update" extra carries the tapped row's position, which identifies the entry
				// the editor works on.
				intent.putExtra("update",position);
				startActivity(intent);
			}catch (Exception e){

			}

		}
	};

	AdapterView.OnItemClickListener onItemClick2=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				Intent intent=new Intent(IntelligentAddActivity.this,IntelligentLimit2Activity.class);
                try{
                    if(StaticDatas.actionData!=null){
                        if (StaticDatas.actionData.size()>position){
                            // Tasks also pass that action's alarm type number, but only when the
                            // position lies within the list.
                            intent.putExtra("AlarmTypeNo",StaticDatas.actionData.get(position).getAlarmTypeNo());
                        }
                    }
                }catch (Exception e){

                }
				intent.putExtra("update",position);
				startActivity(intent);
			}catch (Exception e){

			}

		}
	};

	//添加条件
	public void addConditionAction(View view){
		// Opened without the "update" extra, unlike the row-click path.
		startActivity(new Intent(IntelligentAddActivity.this,IntelligentLimit1Activity.class));
	}

	//选择满足全部或任意条件
	public void selectionConditionAction(View view){
		SmallDialog smallDialog = new SmallDialog();
		smallDialog.dialog(IntelligentAddActivity.this, "", new String[]{
				"如果满足全部条件", "如果满足任意条件"});
		smallDialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			@Override
			public void ItemClick(int position) {
				// Row 0 selects "all", and any other row selects "any".
				if(position==0){
					isLogicType="1";
					tvCondition.setText("如果满足全部条件");
				}else{
					isLogicType="2";
					tvCondition.setText("如果满足任意条件");
				}
			}
		});
	}

	//时间
	public void timeAction(View view){
		Intent intent=new Intent(IntelligentAddActivity.this,IntelligentTimeActivity.class);
		intent.putExtra("repeat",repeat);
		intent.putExtra("timeName",timeName);
		intent.putExtra("time",time);
		startActivityForResult(intent, 600);
	}

	public void addTaskAction(View view){
		startActivity(new Intent(IntelligentAddActivity.this,IntelligentLimit2Activity.class));
	}

	public void saveAction(View view){
		String name=edName.getText().toString();
		Gson gson=new Gson();
		// Checks run in this order: name, conditions, tasks, repeat, time. Each failure shows a
		// toast and returns before any request is sent.
		if(name!=null && name.length()>0){
			//条件
			if(StaticDatas.conditionData!=null && StaticDatas.conditionData.size()>0){
				// Both branches write the chosen logic type and mac into every condition, so all
				// serialised conditions carry the same type.
				if(isLogicType.equals("1")){
					for (int i=0;i<StaticDatas.conditionData.size();i++){
						ConditionData conditionData=StaticDatas.conditionData.get(i);
						conditionData.setLogicType("1");
						conditionData.setMac(mac);
						StaticDatas.conditionData.set(i,conditionData);
					}
				}else{
					for (int i=0;i<StaticDatas.conditionData.size();i++){
						ConditionData conditionData=StaticDatas.conditionData.get(i);
						conditionData.setLogicType("2");
						conditionData.setMac(mac);
						StaticDatas.conditionData.set(i,conditionData);
					}
				}
			}else{
				Toast.makeText(IntelligentAddActivity.this,"请设置需要满足的条件!",Toast.LENGTH_SHORT).show();
				return;
			}
			String conditions=gson.toJson(StaticDatas.conditionData);
			//任务
			if(StaticDatas.actionData!=null & StaticDatas.actionData.size()>0){
				// Each action is stamped with the device mac before serialisation.
				for (int i=0;i<StaticDatas.actionData.size();i++){
					ActionData data=StaticDatas.actionData.get(i);
					data.setMac(mac);
					StaticDatas.actionData.set(i,data);
				}
			}else{
				Toast.makeText(IntelligentAddActivity.this,"请设置需要执行的任务!",Toast.LENGTH_SHORT).show();
				return;
			}
			String actions=gson.toJson(StaticDatas.actionData);
			//重复日期
			String weekday;
			// Reverses the parsing done in initview. "每天" expands to all seven days, giving
			// "日,一,二,三,四,五,六", while "周一,周三" becomes "一,三".
			if(repeat.length()>0){
				if(repeat.equals("每天")){
					//例如日期：周日,周一,周二,周三,周四,周五,周六
					weekday="周日,周一,周二,周三,周四,周五,周六";
					//例如日期：日,一,二,三,四,五,六
					weekday=weekday.replace("周","");
				}else{
					weekday=repeat.replace("周","");
				}
			}else{
				Toast.makeText(IntelligentAddActivity.this,"请选择重复日期!",Toast.LENGTH_SHORT).show();
				return;
			}
			//时间
			if(time.length()<10){
				Toast.makeText(IntelligentAddActivity.this,"请选择时间!",Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams params=new RequestParams();
			params.put("id",id);
			params.put("name",name);
			params.put("staffId", StaticDatas.userId);
			params.put("weekday",weekday);
			params.put("timeRanges",time);
			params.put("actions",actions);
			params.put("extValue",mac);
			params.put("mac",mac);
			params.put("conditions",conditions);
			params.put("Content-Type","application/json");

			L.i("添加联动："+params);

			// The loading dialog is shown after the request is queued; handlerMessage dismisses it
			// for every reply code.
			IntefaceManager.sendCombineSave(this,params,handler);
			dialog = Tooles.createLoadingDialog(this,"保存数据中...");
			dialog.show();
		}else{
			Toast.makeText(IntelligentAddActivity.this,"请输入名称!",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// Code 1 dismisses the dialog, shows a toast and closes the screen; codes 2 to 4 only
		// dismiss the dialog and keep the screen open for another attempt.
		switch (msg.what){
			case 1:
				if (dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(IntelligentAddActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				if (dialog!=null){
					dialog.dismiss();
				}
				break;
			case 3:
				if (dialog!=null){
					dialog.dismiss();
				}
				break;
			case 4:
				if (dialog!=null){
					dialog.dismiss();
				}
				break;
		}
	}

	@Override
	public void onRefresh() {
		if(add1Adapter!=null){
			add1Adapter.notifyDataSetChanged();
		}
		if(add2Adapter!=null){
			add2Adapter.notifyDataSetChanged();
		}
		// 1秒后停止刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
	}
}
