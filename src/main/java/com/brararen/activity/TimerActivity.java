/*
 * Shows the timer records of the device held in StaticDatas.deviceData as a grid, opens a record
 * or a blank form in AddTimerActivity, and deletes one record or a selected set. In onCreate, a
 * non-UDP device's records are first read from a cache file. A fresh fetch then goes through
 * TimerUdpHttp, over UDP when the device is flagged UDP and has a non-empty IP, otherwise over
 * HTTP. Results arrive as broadcasts in MyBroadcastReciver, which replaces timerData and
 * timerRecData and rebuilds or refreshes the adapter. Delete results come back as handler messages
 * or a "cn.update.timerDElete" broadcast, and each success path fetches the list again. Edit mode
 * is the selected state of editButton, and curSelectDatas holds the selection shared by item taps,
 * select-all and multi-delete.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brararen.R;
import com.brararen.adapter.TimerAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.TimerUdpHttp;
import com.brararen.model.TimerData;
import com.brararen.model.TimerRecData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements HandlerUtil.OnReceiveMessage so the HandlerMessage built in onCreate hands its
 * messages to handlerMessage, and OnRefreshListener so the swipe gesture calls onRefresh.
 */
public class TimerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HandlerUtil.OnReceiveMessage {
    /**
     * Null until a cache file or a broadcast supplies data; selectAction, itemClickAction and
     * deleteAction return or fall back when it is null.
     */
    public TimerData timerData;//定时数据对象
    /**
     * Keyed by autoid, so tapping the same record twice removes it again; its size is the count
     * shown on the delete button.
     */
    public HashMap<String, TimerRecData> curSelectDatas = new HashMap<>();//要删除的数据集合
    public Button editButton;//编辑按钮
    private SwipeRefreshLayout swipeRefreshLayout;//刷新面板
    private GridView listView;//列表
    private LinearLayout bottomView;
    private Button deleteButton;
    private Button selectButton;
    private RelativeLayout loadingBgView;//进度


    private Dialog dialog;//进度框
    private TimerAdapter adapter;
    private MyBroadcastReciver myBroadcastRecive;//广播
    private HandlerUtil.HandlerMessage handler;
    private TimerUdpHttp timerUdpHttp;//数据

