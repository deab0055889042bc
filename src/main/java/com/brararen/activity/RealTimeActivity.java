/*
 * Shows live readings for one monitored channel, plus one appliance row that reads on, off or
 * standby. All data comes from the shared StaticDatas snapshot. onCreate draws only once the
 * snapshot is complete, and registers a receiver for "cn.update.realtime" that redraws on each
 * refresh. Drawing goes showChannelData → initElectricity → getState. The channelData field holds
 * the channel being shown. The stateMessage field is written by getState and read right away by
 * initElectricity, so these two calls must stay in that order inside the loop.
 */
package com.brararen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.adapter.LimitAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.EleApplRecData;

import java.util.List;

public class RealTimeActivity extends BaseActivity {
    private RelativeLayout loadingBgView;
    private LinearLayout contextBgView;
    private GridView listView;
    private LimitAdapter adapter;

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyBroadcastReciver myBroadcastRecive;

    private TextView nameView;
    private RelativeLayout contentView;
    private TextView aldView;
    private TextView apView;
    private TextView atView;
    private TextView aaView;
    private TextView avView;
    /**
     * Empty means no standby label. getState resets it on every call and may set it to the standby
     * text. initElectricity reads it straight after, to pick the state text and which power figure
     * to show.
     */
    private String stateMessage = "";

