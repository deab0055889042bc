/*
 * Shows the alarm records held in StaticDatas.alarmData as a list grouped by day, and lets the
 * user select records and ask to delete them. updateAlarmDatas flattens the records into datas as
 * one header followed by that day's records, newest day first, and it reruns whenever the update
 * broadcasts arrive. Edit mode, the select-all button and item clicks all change curSelectDatas,
 * and the delete button's count follows it. Deletion goes through check and a confirmation dialog,
 * then passes sorted autoid keys and handler to IntefaceManager.sendDeleteAlarms; the handler
 * messages then close the loading dialog and show the result.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brararen.adapter.InformationAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.AlarmHeaderData;
import com.brararen.model.AlarmRecData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 信息界面
 */
public class InformationActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

    private MyBroadcastReciver myBroadcastRecive; // 注册广播接收器
    private RelativeLayout loadingBgView;
    private ListView listView;
    /**
     * Holds AlarmHeaderData and AlarmRecData objects mixed together in display order;
     * updateAlarmDatas rebuilds it from scratch.
     */
    public List<Object> datas = new ArrayList<Object>();
    public InformationAdapter adapter;

    public Button editButton; // 编辑按钮（属于列表界面）

    /**
     * Keyed by autoid, so a record can be selected only once and toggling removes it by the same
     * key.
     */
    public HashMap<String, AlarmRecData> curSelectDatas = new HashMap<String, AlarmRecData>();
    private LinearLayout bottomView;
    private Button deleteButton;
    private Button selectButton;

    /**
     * Loading dialog shown while a delete request is in progress; handler messages 2 and 3 dismiss
     * it.
     */
    private Dialog dialog;
    private HandlerUtil.HandlerMessage handler;

    @Override
    public void handlerMessage(Message msg) {
        // Message 1 does nothing at once but queues message 3 five seconds later; message 2 shows
        // the failure toast.
        switch (msg.what) {
            case 1:
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }, 5000);
                break;

            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                break;

            case 3:
                // Clears the selection and resets the counter, but leaves datas unchanged, so the
                // list only redraws with no rows selected.
                if (curSelectDatas != null && StaticDatas.alarmData != null) {
                    curSelectDatas.clear();
                    deleteButton.setText("删除(0)");
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    // 当activity第一次被初始化时回调该函数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        handler = new HandlerUtil.HandlerMessage(this);
        editButton = (Button) this.findViewById(R.id.edit_button);
        this.loadingBgView = (RelativeLayout) this.findViewById(R.id.loadingbg);
        this.listView = (ListView) this.findViewById(R.id.info_list);
        this.bottomView = (LinearLayout) this.findViewById(R.id.bottom);
        this.deleteButton = (Button) this.findViewById(R.id.button_delete);
        this.selectButton = (Button) this.findViewById(R.id.button_select);

        this.deleteButton.setText("删除(0)");
        this.selectButton.setText("全选");
        // 数据更新
        if (StaticDatas.alarmData != null) {
            updateAlarmDatas();
            loadingBgView.setVisibility(View.GONE);
            adapter = new InformationAdapter(this);
            listView.setAdapter(adapter);
        }
        // 注册更新事件
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.update.alarm");
        myIntentFilter.addAction("cn.update.selectDevice");
        myBroadcastRecive = new MyBroadcastReciver();
        // The receiver is registered here and unregistered in onDestroy, so both broadcasts are
        // heard for the whole life of the activity.
        this.registerReceiver(myBroadcastRecive, myIntentFilter);

        SysApplication.getInstance().addActivity(this);
    }

    // 当activity被销毁之前回调该函数
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            this.unregisterReceiver(myBroadcastRecive);// 卸载监听器
        }
        curSelectDatas.clear();
        datas.clear();
        // Cancels the pending 5-second runnable so message 3 cannot reach the handler after the
        // views are gone.
        this.handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    public void backAction(View v) {
        this.finish();
    }

    // 电箱设置
    public void settingAction(View view) {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        this.startActivity(intent);
    }

    // 选择电箱
    public void selectDeviceAction(View view) {
        ImageView selectIconView = (ImageView) this.findViewById(R.id.selecticon);
        DevicesView dialog = new DevicesView(this, view, selectIconView);
        dialog.show();
    }

    // 编辑事件
    public void editAction(View view) {
        // Flips edit mode; leaving it drops every selection so that a later edit session starts
        // from zero.
        this.editButton.setSelected(!editButton.isSelected());
        if (this.editButton.isSelected()) {
            this.editButton.setBackgroundColor(Color.TRANSPARENT);
            this.editButton.setText("取消");
            this.bottomView.setVisibility(View.VISIBLE);
        } else {// 取消编辑
            this.editButton.setBackgroundResource(R.drawable.icon_delete_normal);
            this.editButton.setText("");
            this.curSelectDatas.clear();
            this.deleteButton.setText("删除(0)");
            this.selectButton.setText("全选");
            this.selectButton.setSelected(false);
            this.bottomView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 全选事件
    public void selectAction(View view) {
        if (StaticDatas.alarmData == null) {
            return;
        }
        // The selection is cleared before the toggle, so turning select-all off leaves nothing
        // selected and turning it on selects exactly the current records.
        this.curSelectDatas.clear();
        this.selectButton.setSelected(!selectButton.isSelected());
        if (this.selectButton.isSelected()) {
            this.selectButton.setText("全不选");
            List<AlarmRecData> items = StaticDatas.alarmData.getAlarmDatas();
            // Records that share an autoid collapse into one entry, so the count shown can be
            // lower than the number of records.
            for (AlarmRecData item : items) {
                this.curSelectDatas.put(item.getAutoid(), item);
            }
        } else {
            this.selectButton.setText("全选");
        }
        this.deleteButton.setText("删除(" + curSelectDatas.size() + ")");
        adapter.notifyDataSetChanged();
    }

    // 删除事件
    public void deleteAllAction(View view) {
        // While the device is reached over the local network, the action is refused before any
        // selection or network checks run.
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
            Tooles.createTipDialog(this, "局域网在线", false);
            return;
        }
        // check(true) also refuses an empty selection; the confirm button then calls
        // deleteInfo(null) without checking again.
        if (check(true)) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("您确定删除所选择的信息？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteInfo(null);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    // 删除事件
    public void deleteAction(View view) {
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
            Tooles.createTipDialog(this, "局域网在线", false);
            return;
        }
        // The row's record is read from the view tag; with no tag, nothing happens and no dialog
        // is shown.
        final AlarmRecData data = (AlarmRecData) view.getTag();
        if (data != null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("您确定删除此信息？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteInfo(data);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    // item点击事件
    public void itemClickAction(View view) {
        AlarmRecData data = (AlarmRecData) view.getTag();
        // Clicks only matter in edit mode and for records with an autoid; otherwise they are
        // ignored.
        if (this.editButton.isSelected() && data != null && data.getAutoid() != null) {
            // 选取单个item事件
            AlarmRecData item = this.curSelectDatas.get(data.getAutoid());
            if (item == null) {// 选取
                this.curSelectDatas.put(data.getAutoid(), data);
            } else {// 取消选取
                this.curSelectDatas.remove(data.getAutoid());
            }
            this.deleteButton.setText("删除(" + curSelectDatas.size() + ")");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除事件
     */
    private void deleteInfo(AlarmRecData data) {
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
            Tooles.createTipDialog(this, "局域网在线", false);
            return;
        }
        // A null argument means deleting the whole current selection; the keys are sorted as
        // strings before they are sent.
        if (data == null) {// 全选删除处理
            List<String> keys = null;
            Set<String> sets = curSelectDatas.keySet();
            keys = new ArrayList<String>(sets);
            if (keys != null && keys.size() > 0) {
                Collections.sort(keys);
            }
            dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
            dialog.show();
            L.i("keys===>" + keys);
            IntefaceManager.sendDeleteAlarms(keys, handler);
        } else if (check(false)) {
            if (data.getAutoid() != null) {
                List<String> keys = new ArrayList<String>();
                keys.add(data.getAutoid());
                dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
                dialog.show();
                L.i("keys===>" + keys);
                IntefaceManager.sendDeleteAlarms(keys, handler);
            }
        }
    }

    /**
     * Returns false after showing a toast for the first failing condition, in this order: empty
     * selection (only when msgFlag is true), no network, device missing or offline.
     */
    private boolean check(boolean msgFlag) {
        if (msgFlag && curSelectDatas.size() == 0) {
            Toast.makeText(this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Tooles.checkNetState(this) == 0) {// 无网络
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
            String message = "您连接的电箱不在线！";
            // Prefers the device's own failure message when it is not empty; otherwise the fixed
            // offline text is used.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
                    && StaticDatas.deviceData.getFailMessage().length() > 0) {
                message = StaticDatas.deviceData.getFailMessage();
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 处理数据
     */
    private void updateAlarmDatas() {
        // Records whose datetime is null or empty are left out of every group and never appear in
        // the list.
        datas.clear();
        if (StaticDatas.alarmData != null) {
            HashMap<String, List<AlarmRecData>> maps = new HashMap<String, List<AlarmRecData>>();
            for (AlarmRecData data : StaticDatas.alarmData.getAlarmDatas()) {
                String date = data.getDatetime();
                if (date != null && date.length() > 0) {
                    // The group key is the part before the first space; a value with no space is
                    // used whole as its own key.
                    String[] datetime = date.split(" ");
                    if (datetime != null && datetime.length > 0 && datetime[0] != null) {
                        date = datetime[0];
                    }
                    List<AlarmRecData> lists = maps.get(date);
                    if (lists == null) {
                        lists = new ArrayList<AlarmRecData>();
                        maps.put(date, lists);
                    }
                    lists.add(data);
                }
            }
            if (maps.size() > 0) {
                Set<String> keys = maps.keySet();
                List<String> list = new ArrayList<String>(keys);
                if (list.size() > 1) {
                    // Sorts day keys newest first by parsing them as yyyy-MM-dd; when either key
                    // fails to parse, the pair counts as equal and keeps its relative order.
                    Collections.sort(list, new Comparator() {

                        @Override
                        public int compare(Object o1, Object o2) {
                            try {
                                String s1 = (String) o1;
                                String s2 = (String) o2;
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date d1 = format.parse(s1);
                                Date d2 = format.parse(s2);
                                return d2.compareTo(d1);
                            } catch (Exception e) {
                            }
                            return 0;
                        }
                    });
                }
                // Each day adds one header carrying the formatted date and the record count as
                // text, then that day's records in their original order; three records on a day
                // give one header with count "3" followed by those three rows.
                for (String key : list) {
                    List<AlarmRecData> lists = maps.get(key);
                    String time = getTime(key);
                    AlarmHeaderData header = new AlarmHeaderData();
                    header.setDate(time);
                    header.setCount(lists.size() + "");
                    datas.add(header);
                    datas.addAll(lists);
                }
            }

        }
    }

    /**
     * Turns a yyyy-MM-dd key into the yyyy年MM月dd日 form followed by the weekday; if parsing fails,
     * the key is returned unchanged and no weekday is added.
     */
    private String getTime(String dateStr) {
        if (dateStr != null && dateStr.length() != 0) {
            try {
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format1.parse(dateStr);
                format1 = new SimpleDateFormat("yyyy年MM月dd日");
                dateStr = format1.format(date);
                dateStr = dateStr + " " + getWeek(date);
            } catch (Exception e) {
            }
            return dateStr;
        }
        return "";
    }

    /**
     * 获得当前为星期几
     */
    private String getWeek(Date date) {
        String week = "星期";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value adds
            // the matching character after 星期.
            if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
                week += "日";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
                week += "一";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
                week += "二";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
                week += "三";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
                week += "四";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
                week += "五";
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
                week += "六";
            }
        } catch (Exception e) {
        }
        return week;
    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.update.alarm")) {
                if (StaticDatas.alarmData != null) {
                    // 数据更新
                    updateAlarmDatas();
                    // The first data broadcast hides the loading background and creates the
                    // adapter; later ones only refresh it.
                    if (adapter == null) {
                        loadingBgView.setVisibility(View.GONE);
                        adapter = new InformationAdapter(InformationActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("cn.update.selectDevice")) {// 选择电箱改变了
                // A device change drops any selection made in edit mode, because those records
                // belong to the previous device.
                if (InformationActivity.this.editButton.isSelected()) {
                    curSelectDatas.clear();
                    InformationActivity.this.deleteButton.setText("删除(0)");
                    InformationActivity.this.selectButton.setText("全选");
                    InformationActivity.this.selectButton.setSelected(false);
                }
                updateAlarmDatas();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // Returns to the top so the newest day of the new device's records is in view.
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }
}
