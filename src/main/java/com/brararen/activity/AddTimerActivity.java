/*
 * Screen for creating a timer rule or editing one entry of the TimerData list passed in the
 * Intent, where a rule is a time, an on/off state, an optional set of weekdays and a set of
 * selected lines. The form state lives in the shared datas map: onCreate fills it, and the type,
 * time, status and repeat pickers, the grid taps and onActivityResult update it. saveAction
 * validates the map through check() and then sends the rule one of two ways:
 * IntefaceManager.sendUpdateTimer when the device reports online, or a UDPManager timing packet
 * when it is reachable over UDP with an IP. Replies come back through handlerMessage. A success
 * ends with message 3, which closes the screen.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.AddTimerAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.JudgeDate;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.common.WheelMain;
import com.brararen.model.ChannelData;
import com.brararen.model.TimerData;
import com.brararen.model.TimerRecData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 添加定时
 */
public class AddTimerActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage
{
    /**
     * The loading view is shown until real-time channel data exists; then the content view
     * replaces it (see onCreate and MyBroadcastReciver).
     */
    private RelativeLayout loadingBgView, contextBgView, repeatItemView;
    private GridView listView;
    private TextView titleView, typeView, timeView, repeatView, statusView;

    private MyBroadcastReciver myBroadcastRecive;
    private AddTimerAdapter adapter;
    private HandlerUtil.HandlerMessage handler;

    private int selectPosition = -1;//选中的定时策略
    /**
     * Form state keyed by Chinese labels: "类型" type, "时间" time string, "状态" on/off text, "线路"
     * List<ChannelData>, and "重复" repeat text, which is only present for repeating timers. check()
     * relies on this key count.
     */
    public HashMap<String, Object> datas = new HashMap<String, Object>();
    /**
     * Lines picked in the grid, keyed by info id; itemClickAction rebuilds the "线路" list from this
     * map.
     */
    public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
    private TimerData timerData;
    private String message = "";

    /**
     * Bit weights for the UDP REPT field, Sunday = 1 up to Saturday = 64, so any set of days sums
     * to a unique value in 0..127.
     */
    private int day7 = 1;// 周日
    private int day1 = 2;// 周一
    private int day2 = 4;// 周二
    private int day3 = 8;// 周三
    private int day4 = 16;// 周四
    private int day5 = 32;// 周五
    private int day6 = 64;// 周六

    /**
     * Loading dialog shown while a save is in flight; dismissed by handlerMessage.
     */
    private Dialog dialog;
    private UDPManager udpManager;
    private String timerADD = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 means add a new rule; any other value is an index into timerData's list of rules to
        // edit.
        selectPosition = intent.getIntExtra("selectPosition", -1);
        timerData = (TimerData) intent.getSerializableExtra("TimerData");
        setContentView(R.layout.add_timer);
        handler = new HandlerUtil.HandlerMessage(this);

        loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
        contextBgView = (RelativeLayout) findViewById(R.id.addtimer_contextbg);
        listView = (GridView) findViewById(R.id.addtimer_list);
        titleView = (TextView) findViewById(R.id.addtimer_title);
        repeatItemView = (RelativeLayout) findViewById(R.id.timer_repeat_item);

