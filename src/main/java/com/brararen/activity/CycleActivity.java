/*
 * Lets the user pick days of the week and hands the choice back to the caller as a string. It
 * starts from the "cycles" extra, which is either the every-day marker 每天 or a comma-separated
 * list of day names. Two maps hold the state: checkDatas gives each day name a 0/1 checked flag,
 * and curSelectDatas maps list position to name for the checked days only. Each tap flips both
 * maps, refreshes the list, and rebuilds the result string in week order. That string is set as
 * the activity result with code 600, so the caller gets the latest choice whenever the screen
 * closes.
 */
package com.brararen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brararen.adapter.CycleAdapter;
import com.brararen.application.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CycleActivity extends BaseActivity {

    private CycleAdapter adapter; // 周列表适配类
    private String cycles="";// 推送周
    /**
     * Day name to 1 (checked) or 0 (unchecked); onCreate puts every name in datas here first, so
     * the lookup in itemClickAction always finds a value to unbox.
     */
    public HashMap<String,Integer> checkDatas=new HashMap<>();
    /**
     * Array index is the list position used as the curSelectDatas key and view tag, and
     * getCyclePosition must return the same order.
     */
    public String[] datas = {"周日","周一", "周二","周三","周四","周五","周六"}; // 周日~周六的数据源
    private ListView listView;
    /**
     * Only checked days are kept here; its size reaching 7 is what turns the result into 每天.
     */
    private HashMap<Integer, String> curSelectDatas = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycleview);
        cycles=getIntent().getStringExtra("cycles");// 获取推送周对象
        // 初始化CheckBox
        Integer status=0;
        // Only the every-day marker starts all seven days checked; null, empty or a list starts
        // all at 0 and is applied below.
        if(cycles!=null&&cycles.equals("每天")){
            status=1;
        }
        for (int i=0;i<datas.length;i++){
            String day=datas[i];
            checkDatas.put(day,status);
            if(status==1){
                curSelectDatas.put(i,day);
            }
        }
        // Example: "周一,周三" splits into two names, flagged 1 and stored at positions 1 and 3; empty
        // pieces, such as one after a trailing comma, are skipped.
        if(cycles!=null&&cycles.length()>0&&!cycles.equals("每天")){
            String[] cds=cycles.split(",");
            for(String cd:cds){
                if(cd!=null&&cd.length()>0){
                    checkDatas.put(cd,1);
                    curSelectDatas.put(getCyclePosition(cd),cd);
                }
            }
        }
        listView=findViewById(R.id.cycleview_list);
        adapter = new CycleAdapter(this);
        listView.setAdapter(adapter);
        // Paired with removeActivity in onDestroy.
        SysApplication.getInstance().addActivity(this);// 加入到管理器中
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkDatas.clear();
        curSelectDatas.clear();
        SysApplication.getInstance().removeActivity(this);// 从管理器中移除
    }

    /**
     * 后退事件
     * @param v
     */
    public void backAction(View v){
        finish();
    }

    /**
     * 监听用户是否选中/取消选中某一个CheckBox
     * @param view
     */
    public void itemClickAction(View view) {
        // The clicked view's tag must hold an Integer position; a null tag fails when unboxed to
        // int.
        int position = (Integer) view.getTag();
        if (position < datas.length) {
            String item=datas[position];
            // Toggle: a checked day is unflagged and removed from the selection, an unchecked one
            // is flagged and added.
            if(checkDatas.get(item)==1){
                checkDatas.put(item,0);
                curSelectDatas.remove(position);
            }else{
                checkDatas.put(item,1);
                curSelectDatas.put(position,item);
            }
            adapter.notifyDataSetChanged();
            String cd="";
            // Fewer than seven days are joined in week order; all seven collapse to 每天, and no
            // selection gives an empty string.
            if(curSelectDatas.size()<7){
                Set<Integer> keySet= curSelectDatas.keySet();
                List<Integer> keys=new ArrayList<>(keySet);
                // HashMap key order is not guaranteed, so keys are sorted; positions {3,1} become
                // [1,3] and give "周一,周三".
                Collections.sort(keys);
                cd="";
                for(Integer key:keys){
                    String _cd=curSelectDatas.get(key);
                    if(cd.length()==0){
                        cd=_cd;
                    }else{
                        cd+=","+_cd;
                    }
                }
            }else{
                cd="每天";
            }
            // The result is set on every toggle, so leaving by backAction returns the latest
            // choice; if nothing is tapped, no result is set.
            Intent oIntent=new Intent();
            oIntent.putExtra("cycles", cd);
            setResult(600,oIntent);// 请求返回码
        }
    }

    /**
     * Maps a day name to its index in datas; any name that matches none of the seven returns 0,
     * the Sunday slot.
     */
    private int getCyclePosition(String cycle){
        int position=0;
        if(cycle.equals("周日")){
            position=0;
        }else if(cycle.equals("周一")){
            position=1;
        }else if(cycle.equals("周二")){
            position=2;
        }else if(cycle.equals("周三")){
            position=3;
        }else if(cycle.equals("周四")){
            position=4;
        }else if(cycle.equals("周五")){
            position=5;
        }else if(cycle.equals("周六")){
            position=6;
        }
        return position;
    }
}
