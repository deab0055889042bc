/*
 * Lists device codes found by a search and returns the one the user taps. datas starts as a copy
 * of the keys of StaticDatas.deviceDatas. Each "cn.search.device" broadcast refreshes that copy
 * and the adapter, and the loading background hides as soon as the list has any entry. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brararen.adapter.SearchAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private ListView listView;
    private SearchAdapter adapter;
    public List<String> datas = new ArrayList<>();
    private RelativeLayout loadingBgView;
    private MyBroadcastReciver myBroadcastRecive;//设备搜索广播
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview);
        listView = (ListView)findViewById(R.id.list);
        loadingBgView = (RelativeLayout)findViewById(R.id.loadingbg);
        datas.addAll(StaticDatas.deviceDatas.keySet());
        adapter = new SearchAdapter(this);
        listView.setAdapter(adapter);
        if (datas.size()>0){
            loadingBgView.setVisibility(View.GONE);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.search.device");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive,intentFilter);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null){
            unregisterReceiver(myBroadcastRecive);
        }
        datas.clear();
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View v){
        finish();
    }

    public void itemClickAction(View v){
        // The row view's tag must hold its list index as an Integer; the cast unboxes it and
        // throws if the tag is anything else.
        int position = (int)v.getTag();
        // Guards against a tag left over from a longer list after a refresh shrank datas.
        if (position < datas.size()){
            String code = datas.get(position);
            Intent intent = new Intent();
            intent.putExtra("code",code);
            // Result code 600 with the "code" extra is what the calling activity receives.
            setResult(600,intent);
            finish();
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.search.device")){//搜索到了设备
                // Clears before re-adding so codes are not duplicated across broadcasts.
                datas.clear();
                datas.addAll(StaticDatas.deviceDatas.keySet());
                adapter.notifyDataSetChanged();
                if (datas.size()>0){
                    loadingBgView.setVisibility(View.GONE);
                }
            }
        }
    }
}