        typeView = (TextView) findViewById(R.id.timer_type);
        timeView = (TextView) findViewById(R.id.timer_time);
        repeatView = (TextView) findViewById(R.id.timer_repeat);
        statusView = (TextView) findViewById(R.id.timer_status);
        //添加定时
        if (selectPosition == -1)
        {
            // New rules start as a one-off timer at the current minute, in "yyyy-MM-dd HH:mm"
            // form, switched on, with the repeat row hidden; no "重复" key is added.
            titleView.setText("新添定时");
            repeatItemView.setVisibility(View.GONE);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = dateFormat.format(new Date());

            datas.put("类型", "单次定时");
            datas.put("时间", date);
            datas.put("状态", "开");

            typeView.setText("单次定时");
            timeView.setText(date);
            statusView.setText("开");
        }
        //修改定时
        else
        {
            titleView.setText("修改定时");

            // Edit mode fills the form only for an index inside the list; otherwise the fields
            // stay blank.
            if (timerData != null && selectPosition < timerData.getDatas().size())
            {
                String typeStr = "单次定时";
                TimerRecData data = timerData.getDatas().get(selectPosition);
                //周期
                String weekday = data.getWeekday();
                // A null, empty, "-1" or "单次" weekday marks a one-off rule.
                if (weekday == null || weekday.length() == 0 || weekday.equals("-1") || weekday.equals("单次"))
                {
                    repeatItemView.setVisibility(View.GONE);
                }
                else
                {
                    typeStr = "循环定时";
                    repeatItemView.setVisibility(View.VISIBLE);
                    // Shorter than seven characters, each character becomes one day label: "一三"
                    // yields "周一,周三". Seven or more is shown as every day ("每天").
                    if (weekday.length() < 7)
                    {
                        String weekdayStr = "";
                        for (int i = 0; i < weekday.length(); i++)
                        {
                            char c = weekday.charAt(i);
                            if (weekdayStr.length() == 0)
                            {
                                weekdayStr = "周" + c;
                            }
                            else
                            {
                                weekdayStr = weekdayStr + ",周" + c;
                            }
                        }
                        datas.put("重复", weekdayStr);
                        repeatView.setText(weekdayStr);
                    }
                    else
                    {
                        datas.put("重复", "每天");
                        repeatView.setText("每天");
                    }
                }
                //开关
                String status = data.getStatus();
                //时间
                String time = data.getTime();
                //线路
                String cids = data.getChannel();
                if (cids == null) cids = "";

                // Channel ids are split on "|" unless the string contains a comma, in which case
                // commas win: "3|1" gives [3, 1], and "3,1" gives the same.
                String array[] = cids.split("\\|");
                if (cids.contains(","))
                    array = cids.split(",");
                List<ChannelData> cnnelDatas = new ArrayList<ChannelData>();
                String names = "";
                for (int i = 0; i < array.length; i++)
                {
                    String cid = array[i];
                    // Empty pieces, such as those from a trailing separator, are skipped. Ids not
                    // found in StaticDatas.nodeDatas are still kept, with an empty name.
                    if (cid == null || cid.length() <= 0) continue;
                    String name = StaticDatas.nodeDatas.get(cid);
                    if (name == null) name = "";
                    ChannelData cData = new ChannelData();
                    cData.setInfoId(cid);
                    cData.setName(name);
                    cnnelDatas.add(cData);
                    // Seeding curSelectDatas lets later grid taps add to or remove from the rule's
                    // existing lines.
                    curSelectDatas.put(cData.getInfoId(), cData);
                    if (name.length() <= 0) continue;
                    if (names.length() == 0)
                    {
                        names = name;
                    }
                    else
                    {
                        names += "," + name;
                    }
                }

                if (time != null && time.length() > 0)
                {
                    String[] times = time.split(":");
                    // A stored "08:30:00" is cut to "08:30" so it matches the "HH:mm" pattern the
                    // time picker checks; other shapes pass through unchanged.
                    if (times.length == 3)
                    {
                        time = times[0] + ":" + times[1];
                    }
                }
                // The stored flags "true"/"false" become the on/off labels the form uses; any
                // other value is shown as is.
                if (status.equals("true"))
                {
                    status = "开";
                }
                else if (status.equals("false"))
                {
                    status = "关";
                }

                datas.put("线路", cnnelDatas);
                datas.put("类型", typeStr);
                datas.put("时间", time);
                datas.put("状态", status);

                typeView.setText(typeStr);
                timeView.setText(time);
                statusView.setText(status);
            }
        }

