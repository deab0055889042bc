/*
 * An Android screen for editing one limit condition: a measured signal type, an evaluation method,
 * a comparison, a threshold value and a set of selected channels. An "update" intent extra picks
 * an existing entry in the shared StaticDatas.conditionData list to prefill the labels; without it
 * a new entry is built. The label texts act as the screen's state: the choice dialogs write
 * Chinese labels, and saveAction maps them back to codes and writes the result into the shared
 * list before finishing. The channel grid gets its adapter only once real-time data exists, either
 * in onCreate or later when the "cn.update.realtime" broadcast arrives.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.IntelligentLimit1Adapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ConditionData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.SmallDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * <限值条件设置界面>
 *
 */
public class IntelligentLimit1Activity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
    /**
     * These labels hold the chosen options as Chinese text, and saveAction switches on that exact
     * text to rebuild the codes, so the strings set here and in dialog1 must match saveAction's
     * cases character for character.
     */
    private TextView tvType, tvState, tvEvaluation, tvUnit;
    private EditText etValue;
    /**
     * Under the key "线路" this holds the selected List<ChannelData>; under an electrical-type code
     * it holds channel lists gathered from the other conditions. Values are stored as Object and
     * cast on read.
     */
    private HashMap<String, Object> datas = new HashMap<>();
    private IntelligentLimit1Adapter adapter;
    private MyBroadcastReciver myBroadcastRecive;
    /**
     * Keyed by infoId, so selecting the same channel twice keeps a single entry.
     */
    public HashMap<String,ChannelData> curSelectDatas = new HashMap<>();
    private GridView listView;
    private List<String> channelList = new ArrayList<>();
    /**
     * Accumulates the addrs of the other conditions, each followed by a comma, across the loop in
     * onCreate.
     */
    private String strChannel = "";
    private HandlerUtil.HandlerMessage handler;
    private Dialog dialog;
    private ConditionData conData = new ConditionData();
    private RelativeLayout loadingBgView;
    private String message = "";
    /**
     * Index into StaticDatas.conditionData of the entry being edited; -1 means a new entry is
     * created on save.
     */
    private int update = -1;
    /**
     * Stays empty when there is no device data or login id; it is copied into the condition on
     * save.
     */
    private String mac = "";
    @Override
    public void handlerMessage(Message msg) {
        // Code 1 schedules code 3 after 5 seconds, code 9 forwards to 3 at once, code 3 reports
        // success and closes the screen, and codes 2 and 10 report failure but keep the screen
        // open.
        switch (msg.what){
            case 1:
                handler.sendEmptyMessageDelayed(3,5000);
                break;
            case 2:
                if (dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(this,message+"失败",Toast.LENGTH_SHORT).show();
                break;
            case 3: //接收定时器消息
                if (dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(this,message+"成功",Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 9:
                handler.sendEmptyMessage(3);
                break;
            case 10:
                if (dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(this,message+"失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent, which selects new-condition mode.
        update = getIntent().getIntExtra("update",-1);
        if (update>-1){
            // get(update) throws when the index is past the end, and the catch then falls back to
            // new mode; for example, with two stored conditions and update = 5 the screen behaves
            // as "add".
            try {
                if (StaticDatas.conditionData!=null && StaticDatas.conditionData.size()>0){
                    conData = StaticDatas.conditionData.get(update);
                }else{
                    // An empty or absent list leaves nothing to edit, so the index is dropped.
                    update = -1;
                }
            }catch (Exception e){
                update = -1;
            }

        }
        setContentView(R.layout.intelligentlimit1view);
        // Created before any code path can post messages, because handlerMessage and onDestroy
        // both use this field.
        handler = new HandlerUtil.HandlerMessage(this);
        if (StaticDatas.deviceData!=null && StaticDatas.deviceData.getLoginId()!=null){
            mac = StaticDatas.deviceData.getLoginId();
        }

        loadingBgView = (RelativeLayout)findViewById(R.id.addtimer_loadingbg);
        listView = (GridView) findViewById(R.id.add_list);
        tvType = (TextView)findViewById(R.id.tv_type);
        tvState = (TextView)findViewById(R.id.tv_state);
        etValue = (EditText) findViewById(R.id.et_value);
        tvUnit = (TextView)findViewById(R.id.tv_unit);
        tvEvaluation = (TextView)findViewById(R.id.tv_evaluation);

        if (update>-1){
            String addrs = conData.getAddrs();
            // addrs is comma separated: "3,7" splits to ["3","7"], and a plain "3" gives ["3"].
            // Empty pieces, such as the one after a trailing comma, are skipped below.
            String[] split = addrs.split(",");
            if (addrs.contains(",")){
                split = addrs.split(",");
            }
            List<ChannelData> list = new ArrayList<>();
            for (int i=0;i<split.length;i++){
                String s = split[i];
                if (s!=null && s.length()>0){
                    // A missing name becomes an empty string, so the ChannelData still gets an id.
                    String s1 = StaticDatas.nodeDatas.get(s);
                    if (s1==null){
                        s1 = "";
                    }
                    ChannelData mData = new ChannelData();
                    mData.setInfoId(s);
                    mData.setName(s1);
                    list.add(mData);
                    curSelectDatas.put(mData.getInfoId(),mData);
                }
            }
            // Stored under "线路" so that saveAction and itemClickAction work with the same key.
            datas.put("线路",list);
            String elecType = conData.getElecType();
            // Any code other than "2" through "5" falls to default and shows power in W; the
            // position of default in a String switch does not change this.
            switch (elecType){
                default:///功率
                    tvType.setText("功率");
                    // This type name on tvState is overwritten by the comparison switch further
                    // down.
                    tvState.setText("功率");
                    tvUnit.setText("W");
                    break;
                case "2":///電流
                    tvType.setText("电流");
                    tvState.setText("电流");
                    tvUnit.setText("A");
                    break;
                case "3"://漏电流
                    tvType.setText("漏电流");
                    tvState.setText("漏电流");
                    tvUnit.setText("mA");
                    break;
                case "4"://温度
                    tvType.setText("温度");
                    tvState.setText("温度");
                    tvUnit.setText("℃");
                    break;
                case "5"://电压
                    tvType.setText("电压");
                    tvState.setText("电压");
                    tvUnit.setText("V");
                    break;
            }
            String calcType = conData.getCalcType();
            // There is no default case, so a code outside 1, 3, 4 and 5 leaves whatever text the
            // layout gave the label.
            switch (calcType){
                case "1": ///和值
                    tvEvaluation.setText("求和值");
                    break;
                case "3"://最大值
                    tvEvaluation.setText("最大值");
                    break;
                case "4"://最小值
                    tvEvaluation.setText("最小值");
                    break;
                case "5"://平均值
                    tvEvaluation.setText("平均值");
                    break;
            }
            String compType = conData.getCompType();
            // Every code other than "1" and "2" shows 等于, and saveAction turns 等于 back into "3".
            switch (compType){
                case "1":
                    tvState.setText("大于");
                    break;
                case "2":
                    tvState.setText("小于");
                    break;
                default:
                    tvState.setText("等于");
                    break;
            }
            etValue.setText(conData.getCompValue());
        }


        // Without real-time data the loading view stays visible and no adapter exists until the
        // receiver below creates one.
        if (StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0) {
            loadingBgView.setVisibility(View.GONE);
            adapter = new IntelligentLimit1Adapter(this);
            listView.setAdapter(adapter);
        }
        // Gathers the addresses of every other condition and skips the one being edited.
        if (StaticDatas.conditionData!=null && StaticDatas.conditionData.size()>0){
            for (int i=0;i<StaticDatas.conditionData.size();i++){
                if (update>-1){
                   if (update==i){
                       L.i("");
                       continue;
                   }
                }
                ConditionData conData = StaticDatas.conditionData.get(i);
                String addrs = conData.getAddrs();
                // strChannel grows across iterations: after conditions with addrs "1,2" and then
                // "3" it is "1,2,3,". Each pass recomputes channelList from the whole accumulated
                // string, so a later condition's elecType entry also covers the earlier
                // conditions' addresses.
                strChannel+=addrs+",";
                if (strChannel.length()>1) {
                    channelList = Tooles.StringReplace1(strChannel);
                    datas.put(conData.getElecType(), channelList);
                }
            }
        }
        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        datas.clear();
        curSelectDatas.clear();
        if (myBroadcastRecive!=null)
            unregisterReceiver(myBroadcastRecive);
        // Passing null drops every pending message, including a delayed code 3, so no Toast or
        // finish runs after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * <返回>
     *
     * ****/
    public void backAction(View view) {
        finish();
    }
    /**
     * <线路选择>
     *
     * ****/
    public void itemClickAction(View view) {
        // The view's tag carries its ChannelData, and its selected flag tells whether this click
        // deselects or selects it.
        ChannelData data = (ChannelData) view.getTag();
        List<ChannelData> cdatas = (List<ChannelData>)datas.get(tvType.getText().toString());
        if (data!=null){
            if (view.isSelected()){
                curSelectDatas.remove(data.getInfoId());
            }else{
                curSelectDatas.put(data.getInfoId(),data);
            }
            // The list is rebuilt from the map's keys in String order, so ids "10" and "2" come
            // out as "10" then "2".
            List<ChannelData> sLists = new ArrayList<>();
            Set<String> states1 = curSelectDatas.keySet();
            List<String> temlists1 = new ArrayList<>(states1);
            Collections.sort(temlists1);
            for (String s:temlists1){
                sLists.add(curSelectDatas.get(s));
            }
            // Replacing the "线路" entry is what saveAction later reads; notifyDataSetChanged
            // redraws the grid with the new selection.
            datas.put("线路",sLists);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * <类型选择>
     *
     * ****/
    public void typeSelectAction(View view) {
        // dialog1 code 1 offers the signal types, code 2 the evaluation methods, and any other
        // code the comparisons.
        dialog1(1);
    }
    /**
     * <比较状态>
     *
     * ****/
    public void stateSelectAction(View view) {
        dialog1(3);
    }
    /**
     * <求值类型>
     *
     * ****/
    public void evaluationSelectAction(View view) {
        dialog1(2);
    }

    /**
     * <编辑和修改>
     *
     * ****/
    public void saveAction(View view) {
        String value = etValue.getText().toString();
        String elecType = "";
        String compType = "";
        String calcType = "";
        String addrs = "";
        String names = "";
        // Each label maps to its code, for example 电压 gives "5"; text that matches no case leaves
        // the code as an empty string.
        switch (tvType.getText().toString()){
            case "功率":
                elecType = "1";
                break;
            case "电流":
                elecType = "2";
                break;
            case "漏电流":
                elecType = "3";
                break;
            case "温度":
                elecType = "4";
                break;
            case "电压":
                elecType = "5";
                break;
        }
        switch (tvEvaluation.getText().toString()){
            case "求和值":
                calcType = "1";
                break;
            case "最大值":
                calcType = "3";
                break;
            case "最小值":
                calcType = "4";
                break;
            case "平均值":
                calcType = "5";
                break;
        }
        switch (tvState.getText().toString()){
            case "大于":
                compType = "1";
                break;
            case "小于":
                compType = "2";
                break;
            case "等于":
                compType = "3";
                break;
        }
        // The threshold is checked before the channels, so an empty value reports the value prompt
        // first.
        if (value!=null && value.length()<1){
            Toast.makeText(this,"请输入"+tvType.getText().toString()+"值",Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving needs at least one channel in the "线路" entry; otherwise a prompt is shown and
        // nothing is stored.
        List<ChannelData> lists = (List<ChannelData>) datas.get("线路");
        if (lists!=null && lists.size()>0){
            for (ChannelData data:lists){
                String infoId = data.getInfoId();
                String name = data.getName();
                // Ids that are empty or the literal text "null" are skipped, and the rest are
                // joined with commas in list order, so ids "2" and "5" give addrs "2,5".
                if (infoId!=null && infoId.length()>0 && infoId.equals("null")==false){
                    if (addrs.length()==0){
                        addrs = infoId;
                        names = name;
                    }else{
                        addrs = addrs+","+infoId;
                        names = names+","+name;
                    }
                }
            }
        }else{
            Toast.makeText(this,"请选择智能终端!",Toast.LENGTH_SHORT).show();
            return;
        }
        // An edited entry keeps its existing logic type, while a new one is appended with "AND".
        if (update>-1){
            ConditionData nData = StaticDatas.conditionData.get(update);
            nData.setElecType(elecType);///电表信号类型
            nData.setCompType(compType);///比较类型
            nData.setCalcType(calcType);///计算方式
            nData.setMac(mac);
            nData.setAddrs(addrs);
            nData.setCompValue(etValue.getText().toString());
            StaticDatas.conditionData.set(update,nData);
        }else{
            ConditionData mData = new ConditionData();
            mData.setLogicType("AND");
            mData.setElecType(elecType);///电表信号类型
            mData.setCompType(compType);///比较类型
            mData.setCalcType(calcType);///计算方式
            mData.setMac(mac);
            mData.setAddrs(addrs);
            mData.setCompValue(etValue.getText().toString());
            StaticDatas.conditionData.add(mData);
        }
        // Nothing is sent from here; the result reaches other screens only through the shared
        // StaticDatas.conditionData list.
        finish();
    }


    //<选择类型、求值类型或比较状态>
    private void dialog1(final int code){
        // Item order differs between dialogs: evaluation lists 最大值 first and the comparisons put
        // 等于 in the middle. The ItemClick positions below depend on these exact arrays, so any
        // reordering must be made in both places.
        String[] iTtems =null;
        String title = "";
        if (code==1){
            iTtems = new String[]{"功率","电流","漏电流","温度","电压"};
            title = "请选择类型";
        }else if(code==2){
            iTtems = new String[]{"最大值","最小值","求和值","平均值"};
            title = "请选择求值类型";
        }else{
            iTtems = new String[]{"大于","等于","小于"};
            title = "请选择状态";
        }
        SmallDialog dialog1 = new SmallDialog();
        dialog1.dialog(IntelligentLimit1Activity.this,title, iTtems);
        dialog1.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
            @Override
            public void ItemClick(int position) {
                // Choosing a type also resets the unit and the input hint, but it leaves the
                // comparison label unchanged.
                if (code==1){
                    switch (position){
                        case 0:
                            tvType.setText("功率");
                            tvUnit.setText("W");
                            etValue.setHint("请输入功率");
                            break;
                        case 1:
                            tvType.setText("电流");
                            tvUnit.setText("A");
                            etValue.setHint("请输入电流");
                            break;
                        case 2:
                            tvType.setText("漏电流");
                            tvUnit.setText("mA");
                            etValue.setHint("请输入漏电流");
                            break;
                        case 3://温度
                            tvType.setText("温度");
                            tvUnit.setText("℃");
                            etValue.setHint("请输入温度");
                            break;
                        case 4://电压
                            tvType.setText("电压");
                            tvUnit.setText("V");
                            etValue.setHint("请输入电压");
                            break;
                    }
                }else if(code==2){
                    switch (position){
                        case 0:
                            tvEvaluation.setText("最大值");
                            break;
                        case 1:
                            tvEvaluation.setText("最小值");
                            break;
                        case 2:
                            tvEvaluation.setText("求和值");
                            break;
                        case 3:
                            tvEvaluation.setText("平均值");
                            break;
                    }
                }else{
                    switch (position){
                        case 0:
                            tvState.setText("大于");
                            break;
                        case 1:
                            tvState.setText("等于");
                            break;
                        case 2:
                            tvState.setText("小于");
                            break;
                    }
                }

            }
        });

    }
    /**
     * Refreshes the channel grid whenever real-time data changes while this screen is open.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.update.realtime")){
                if (StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0) {
                    // The loading view is hidden on the first broadcast that carries data; later
                    // broadcasts skip this step.
                    if (loadingBgView.getVisibility() == View.VISIBLE) {
                        loadingBgView.setVisibility(View.GONE);
                    }
                    // The first broadcast with data creates and attaches the adapter if onCreate
                    // could not; later ones only refresh it.
                    if (adapter == null) {
                        adapter = new IntelligentLimit1Adapter(IntelligentLimit1Activity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }


}
