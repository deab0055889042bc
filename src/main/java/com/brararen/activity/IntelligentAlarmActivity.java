/*
 * Shows the alarm types from the bundled asset alarm_popup.json in two tabs, alarms and warnings,
 * and returns the tapped entry to the caller. init posts message 2, which parses the asset with
 * Gson into data and then posts message 1. Message 1 marks the entry matching the alarmTypeNo
 * extra in each list and displays the alarms. The radio group switches datas between the two
 * lists, and tapping an unmarked row returns its info and typeNumber with result code 100.
 */
package com.brararen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brararen.adapter.IntelligentAlarmAdapter;
import com.brararen.model.AlarmType;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 警报
 */
public class IntelligentAlarmActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    private HandlerUtil.HandlerMessage handler;
	/**
	 * The type number of the current selection, 0 when the extra is absent; it is compared as a
	 * string against each entry's typeNumber.
	 */
	private int alarmTypeNo=0;
    private RadioButton rbAlarm,rbPreAlarm;
    private ListView lvRight;
    private IntelligentAlarmAdapter adapter;
    private AlarmType data;
    /**
     * The list of the active tab; it is public, and each adapter is built from the activity alone.
     */
    public List<AlarmType.AlarmList> datas=new ArrayList<>();//需要显示的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent_alarm);
        handler = new HandlerUtil.HandlerMessage(IntelligentAlarmActivity.this);
		alarmTypeNo=getIntent().getIntExtra("alarmTypeNo",0);
        init();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	private void init(){
        lvRight=findViewById(R.id.lvRight);
        RadioGroup rg=findViewById(R.id.rg);
        rbAlarm=findViewById(R.id.rbAlarm);
        rbPreAlarm=findViewById(R.id.rbPreAlarm);
        rg.setOnCheckedChangeListener(changeListener);
        lvRight.setOnItemClickListener(itemListener);
        // Loading is deferred through the handler, so parsing happens in handlerMessage rather
        // than inside onCreate.
        handler.sendEmptyMessage(2);
    }

    public void backAction(View v){
        finish();
    }

    AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				if(datas!=null && datas.size()>0){
					// A row already marked as selected is ignored, so only choosing a different
					// type ends the screen.
					if(!datas.get(position).isSelect()){
						Intent intent=new Intent();
						intent.putExtra("alarmName",datas.get(position).getInfo());
						intent.putExtra("typeNumber",datas.get(position).getTypeNumber());
						setResult(100,intent);
						finish();
					}
				}
			}catch (Exception e){

			}
        }
    };

    RadioGroup.OnCheckedChangeListener changeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching tabs points datas at the alarms or warns list. When that list is empty,
            // datas is set to a new empty list instead.
            switch (checkedId){
                case R.id.rbAlarm:
                    rbAlarm.setChecked(true);
                    rbAlarm.setTextColor(0xFFFF7454);
					rbPreAlarm.setTextColor(0xFF7E7E7E);
                    if(data!=null && data.getAlarms()!=null && data.getAlarms().size()>0){
                        datas=data.getAlarms();
                    }else{
                        datas=new ArrayList<>();
                    }
                    break;
                case R.id.rbPreAlarm:
                    rbPreAlarm.setChecked(true);
                    rbPreAlarm.setTextColor(0xFFFF7454);
                    rbAlarm.setTextColor(0xFF7E7E7E);
                    if(data!=null && data.getWarns()!=null && data.getWarns().size()>0){
                        datas=data.getWarns();
                    }else{
                        datas=new ArrayList<>();
                    }
                    break;
            }

            // Each tab switch builds a fresh adapter instead of notifying the existing one.
            adapter=new IntelligentAlarmAdapter(IntelligentAlarmActivity.this);
            lvRight.setAdapter(adapter);
        }
    };

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what){
            case 1:
                if(data!=null){
                    // Both lists must be present; otherwise nothing is marked and the list stays
                    // empty.
                    if(data.getAlarms()!=null && data.getWarns()!=null){
                        datas=data.getAlarms();
						//处理选中项
						for(AlarmType.AlarmList alarm:data.getWarns()){
							if(alarm.getTypeNumber().equals(alarmTypeNo + "")){
								alarm.setSelect(true);
								break;
							}
						}
						for(AlarmType.AlarmList alarm1:data.getAlarms()){
							if(alarm1.getTypeNumber().equals(alarmTypeNo + "")){
								alarm1.setSelect(true);
								break;
							}
						}

                        adapter=new IntelligentAlarmAdapter(IntelligentAlarmActivity.this);
                        lvRight.setAdapter(adapter);
                    }
                }
                break;
            case 2:
				try {
					// A missing or unparsable asset is swallowed, leaving data as it was and
					// posting no message 1.
					InputStream is = getAssets().open("alarm_popup.json");
					String data = Tooles.readFilebyFilePath(is);
					L.i("==报警通知列表===" + data);
					Gson gson = new Gson();
					// The local string named data shadows the field, so "this." is needed to store
					// the parsed object.
					this.data = gson.fromJson(data, AlarmType.class);
					handler.sendEmptyMessage(1);
				}catch (Exception e){

				}
                break;
        }
    }
}