    private ImageView treeImageView;
    private LinearLayout treeItemView1;
    private TextView item1TextView;
    private TextView item1StateView;
    private TextView item1PowerView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.realtimeview);
        loadingBgView = findViewById(R.id.realtime_loadingbg);
        listView = findViewById(R.id.realtime_list);
        contentView = findViewById(R.id.realtime_content_bg);
        nameView = findViewById(R.id.realtime_name);
        aldView = findViewById(R.id.realtime_ald);
        apView = findViewById(R.id.realtime_ap);
        atView = findViewById(R.id.realtime_at);
        aaView = findViewById(R.id.realtime_aa);
        avView = findViewById(R.id.realtime_av);

        treeImageView = findViewById(R.id.realtime_tree);
        treeItemView1 = findViewById(R.id.realtime_tree_item1);
        item1TextView = findViewById(R.id.realtime_tree_text1);
        item1StateView = findViewById(R.id.realtime_tree_state1);
        item1PowerView = findViewById(R.id.realtime_tree_power1);

        // All four parts of the shared snapshot must be present before anything is drawn.
        // Otherwise the loading background stays up, and the first broadcast that passes the same
        // test does the first draw and creates the adapter. The first channel in the list is shown
        // by default.
        if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0 && StaticDatas.eleApplData != null && StaticDatas.alarmData != null)
        {
            loadingBgView.setVisibility(View.GONE);
            channelData = StaticDatas.realTimeData.getDatas().get(0);
            showChannelData();
            adapter = new LimitAdapter(this);
            listView.setAdapter(adapter);
        }

        // Registered here and unregistered in onDestroy, so updates reach this screen only while
        // it exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, intentFilter);

        // Added to the application's activity list here, and removed again in onDestroy.
        SysApplication.getInstance().addActivity(RealTimeActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastRecive != null)
        {
            unregisterReceiver(myBroadcastRecive);
        }
        SysApplication.getInstance().removeActivity(RealTimeActivity.this);
    }

    public void backAction(View view)
    {
        finish();
    }

    /**
     * Opens the voltage chart only when a channel with an id is selected. The id and name are
     * passed as the "channel" and "name" extras.
     */
    public void chartAction(View view)
    {
        if(channelData != null && channelData.getInfoId() != null)
        {
            String channelId = channelData.getInfoId();

            //跳转电压曲线界面
            Intent it = new Intent(this, VoltageChartActivity.class);
            it.putExtra("channel", channelId);
            it.putExtra("name", channelData.getName());
            startActivity(it);
        }
    }

    public void itemClickAction(View view)
    {
        // The clicked view's tag carries the ChannelData to show. If the tag is null, the current
        // channel is replaced with null and nothing is redrawn.
        channelData = (ChannelData)view.getTag();
        if(channelData != null)
        {
            showChannelData();

            // Refreshes the grid after the selection changes.
            adapter.notifyDataSetChanged();
        }
    }

    private void showChannelData()
    {
        String name =  channelData.getName();
        // The name is written only when it differs from the text already shown, or when either
        // value is null.
        String oldName = nameView.getText().toString();
        if(oldName == null || name == null|| !oldName.equals(name))
        {
            nameView.setText(name);
        }

        // Each reading is a decimal string. Null or empty gives 0; otherwise it is parsed as a
        // float and truncated toward zero, so "12.8" shows 12 and "-0.7" shows 0. Text that is not
        // a number makes Float.parseFloat throw NumberFormatException.
        String a_ld = channelData.getA_ld();
        int ald = 0;
        if(a_ld != null && a_ld.length() > 0)
        {
            ald = (int)Float.parseFloat(a_ld);
        }
        String a_p = channelData.getA_p();
        int ap = 0;
        if(a_p != null && a_p.length() > 0)
        {
            ap = (int)Float.parseFloat(a_p);
        }
        String a_t = channelData.getA_t();
        int at = 0;
        if(a_t != null && a_t.length() > 0)
        {
            at = (int)Float.parseFloat(a_t);
        }
        String a_a = channelData.getA_a();
        int aa = 0;
        if(a_a != null && a_a.length() > 0)
        {
            aa = (int)Float.parseFloat(a_a);
        }
        String a_v = channelData.getA_v();
        int av = 0;
        if(a_v != null && a_v.length() > 0)
        {
            av = (int)Float.parseFloat(a_v);
        }

        aldView.setText(ald + "");
        apView.setText(ap + "");
        atView.setText(at + "");
        // This field shows the raw a_a string rather than the truncated aa, so "3.75" appears as
        // 3.75.
        aaView.setText(a_a);
        avView.setText(av + "");

        // Uses the same channelData just drawn, to update the backgrounds and the appliance row.
        initElectricity();
    }

    private void initElectricity()
    {
        // The channel's oc flag picks the "on" background pair or the plain pair for the name and
        // content views.
        boolean oc = channelData.isOc();
        if(oc)
        {
            nameView.setBackgroundResource(R.drawable.realtime_icon_on1);
            contentView.setBackgroundResource(R.drawable.realtime_icon_on2);
        }
        else
        {
            nameView.setBackgroundResource(R.drawable.realtime_icon1);
            contentView.setBackgroundResource(R.drawable.realtime_icon2);
        }
        // channelEleAppDatas maps a channel's infoId to its appliance list. The appliance row and
        // tree image change only when this map and the other snapshot parts are present.
        if(StaticDatas.eleApplData != null && StaticDatas.channelEleAppDatas != null && StaticDatas.alarmData != null)
        {
            String infoId = channelData.getInfoId();
            List<EleApplRecData> datas = StaticDatas.channelEleAppDatas.get(infoId);
            boolean oc1 = true;
            int count = 0;
            boolean oc2 = false;
            boolean enabled = true;

            // count is capped at 1, so only the first appliance fills the single row. An empty or
            // missing list hides the row (INVISIBLE keeps its space) and disables the tree image.
            if(datas != null && datas.size() > 0)
            {
                if(datas.size() > 1)
                {
                    count = 1;
                }
                else
                {
                    count = datas.size();
                }
                treeItemView1.setVisibility(View.VISIBLE);
            }
            else
            {
                treeItemView1.setVisibility(View.INVISIBLE);
                enabled = false;
            }

            for(int i = 0; i < count; i++)
            {
                EleApplRecData data = datas.get(i);
                // Must run before the state and power text are chosen, because it resets and may
                // set stateMessage for this appliance.
                oc1 = getState(i, count, oc1);
                String name1 = data.getName();
                // Defaults to the "on" label. A standby message replaces it, and the "off" label
                // below overrides both when the channel or the appliance is off.
                String state1 = "已开启";
                if(stateMessage != null && stateMessage.length() > 0)
                {
                    state1 = stateMessage;
                }
                // In standby the sleep power is shown, otherwise the rated power. A null, empty or
                // "0" choice falls back to the rated power, and an off appliance shows "0". For
                // example, standby with sleep power "3" gives "3瓦", and a closed channel gives
                // "0瓦".
                String power1 = "";
                if(stateMessage != null && stateMessage.length() > 0)
                {
                    power1 = data.getSleeppower();
                }
                else
                {
                    power1 = data.getPower();
                }
                if(power1 == null || power1.length() == 0 || power1.equals("0"))
                {
                    power1 = data.getPower();
                }
                if(!oc || !oc1)
                {
                    state1 = "已关闭";
                }
                if(!oc || !oc1)
                {
                    power1 = "0";
                }

                power1 += "瓦";

                //显示
                item1TextView.setText(name1);
                item1StateView.setText(state1);
                item1PowerView.setText(power1);

                // True only when both the channel and the appliance are on. With count 0 the loop
                // does not run, so oc2 stays false and the tree image is unselected.
                oc2 = oc & oc1;
            }

            treeImageView.setSelected(oc2);
            treeImageView.setEnabled(enabled);
        }

    }

    /**
     * Decides from the channel's measured power a_p whether the appliance at position is on. It
     * returns false for off and true for on, and sets stateMessage to the standby text when the
     * reading is nearer the sleep power. The state argument is not read.
     */
    private boolean getState(int position, int count, boolean state)
    {
        stateMessage = "";
        String a_p = channelData.getA_p();
        // A measured power of exactly 0 means off, whatever the appliance is. Text that is not a
        // number throws from Float.valueOf.
        if(a_p != null && a_p.length() > 0 && Float.valueOf(a_p) == 0f)
        {
            return false;
        }
        else
        {
            String infoId = channelData.getInfoId();
            // The list is read again here, so position must be a valid index into it;
            // initElectricity only calls this when the list is non-empty.
            List<EleApplRecData> datas = StaticDatas.channelEleAppDatas.get(infoId);
            EleApplRecData data = datas.get(position);
            // With one appliance, doubt arises only when the reading is below the rated power.
            // Rated 100, sleep 5, measured 6: |6-5|=1 beats |6-100|=94, so standby and true. With
            // no sleep power: measured 3 is under 5, so off; measured 70 differs by 30 (over 20),
            // so off; measured 90 differs by 10, so on.
            if(count == 1)
            {
                String power = data.getPower();
                String sleepPower = data.getSleeppower();
                if(a_p != null && power != null && a_p.length() > 0 && power.length() > 0)
                {
                    float ap = Float.valueOf(a_p);
                    float aPower = Float.valueOf(power);
                    if(ap < aPower)
                    {
                        float aSleepPower = 0f;
                        if(sleepPower != null && sleepPower.length() > 0 && Float.valueOf(sleepPower) > 0f)
                        {
                            aSleepPower = Float.valueOf(sleepPower);
                        }
                        if(aSleepPower > 0f && ap > 0f)
                        {
                            float cha1 = Math.abs(ap - aSleepPower);
                            float cha2 = Math.abs(ap - aPower);
                            if(cha1 < cha2)
                            {
                                stateMessage = "待机中";
                            }
                        }
                        else if(ap < 5f || Math.abs(aPower-ap) > 20)
                        {
                            return false;
                        }
                    }
                }
            }
            else
            {
                // The two-appliance branch reads entries 0 and 1 whatever position is, so the list
                // needs at least two entries here.
                String power1 = datas.get(0).getPower();
                String power2 = datas.get(1).getPower();
                String sleepPower1 = datas.get(0).getSleeppower();
                String sleepPower2 = datas.get(1).getSleeppower();

                float ap = 0f;
                if(a_p != null && a_p.length() > 0)
                {
                    ap = Float.valueOf(a_p);
                }
                float aPower1 = 0f;
                if(power1 != null && power1.length() > 0)
                {
                    aPower1 = Float.valueOf(power1);
                }
                float aPower2 = 0f;
                if(power2 != null && power2.length() > 0)
                {
                    aPower2 = Float.valueOf(power2);
                }
                float aSleepPower1 = 0f;
                if(sleepPower1 != null && sleepPower1.length() > 0)
                {
                    aSleepPower1 = Float.valueOf(sleepPower1);
                }
                float aSleepPower2 = 0f;
                if(sleepPower2 != null && sleepPower2.length() > 0)
                {
                    aSleepPower2 = Float.valueOf(sleepPower2);
                }

                // Allows 5 units of slack unless the reading equals one rating exactly. If reading
                // plus slack reaches the sum of both ratings, both count as on. Ratings 60 and 40
                // with measured 96 give 101 ≥ 100, so true.
                float cha = 5f;
                if(ap == aPower1 || ap == aPower2)
                {
                    cha = 0f;
                }

                if((ap+cha) < (aPower1+aPower2))
                {
                    if((aSleepPower1 > 0f) || (aSleepPower2 > 0f))
                    {
                        // dv00 and dv01 are distances from each rated power; dv10 and dv11 are
                        // distances from each sleep power.
                        float dv00 = Math.abs(ap - aPower1);

                        float dv01 = Math.abs(ap - aPower2);

                        float dv10 = Math.abs(ap - aSleepPower1);

                        float dv11 = Math.abs(ap - aSleepPower2);

                        // Both in standby: both sleep powers are known, the reading covers their
                        // sum, and it sits nearer each sleep value than each rating.
                        if((aSleepPower1 > 0f) && (aSleepPower2 > 0f) && (ap >= (aSleepPower1 + aSleepPower2)) && dv00 > dv10 && dv01 > dv11)
                        {
                            stateMessage = "待机中";
                        }
                        else if((aSleepPower2 > 0f) && (ap >= (aPower1 + aSleepPower2)) && (Math.abs(aPower2-dv00) > Math.abs(aSleepPower2-dv00)))
                        {
                            if(position == 1)
                            {
                                stateMessage = "待机中";
                            }
                        }
                        else if((aSleepPower1 > 0f) && (ap >= (aPower2 + aSleepPower1)) && (Math.abs(aPower1-dv01) > Math.abs(aSleepPower1-dv01)))
                        {
                            if(position == 0)
                            {
                                stateMessage = "待机中";
                            }
                        }
                        else if(position == 0)
                        {
                            boolean b1 = ((aSleepPower1 > 0f) && (dv10 < dv00) && (dv10 < dv01) && ((dv10 < dv11) || (dv10 == dv11)));
                            if(b1)
                            {
                                stateMessage = "待机中";
                            }
                            else if((dv00 > dv01) || (dv00 > dv11))
                            {
                                return false;
                            }
                        }
                        else
                        {
                            boolean b1 = ((aSleepPower2 > 0f) && (dv11 < dv00) && (dv11 < dv01) && (dv11 < dv10));
                            if(b1)
                            {
                                stateMessage = "待机中";
                            }
                            else if((dv01 > dv00) || (dv01 == dv00) || (dv01 > dv10))
                            {
                                return false;
                            }
                        }
                    }
                    else
                    {
                        // With no sleep powers, a reading under 5 turns both off. Otherwise the
                        // appliance whose rating is farther from the reading is off. Ratings 60
                        // and 40 with measured 42 give dv0 18 and dv1 2, so position 0 is off and
                        // position 1 is on; ties count against position 1.
                        if(ap < 5f)
                        {
                            return false;
                        }
                        else
                        {
                            float dv0 = Math.abs(ap - aPower1);
                            float dv1 = Math.abs(ap - aPower2);

                            if(position == 0)
                            {
                                if(dv0 > dv1)
                                {
                                    return false;
                                }
                            }
                            else
                            {
                                if(dv0 < dv1 || dv0 == dv1)
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

        }
        // On. If stateMessage was set above, the caller shows the appliance as standby.
        return true;
    }

    // 实现listview布局刷新的广播
    private class MyBroadcastReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Uses the same readiness test as onCreate. The first broadcast that passes it hides
            // the loading background.
            if(intent.getAction().equals("cn.update.realtime") && StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0 && StaticDatas.eleApplData != null && StaticDatas.alarmData != null)
            {
                if(loadingBgView.getVisibility() == View.VISIBLE)
                {
                    loadingBgView.setVisibility(View.GONE);
                    if(contextBgView != null)
                    {
                        contextBgView.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps the shown channel by matching its infoId in the new list. If nothing
                // matches, the old channelData object stays in use. If no channel was shown yet,
                // the first one is taken.
                if(channelData != null)
                {
                    for(ChannelData data : StaticDatas.realTimeData.getDatas())
                    {
                        String infoId = data.getInfoId();
                        String oldInfoId = channelData.getInfoId();
                        if(infoId != null && oldInfoId != null && infoId.equals(oldInfoId))
                        {
                            channelData = data;
                            break;
                        }
                    }
                }
                else
                {
                    channelData = StaticDatas.realTimeData.getDatas().get(0);
                }

                showChannelData();

                // The adapter is created here if onCreate skipped it because the snapshot was
                // incomplete; otherwise it is only refreshed.
                if(adapter == null)
                {
                    adapter = new LimitAdapter(RealTimeActivity.this);
                    listView.setAdapter(adapter);
                }
                else
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