    /**
     * After each assignment this refers to whatever timerData.getDatas() returned, so clear() on
     * it acts on that same list.
     */
    private List<TimerRecData> timerRecData = new ArrayList<TimerRecData>();
    private int position = 0;

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The success toast, the dialog dismissal and the HTTP refetch all wait 3000 ms;
                // onDestroy removes this runnable if the screen closes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        timerUdpHttp.getHttp();
                    }
                }, 3000);
                break;
            case 2:
                // Failure dismisses the progress dialog at once and keeps the selection, so the
                // user can retry.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(TimerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Same as code 1, but also empties the multi-delete selection and resets the
                // counter label to zero.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        curSelectDatas.clear();
                        deleteButton.setText("删除(0)");
                        timerUdpHttp.getHttp();
                    }
                }, 3000);
                break;
            case 4:
                // A new adapter is built over timerRecData, which the UDP branch of the receiver
                // reassigned just before posting this code.
                adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are bound before the receiver is registered and before the fetch starts, because
        // the broadcast handler touches them.
        setContentView(R.layout.timerview);

        handler = new HandlerUtil.HandlerMessage(this);
        timerUdpHttp = new TimerUdpHttp(this);

        editButton = (Button) findViewById(R.id.edit_button);//编辑按钮
        loadingBgView = (RelativeLayout) findViewById(R.id.timer_loadingbg);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (GridView) findViewById(R.id.timer_list);
        bottomView = (LinearLayout) findViewById(R.id.bottom);
        deleteButton = (Button) findViewById(R.id.button_delete);
        selectButton = (Button) findViewById(R.id.button_select);

        //设置刷新样式
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //刷新事件绑定
        swipeRefreshLayout.setOnRefreshListener(this);

        //根据选择的电箱加载本地定时数据
        deleteButton.setText("删除(0)");
        selectButton.setText("全选");
        // The cache is read here only for non-UDP devices. With baseSaveUrl "/s" and loginId "A1"
        // the path is "/s/Cache/timer_A1".
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && !StaticDatas.deviceData.isUDP()) {
            //加载选中电箱历史的本地定时数据
            String toppath = StaticDatas.baseSaveUrl + "/Cache/timer_" + StaticDatas.deviceData.getLoginId();
            File toppathfile = new File(toppath);
            if (toppathfile.exists()) {
                try {
                    String fileDatas = Tooles.readCacheFile(toppath);//缓存文件
                    // A missing, null or empty cache leaves timerData null and timerRecData as the
                    // initial empty list.
                    if (fileDatas != null && fileDatas.length() > 0) {
                        timerData = AnalyticalTooles.analyticalTimerData(fileDatas);//根据上次缓存的数据解析出概括数据
                        timerRecData = timerData.getDatas();
                    }
                } catch (IOException ioException) {
                }
            }
        }
        //把数据填充
        try {
            // The adapter is attached even without cached data, so the grid starts empty rather
            // than unset.
            adapter = new TimerAdapter(this, timerRecData);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
        //定时广播注册
        IntentFilter intentFilter = new IntentFilter();
        // The three actions handled by MyBroadcastReciver: fetched data, device change, and UDP
        // delete result.
        intentFilter.addAction("cn.update.timer");
        intentFilter.addAction("cn.update.selectDevice");
        intentFilter.addAction("cn.update.timerDElete");
        myBroadcastRecive = new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy; its callbacks run on the main thread and
        // update views directly.
        registerReceiver(myBroadcastRecive, intentFilter);

        //加载选中电箱的概括定时数据
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
            timerUdpHttp.getUDP();
        } else {
            timerUdpHttp.getHttp();
        }
        //添加Activity堆栈
        SysApplication.getInstance().addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // isRef is a static flag; it is reset after the fetch starts, so one setting causes
            // one refetch on the next resume.
            if (StaticDatas.isRef) {
                handler.sendEmptyMessageDelayed(33, 3000);
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                    timerUdpHttp.getUDP();
                } else {
                    timerUdpHttp.getHttp();
                }
                StaticDatas.isRef = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops UDP work and unregisters the receiver before removing pending handler work. This
        // keeps the delayed toasts and spinner resets from running after destroy.
        if (timerUdpHttp != null) {
            timerUdpHttp.getUdpStop();
        }
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        curSelectDatas.clear();
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    /*返回按钮*/
    public void backAction(View v) {
        finish();
    }

    /*选择电箱按钮*/
    public void selectDeviceAction(View v) {
        ImageView arrowImg = (ImageView) findViewById(R.id.selecticon);
        DevicesView devicesView = new DevicesView(this, v, arrowImg);
        devicesView.show();
    }

    /*删除定时按钮*/
    public void editAction(View v) {
        // The selected state is the edit-mode flag that itemClickAction reads to choose between
        // toggling a record and opening it.
        editButton.setSelected(!editButton.isSelected());
        if (editButton.isSelected()) {
            editButton.setBackgroundColor(Color.TRANSPARENT);
            editButton.setText("取消");
            bottomView.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode drops the whole selection and resets both bottom buttons, so
            // re-entering starts from zero.
            editButton.setBackgroundResource(R.drawable.icon_delete_normal);
            editButton.setText("");
            curSelectDatas.clear();
            deleteButton.setText("删除(0)");
            selectButton.setText("全选");
            selectButton.setSelected(false);
            bottomView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /*多选删除*/
    public void deleteAllAction(View v) {
        // check(true) rejects an empty selection and offline states before the confirm dialog
        // appears.
        if (check(true)) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("您确实删除所选择的定时？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // -1 tells deleteTimer to delete every key in curSelectDatas instead of one
                    // index.
                    deleteTimer(-1);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /*全选*/
    public void selectAction(View v) {
        // Clearing first means toggling off leaves nothing selected, while toggling on refills the
        // map with every record in timerData.
        if (timerData == null) {
            return;
        }
        curSelectDatas.clear();
        selectButton.setSelected(!selectButton.isSelected());
        if (selectButton.isSelected()) {
            selectButton.setText("全不选");
            // With 5 records the label becomes a count of 5; duplicate autoids would collapse into
            // one entry and lower the count.
            for (TimerRecData timerRecData : timerData.getDatas()) {
                curSelectDatas.put(timerRecData.getAutoid(), timerRecData);
            }
        } else {
            selectButton.setText("全选");
        }
        deleteButton.setText("删除(" + curSelectDatas.size() + ")");
        adapter.notifyDataSetChanged();
    }

    /*添加定时*/
    public void addAction(View v) {
        Intent intent = new Intent(TimerActivity.this, AddTimerActivity.class);
        intent.putExtra("selectPosition", -1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TimerData", timerData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*点击定时项*/
    public void itemClickAction(View v) {
        // The view tag carries the record index. An index outside the list, or no data at all,
        // opens the form in add mode with -1, the same as addAction.
        int index = (Integer) v.getTag();
        if (timerData == null || index <= -1 || index >= timerData.getDatas().size()) {
            Intent intent = new Intent(TimerActivity.this, AddTimerActivity.class);
            intent.putExtra("selectPosition", -1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TimerData", timerData);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        // In edit mode a tap toggles membership. Tapping index 2 twice adds then removes its
        // autoid, returning the count to 0.
        if (editButton.isSelected()) {
            TimerRecData timerRecData = timerData.getDatas().get(index);
            TimerRecData curItem = curSelectDatas.get(timerRecData.getAutoid());
            if (curItem == null) {
                curSelectDatas.put(timerRecData.getAutoid(), timerRecData);
            } else {
                curSelectDatas.remove(timerRecData.getAutoid());
            }
            deleteButton.setText("删除(" + curSelectDatas.size() + ")");
            adapter.notifyDataSetChanged();
        } else {
            // Outside edit mode the index is passed on as selectPosition so the form opens that
            // record.
            Intent intent = new Intent(TimerActivity.this, AddTimerActivity.class);
            intent.putExtra("selectPosition", index);
            Bundle bundle = new Bundle();
            bundle.putSerializable("TimerData", timerData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /*单项删除按钮*/
    public void deleteAction(View v) {
        // Final so the confirm listener can capture it; the bounds check runs before any dialog is
        // shown.
        final int position = (Integer) v.getTag();
        if (timerData == null || position <= -1 || position >= timerData.getDatas().size()) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您确实删除该定时？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTimer(position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*删除定时*/
    private void deleteTimer(int position) {
        // Keys are sorted as strings, so "10" comes before "9"; that ordered list is what both
        // transports receive.
        if (position == -1) {//多选删除
            Set<String> set = curSelectDatas.keySet();
            ArrayList<String> list = new ArrayList<String>(set);
            Collections.sort(list);
            // The progress dialog is kept in a field so handler messages and the delete broadcast
            // can dismiss it later.
            dialog = Tooles.createLoadingDialog(TimerActivity.this, "删除中，请稍等...");
            dialog.show();
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                //udp删除
                timerUdpHttp.getUDPMultipleDelete(timerData, list);
            } else {
                //http删除
                IntefaceManager.sendDeleteTimers(list, handler);
            }
        } else {
            // The upper bound is checked again at confirm time, because a broadcast may replace
            // timerData while the dialog is open.
            if (position >= timerData.getDatas().size()) {
                return;
            }
            // Single deletion runs the network and device checks here, after confirmation, whereas
            // multi-delete ran them before its dialog.
            if (check(false)) {
                dialog = Tooles.createLoadingDialog(TimerActivity.this, "删除中，请稍等...");
                dialog.show();
                this.position = position;
                // The autoid is taken before sending; the UDP path receives the whole timerData
                // plus the index instead.
                String id = timerData.getDatas().get(position).getAutoid();
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                    timerUdpHttp.getUDPDelete(timerData, position);
                } else {
                    IntefaceManager.sendDeleteTimer(this, id, handler);
                }
            }
        }
    }

    //检查
    private boolean check(boolean isDeleteAll) {
        // Checks run in order: empty selection (only for multi-delete), then no network (state 0),
        // then a missing or offline device.
        String message;
        if (isDeleteAll && curSelectDatas.size() == 0) {
            Toast.makeText(this, "请选择要删除的定时！", Toast.LENGTH_SHORT).show();
            return false;
        }
        int netState = Tooles.checkNetState(this);
        if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
            // An offline device's own fail message is preferred, with a default text when none is
            // set.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
                    && StaticDatas.deviceData.getFailMessage().length() > 0) {
                message = StaticDatas.deviceData.getFailMessage();
            } else {
                message = "您连接的电箱不在线！";
            }
            // An offline or missing device still passes when the message equals this exact
            // literal; any other message is toasted and blocks the delete.
            if (!message.equals("局域网在线")) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRefresh() {
        // Starts a fetch with the same transport rule; the spinner stops when a "cn.update.timer"
        // broadcast arrives.
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
            timerUdpHttp.getUDP();
        } else {
            timerUdpHttp.getHttp();
        }
        // The spinner is also cleared after 6000 ms, whether or not a result ever arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 6000);
    }

    /*服务器返回数据时接收广播消息*/
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Action = intent.getAction();
            if (Action.equals("cn.update.timer")) {
                // Any fetch result stops the spinner first, whether or not the device is online.
                swipeRefreshLayout.setRefreshing(false);
                // For an online device the extra replaces timerData. A non-empty list gets a fresh
                // adapter; an empty one only refreshes the existing adapter.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {//电箱在线
                    loadingBgView.setVisibility(View.GONE);
                    timerData = (TimerData) intent.getSerializableExtra("TimerData");//拿到服务器返回的定时数据
                    if (timerData != null) {
                        timerRecData = timerData.getDatas();
                        //填充数据
                        listView.setVisibility(View.VISIBLE);
                        if (timerData.getDatas().size() > 0) {//有定时数据
                            adapter = new TimerAdapter(TimerActivity.this, timerData.getDatas());
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {//没有定时数据
                            if (adapter == null) {
                                adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Offline branches. Any exception inside them is caught and ignored, leaving
                    // the view as it was.
                    try {
                        if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                            //udp数据
                            timerData = (TimerData) intent.getSerializableExtra("TimerData");//拿到服务器返回的定时数据
                            timerRecData = timerData.getDatas();
                            // For UDP the list is shown after 1000 ms, and the adapter is rebuilt
                            // by posting code 4 to handlerMessage.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(4);
                                    listView.setVisibility(View.VISIBLE);
                                    loadingBgView.setVisibility(View.GONE);
                                }
                            }, 1000);
                        } else if (timerData != null) {
                            listView.setVisibility(View.VISIBLE);
                            loadingBgView.setVisibility(View.GONE);

                            timerData = (TimerData) intent.getSerializableExtra("TimerData");//拿到服务器返回的定时数据
                            timerRecData = timerData.getDatas();

                            if (adapter == null) {
                                adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no earlier data the shown list is emptied and the loading panel
                            // hidden.
                            if (adapter == null) {
                                adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                            }
                            timerRecData.clear();
                            adapter.notifyDataSetChanged();
                            loadingBgView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (Action.equals("cn.update.selectDevice")) {//选中的电箱改变了
                // The loading panel goes up while the new device's data is fetched with the usual
                // transport rule.
                loadingBgView.setVisibility(View.VISIBLE);
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                    timerUdpHttp.getUDP();
                } else {
                    // Over HTTP the panel drops at once for an online device, or after 2500 ms
                    // otherwise.
                    if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
                        loadingBgView.setVisibility(View.GONE);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingBgView.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }
                    timerUdpHttp.getHttp();
                }
                // A selection belongs to the previous device's records, so it is dropped while
                // edit mode is still on.
                if (editButton.isSelected()) {
                    curSelectDatas.clear();
                    deleteButton.setText("删除(0)");
                    selectButton.setText("全选");
                    selectButton.setSelected(false);
                }
                // Nulled so the previous device's records are not kept when the new device has no
                // cache file.
                timerData = null;
                //加载电箱历史数据
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
                    // Unlike onCreate, the cache is read here for UDP devices too, using the same
                    // path pattern.
                    String path = StaticDatas.baseSaveUrl + "/Cache/timer_" + StaticDatas.deviceData.getLoginId();
                    File file = new File(path);
                    if (file.exists()) {//有缓存文件
                        try {
                            String fileDatas = Tooles.readCacheFile(path);//缓存文件
                            if (fileDatas != null && fileDatas.length() > 0) {
                                timerData = AnalyticalTooles.analyticalTimerData(fileDatas);//根据上次缓存的数据解析出概括数据
                                // The panel is hidden early only when the cache actually has
                                // records.
                                if (timerData.getDatas().size() > 0) {
                                    loadingBgView.setVisibility(View.GONE);
                                }
                            }
                        } catch (IOException e) {
                        }
                    }
                }


                //填充历史数据
                try {
                    if (timerData != null) {
                        timerRecData = timerData.getDatas();

                        listView.setVisibility(View.VISIBLE);
                        if (timerData.getDatas().size() > 0) {//有定时数据
                            // Cached records get a fresh adapter, like an online fetch result.
                            adapter = new TimerAdapter(TimerActivity.this, timerData.getDatas());
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {//没有定时数据
                            timerRecData.clear();
                            if (adapter == null) {
                                adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no cache the shown list is emptied so the grid goes blank until the
                        // fetch result arrives.
                        timerRecData.clear();
                        if (adapter == null) {
                            adapter = new TimerAdapter(TimerActivity.this, timerRecData);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            } else if (Action.equals("cn.update.timerDElete")) {
                // The extra holds a result code. "22" and "33" are handled as success, and "33"
                // also clears the multi-delete selection; any other value goes through handler
                // code 2 as a failure.
                String msg = intent.getStringExtra("udpDelete");
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (msg.equals("22")) {
                    Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                } else if (msg.equals("33")) {
                    curSelectDatas.clear();
                    deleteButton.setText("删除(0)");
                    Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                } else if (msg.equals("23")) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(2);
                }
                // Whatever the outcome, the list is fetched again over UDP.
                timerUdpHttp.getUDP();
            }
        }
    }
}