        // If real-time data is already loaded, the grid is built now; otherwise the receiver below
        // builds it when the update broadcast arrives.
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0)
        {
            loadingBgView.setVisibility(View.GONE);
            contextBgView.setVisibility(View.VISIBLE);
            adapter = new AddTimerAdapter(this);
            listView.setAdapter(adapter);
        }

        // Listens for "cn.update.realtime" so the grid can appear or refresh once channel data
        // arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        // Removing pending handler messages stops a delayed message 3 from case 1 from finishing
        // this activity after it is gone.
        super.onDestroy();
        datas.clear();
        curSelectDatas.clear();
        if (myBroadcastRecive != null) unregisterReceiver(myBroadcastRecive);
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View view)
    {
        finish();
    }

    public void itemClickAction(View view)
    {
        // The tapped cell carries its ChannelData as its tag; its selected state decides whether
        // this tap removes or adds the line.
        ChannelData cData = (ChannelData) view.getTag();
        if (cData != null)
        {
            if (view.isSelected())
            {
                curSelectDatas.remove(cData.getInfoId());
            }
            else
            {
                curSelectDatas.put(cData.getInfoId(), cData);
            }
            List<ChannelData> cnnelDatas = new ArrayList<ChannelData>();
            Set<String> keys = curSelectDatas.keySet();
            List<String> keys2 = new ArrayList<String>(keys);
            // Keys are sorted as strings, so "10" comes before "9". The resulting list becomes
            // "线路", and the adapter is then told to redraw.
            Collections.sort(keys2);
            for (String key : keys2)
            {
                cnnelDatas.add(curSelectDatas.get(key));
            }

            datas.put("线路", cnnelDatas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 类型选择
     *
     * @param view
     */
    public void typeSelectAction(View view)
    {
        // The dialog preselects row 1 when the current type is the repeating one, else row 0.
        String type = (String) datas.get("类型");
        int index = 0;
        if (type != null && type.equals("循环定时"))
        {
            index = 1;
        }
        final String[] array =
                {"单次定时", "循环定时"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        builder.setTitle("选择类型"); // 设置标题
        builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener()
        {// 设置成默认选中的选项
            @Override
            public void onClick(DialogInterface dialog, int which)// 点击哪个好
            {
                String typeStr = array[which];
                datas.put("类型", typeStr);
                typeView.setText(typeStr);

                // Switching type also resets the time to the pattern that type needs, so
                // timeSelectAction will accept it. One-off uses a full date and drops "重复";
                // repeating uses "HH:mm" and defaults the repeat to every day.
                if (which == 0)
                {
                    repeatItemView.setVisibility(View.GONE);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String date = dateFormat.format(new Date());
                    datas.put("时间", date);
                    timeView.setText(date);

                    datas.remove("重复");
                }
                else
                {
                    repeatItemView.setVisibility(View.VISIBLE);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    String date = dateFormat.format(new Date());
                    datas.put("时间", date);
                    timeView.setText(date);

                    datas.put("重复", "每天");
                    repeatView.setText("每天");
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create(); // 创建对话框
        dialog.show(); // 显示对话框
    }

    /**
     * 时间选择
     *
     * @param view
     */
    public void timeSelectAction(View view)
    {
        // The time format follows the type: "HH:mm" without a year wheel for repeating rules,
        // "yyyy-MM-dd HH:mm" with one for one-off rules.
        String type = (String) datas.get("类型");
        String time = (String) datas.get("时间");

        //当前时间
        Calendar c = Calendar.getInstance();
        DateFormat formatter;
        boolean isShowYear = true;
        String patter = "HH:mm";

        //循环定时
        if (type != null && type.equals("循环定时"))
        {
            formatter = new SimpleDateFormat("HH:mm");
            patter = "HH:mm";
            isShowYear = false;
        }
        else//单次定时
        {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            patter = "yyyy-MM-dd HH:mm";
            isShowYear = true;
        }

        //判断传入时间是否为指定时间格式
        boolean isDate = JudgeDate.isDate(time, patter);
        // The picker opens only when the stored time passes JudgeDate.isDate for that pattern;
        // otherwise, or if parsing fails, the tap does nothing.
        if (isDate)
        {
            try
            {
                // For "HH:mm" the parsed date fields take SimpleDateFormat's defaults; they go to
                // the wheels but the year wheel is hidden.
                c.setTime(formatter.parse(time));
                LayoutInflater inflater = LayoutInflater.from(this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                final WheelMain wheelMain = new WheelMain(timepickerview, isShowYear);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                wheelMain.screenWidth = screenWidth;

                // The wheels start at the stored time, and they are sized using the screen width
                // read just above.
                wheelMain.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the confirm button writes back; cancel leaves datas untouched.
                        String time = wheelMain.getTime();
                        datas.put("时间", time);
                        timeView.setText(time);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
            }
            catch (ParseException e)
            {
            }
        }
    }

    /**
     * 重复
     *
     * @param view
     */
    public void repeatSelectAction(View view)
    {
        // Opens CycleActivity with the current repeat text. A result code of 600 returns the new
        // text to onActivityResult under request 800.
        String cycles = (String) datas.get("重复");
        Intent intent = new Intent(AddTimerActivity.this, CycleActivity.class);
        intent.putExtra("cycles", cycles);
        startActivityForResult(intent, 800);
    }

    /**
     * 状态选择
     *
     * @param view
     */
    public void statusSelectAction(View view)
    {
        // Same single-choice pattern as the type picker; the choice is stored as the "开"/"关"
        // label, not a flag.
        String status = (String) datas.get("状态");
        int index = 0;
        if (status != null && status.equals("关"))
        {
            index = 1;
        }
        final String[] array =
                {"开", "关"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        builder.setTitle("选择状态"); // 设置标题
        builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener()
        {// 设置成默认选中的选项
            @Override
            public void onClick(DialogInterface dialog, int which)// 点击哪个好
            {
                String statusStr = array[which];
                datas.put("状态", statusStr);
                statusView.setText(statusStr);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create(); // 创建对话框
        dialog.show(); // 显示对话框
    }

    /**
     * 保存定时
     *
     * @param view
     */
    public void saveAction(View view)
    {
        // check() has already confirmed that lines, time and status exist and timerData is
        // non-null, so the casts and lookups below rely on it.
        boolean check = check();
        if (!check) return;

        // Online devices get the rule through IntefaceManager; otherwise the UDP branch below is
        // tried.
        if (StaticDatas.deviceData.isOnline())
        {
            String time = (String) datas.get("时间");
            String status = (String) datas.get("状态");
            String cycle = (String) datas.get("重复");
            L.i("----cycle====>" + cycle);
            String weekday = "";
            if (cycle != null)
            {
                // The repeat text becomes the bare day characters: "周一,周三" gives "一三", and "每天"
                // gives all seven from Sunday. A one-off rule sends an empty string.
                weekday = cycle.replace("周", "").replace(",", "");
                if (weekday.equals("每天"))
                {
                    weekday = "日一二三四五六";
                }
            }


            // Ids that are null, empty or the text "null" are dropped, and the rest are joined
            // with commas.
            List<ChannelData> cuSelectCnnel = (List<ChannelData>) datas.get("线路");
            //循环线路获取已选择的列表
            String cids = "";
            for (int i = 0; i < cuSelectCnnel.size(); i++)
            {
                ChannelData cData = cuSelectCnnel.get(i);
                String cid = cData.getInfoId();
                if (cid == null || cid.length() <= 0 || cid.equals("null")) continue;
                if (cids.length() == 0)
                {
                    cids = cid;
                }
                else
                {
                    cids = cids + "," + cid;
                }
            }

            // The server copy stores the state as "true"/"false", matching what onCreate converts
            // back.
            if (status.equals("开"))
            {
                status = "true";
            }
            else if (status.equals("关"))
            {
                status = "false";
            }
            //线路排序一下再保存
            if (cids != null && cids.length() > 2)
            {
                // Only strings longer than two characters are reordered: "3,7" is, a single "12"
                // is not. The ids are sorted ascending for switch-on rules and descending for
                // switch-off rules.
                List<Long> cidsList = Tooles.LongReplace(cids);

                if (status.equals("true") || status.equals("开"))
                {
                    Collections.sort(cidsList);
                }
                else
                {
                    Collections.sort(cidsList, Collections.reverseOrder());
                }
                cids = "";
                for (long dcid : cidsList)
                {
                    if (cids.length() == 0)
                    {
                        cids = "" + dcid;
                    }
                    else
                    {
                        cids = cids + "," + dcid;
                    }
                }
            }


            TimerRecData trData = null;
            //添加
            if (selectPosition == -1)
            {
                // A new rule has an empty autoid.
                trData = new TimerRecData();
                trData.setAutoid("");
                trData.setTime(time);
                trData.setStatus(status);
                trData.setWeekday(weekday);
                trData.setChannel(cids);
            }
            else if (selectPosition < timerData.getDatas().size())
            {
                //更改
                trData = timerData.getDatas().get(selectPosition);
                // An edit changes the TimerRecData object held in timerData's list and sends that
                // same object.
                trData.setTime(time);
                trData.setStatus(status);
                trData.setWeekday(weekday);
                trData.setChannel(cids);
            }

            // trData stays null when selectPosition is outside the list, and then nothing is sent.
            if (trData != null)
            {
                // This prefix becomes part of the failure toasts in handlerMessage.
                message = "保存";
                dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
                dialog.show();
                IntefaceManager.sendUpdateTimer(AddTimerActivity.this, trData, handler);
            }
        }
        else
        {
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP())
            {
                // The UDP path needs a device IP; with an empty one the save silently does
                // nothing.
                if (StaticDatas.deviceData.getIp().length() > 0)
                {
                    String time = (String) datas.get("时间");
                    String status = (String) datas.get("状态");
                    String cycle = (String) datas.get("重复");
                    // The UDP CID is the rule's autoid parsed as an integer: the existing one for
                    // an edit, or for a new rule one chosen by Tooles.setChooseCid from the ids in
                    // use.
                    int cid = 0;
                    if (this.selectPosition != -1)
                    {
                        cid = Integer.valueOf(timerData.getDatas().get(this.selectPosition).getAutoid());
                    }
                    else
                    {

                        // With no existing rules, cid stays 0.
                        if (this.timerData.getDatas().size() > 0)
                        {
                            List<Integer> cids = new ArrayList<Integer>();
                            for (int j = 0; j < timerData.getDatas().size(); j++)
                            {
                                cids.add(Integer.valueOf(timerData.getDatas().get(j).getAutoid()));
                            }
                            cid = Tooles.setChooseCid(cids);
                        }

                        // A negative id from Tooles.setChooseCid ends the save with a toast saying
                        // the timer limit is reached.
                        if (cid < 0)
                        {
                            Toast.makeText(this, "定时控制数量达到上限！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Repeat text becomes the REPT bitmask: "周一,周三" gives 2 + 8 = 10, and "每天"
                    // gives 127. Unmatched labels add nothing, and a one-off rule sends 0.
                    int weekday = 0;
                    if (cycle != null)
                    {
                        if (cycle.equals("每天"))
                        {
                            weekday = day7 + day1 + day2 + day3 + day4 + day5 + day6;
                        }
                        else
                        {

                            if (cycle.length() > 0)
                            {
                                String array[] = cycle.split(",");
                                for (int i = 0; i < array.length; i++)
                                {
                                    if ("周一".equals(array[i]))
                                    {
                                        weekday += day1;
                                    }
                                    if ("周二".equals(array[i]))
                                    {
                                        weekday += day2;
                                    }
                                    if ("周三".equals(array[i]))
                                    {
                                        weekday += day3;
                                    }
                                    if ("周四".equals(array[i]))
                                    {
                                        weekday += day4;
                                    }
                                    if ("周五".equals(array[i]))
                                    {
                                        weekday += day5;
                                    }
                                    if ("周六".equals(array[i]))
                                    {
                                        weekday += day6;
                                    }
                                    if ("周日".equals(array[i]))
                                    {
                                        weekday += day7;
                                    }
                                }
                            }
                            else
                            {
                                weekday = 0;
                            }
                        }
                    }
                    else
                    {
                        weekday = 0;
                    }


                    // Same id filtering as the online branch. groupLen becomes the full list size,
                    // including skipped entries, once any valid id is seen, and stays 1 if none
                    // is.
                    List<ChannelData> cuSelectCnnel = (List<ChannelData>) datas.get("线路");
                    //循环线路获取已选择的列表
                    String cids = "";
                    int groupLen = 1;
                    for (int i = 0; i < cuSelectCnnel.size(); i++)
                    {
                        ChannelData cData = cuSelectCnnel.get(i);
                        String groupid = cData.getInfoId();
                        if (groupid == null || groupid.length() <= 0 || groupid.equals("null")) continue;
                        groupLen = cuSelectCnnel.size();
                        if (cids.length() == 0)
                        {
                            cids = groupid;
                        }
                        else
                        {
                            cids = cids + "," + groupid;
                        }
                    }
                    long timeStamp = 0;
                    // A non-zero REPT marks a repeating rule, so its "HH:mm" time goes through
                    // getTimeStamp2; one-off times use getTimeStamp. Both results are divided by
                    // 1000 with integer division.
                    if (weekday > 0)
                    {
                        if (time != null)
                        {
                            timeStamp = Long.valueOf(Tooles.getTimeStamp2(time));
                            timeStamp = timeStamp / 1000;
                            L.i(time + "-----TIME===>" + timeStamp);
                        }
                    }
                    else
                    {
                        if (time != null)
                        {
                            timeStamp = Long.valueOf(Tooles.getTimeStamp(time));
                            timeStamp = timeStamp / 1000;
                            L.i(time + "-----TIME===>" + timeStamp);
                        }

                    }

                    // The command starts at 161 (0xA1), becomes 0xA2 for the off label, and is
                    // sent as its decimal text.
                    int cmd = 161;//开

                    if (status.equals("开"))
                    {
                        cmd = 0XA1;
                    }
                    else if (status.equals("关"))
                    {
                        cmd = 0XA2;
                    }
                    //线路排序一下再保存
                    if (cids != null && cids.length() > 2)
                    {
                        // Same reordering rule as the online branch. Here status is still the
                        // "开"/"关" label, so the "开" test is the one that matches.
                        List<Long> cidsList = Tooles.LongReplace(cids);

                        if (status.equals("true") || status.equals("开"))
                        {
                            Collections.sort(cidsList);
                        }
                        else
                        {
                            Collections.sort(cidsList, Collections.reverseOrder());
                        }
                        cids = "";
                        for (long dcid : cidsList)
                        {
                            if (cids.length() == 0)
                            {
                                cids = "" + dcid;
                            }
                            else
                            {
                                cids = cids + "," + dcid;
                            }
                        }
                    }

                    // Packet fields go as strings: VAL and EXCTIME are fixed, and NNO carries the
                    // comma-joined line ids.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("CID", cid + "");
                    map.put("VAL", 1 + "");
                    map.put("Len", groupLen + "");
                    map.put("REPT", weekday + "");
                    map.put("TIME", timeStamp + "");
                    map.put("EXCTIME", 0L + "");
                    map.put("CMD", cmd + "");
                    map.put("NNO", cids);
                    message = "保存";
                    dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
                    dialog.show();
                    // The manager is kept in a field so handlerMessage case 9 can stop it once a
                    // reply arrives.
                    udpManager = UDPManager.getInstance();
                    udpManager.sendTiming(map, handler);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 800 with result 500 carries a new list of lines, which replaces "线路"; result 600
        // carries repeat text.
        if (requestCode == 800 && resultCode == 500)
        {
            List<ChannelData> gdatas = (List<ChannelData>) data.getSerializableExtra("checkDatas");
            datas.put("线路", gdatas);
            String names = "";
            for (ChannelData group : gdatas)
            {
                String gname = group.getName();
                if (gname == null || gname.length() <= 0) continue;
                if (names.length() == 0)
                {
                    names = gname;
                }
                else
                {
                    names = names + "," + gname;
                }
            }
        }
        else if (requestCode == 800 && resultCode == 600)
        {
            // The returned text is stored as is; saveAction later parses it by its "周X" labels or
            // "每天".
            String cycles = data.getStringExtra("cycles");
            datas.put("重复", cycles);
            repeatView.setText(cycles);
        }
    }

    /**
     * Runs the form and device checks in order, shows a toast for the first failure, and returns
     * whether saving may go ahead.
     */
    private boolean check()
    {
        List<ChannelData> cuSelectCnnel = (List<ChannelData>) datas.get("线路");
        String time = (String) datas.get("时间");
        String status = (String) datas.get("状态");
        if (cuSelectCnnel == null || cuSelectCnnel.size() == 0)
        {
            Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (time == null || time.length() == 0)
        {
            Toast.makeText(this, "请选择时间！", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (status == null || status.length() == 0)
        {
            Toast.makeText(this, "请选择状态！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The map holds four keys when lines are chosen, so a fifth means "重复" is present; then
        // its value must be non-empty.
        if (datas.size() > 4)
        {
            String cycle = (String) datas.get("重复");
            if (cycle == null || cycle.length() == 0)
            {
                Toast.makeText(this, "请选择周期！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        int netType = Tooles.checkNetState(this);
        if (netType == 0)
        {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        String errorStr = "您连接的电箱不在线！";
        // An offline device passes only when its fail message reads "局域网在线". With no fail message,
        // the default text fails and is shown.
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline())
        {
        }
        else
        {
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0)
            {
                errorStr = StaticDatas.deviceData.getFailMessage();
            }
            if (!errorStr.equals("局域网在线"))
            {
                Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // timerData must exist, because the save paths index into its list.
        if (timerData == null)
        {
            Toast.makeText(this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            return false;
        }

        //类型为120、180的设备不支持定时控制
        if (cuSelectCnnel != null && cuSelectCnnel.size() > 0)
        {
            // Only the first chosen line's type is tested against "120" and "180".
            ChannelData cData = cuSelectCnnel.get(0);
            String type = cData.getType();
            if (type != null && (type.equals("120") || type.equals("180")))
            {
                Toast.makeText(this, "E9系列设备暂不支持定时控制！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        return true;
    }

    /**
     * Shows and fills the grid when real-time data arrives after onCreate, creating the adapter
     * the first time and refreshing it after that.
     */
    private class MyBroadcastReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("cn.update.realtime"))
            {
                if (StaticDatas.realTimeData != null
                        && StaticDatas.realTimeData.getDatas().size() > 0)
                {
                    // The loading view is swapped out only once; later broadcasts just refresh the
                    // grid.
                    if (loadingBgView.getVisibility() == View.VISIBLE)
                    {
                        loadingBgView.setVisibility(View.GONE);
                        contextBgView.setVisibility(View.VISIBLE);
                    }
                    if (adapter == null)
                    {
                        adapter = new AddTimerAdapter(AddTimerActivity.this);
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

    /**
     * Handles replies to a save: 1 waits 3000 ms and then posts 3; 2 closes the dialog; 3 reports
     * success, sets StaticDatas.isRef and finishes; 9 checks a UDP reply; 10 reports failure.
     */
    @Override
    public void handlerMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                timerADD = "http";
                // Message 3 is posted after the delay rather than handled now, so the screen
                // closes about three seconds later.
                handler.sendEmptyMessageDelayed(3, 3000);
                break;
            case 2:
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                break;
            case 3:
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                Toast.makeText(AddTimerActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
                StaticDatas.isRef = true;
                this.finish();
                break;
            case 9:
                timerADD = "udp";
                if (udpManager != null)
                {
                    udpManager.stop();
                }
                Bundle b = message.getData();
                byte[] cmd = b.getByteArray("datas");
                // A reply of 19 bytes or fewer counts as a failure.
                if (cmd != null && cmd.length > 19)
                {
                    // Byte 3 is read unsigned, so (byte) 0xFF becomes 255 rather than -1; only 0
                    // counts as success and posts message 3.
                    int result = (0x000000FF & cmd[3]);
                    if (result == 0)
                    {
                        handler.sendEmptyMessage(3);
                    }
                    else
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        Toast.makeText(AddTimerActivity.this, this.message + "失败", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    Toast.makeText(AddTimerActivity.this, this.message + "失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10:
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                Toast.makeText(AddTimerActivity.this, this.message + "失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
