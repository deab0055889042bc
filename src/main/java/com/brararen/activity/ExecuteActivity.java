/*
 * Lists the saved scene-control entries from ExecuteDB and lets the user run, delete, open or add
 * them, or switch device. Running an entry loads its channel rows from ExecuteChannelsDB and looks
 * up each channel in StaticDatas.channelDatas. Channels with status "合闸" go into an open list
 * sorted ascending, and the rest go into a close list sorted descending. Both lists are sent over
 * UDPManager or IntefaceManager. Channels that are locked or not remote-controllable are gathered
 * by name into a tip dialog. Handler messages reload the list after a delete and send a held-back
 * UDP close list, and broadcasts reload data or re-check the device type.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brararen.adapter.ExecuteAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.db.ExecuteChannelsDB;
import com.brararen.db.ExecuteDB;
import com.brararen.model.ChannelData;
import com.brararen.model.ExecuteChannelsData;
import com.brararen.model.ExecutesData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DevicesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Implements HandlerUtil.OnReceiveMessage because the HandlerMessage built in onCreate is given
 * this activity, and messages posted to it arrive in handlerMessage.
 */
public class ExecuteActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

    private ListView lvListvew;
    private LinearLayout bottom, ll_img, ll_unsupported;
    /**
     * Replaced as a whole by initdata and by message 0 rather than edited in place, and may be
     * null if the database returns null, which is why every visibility check tests for null first.
     */
    public List<ExecutesData> executesList = new ArrayList<ExecutesData>();
    private ExecuteAdapter executeAdapter;
    private HandlerUtil.HandlerMessage handler;
    private View v_line;
    private ExecuteChannelsDB ecdb;
    /**
     * Channel rows of the entry whose run button was tapped last. They are fetched before the
     * confirm dialog opens, so the positive button works on the rows captured at tap time.
     */
    private List<ExecuteChannelsData> ecdList = new ArrayList<ExecuteChannelsData>();
    /**
     * Loading dialog shown while a delete is in progress. It is dismissed either by message 0 or
     * by the delete failure path.
     */
    private Dialog dialog;
    /**
     * strChannelK and strChannelG hold comma-joined channel keys to open and to close, and
     * strControl holds names of channels whose control flag is not 1. strChannelG outlives the
     * click so that messages 9 and 10 can still send it.
     */
    private String strChannelK = "", strChannelG = "", strControl = "";
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
     * exists.
     */
    private MyBroadcastReciver myBroadcastRecive;//广播


    @Override
    public void handlerMessage(Message msg) {
        // Each case only touches views and lists on the handler's thread. Cases not listed here
        // are ignored.
        switch (msg.what) {
            // Posted 2000 ms after onDeleteClick has already removed the entry and its channel
            // rows.
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The database rows are already gone by now, so the list is reloaded from the
                // database after the 2000 ms delay instead of removing an entry by position.
                ExecuteDB db = new ExecuteDB(this);
                db.open();
                executesList = db.getDate();
                db.close();
                // Same empty-state switch as in initdata: the divider shows for a non-empty list,
                // and the placeholder image shows otherwise.
                if (executesList != null && executesList.size() > 0) {
                    v_line.setVisibility(View.VISIBLE);
                    ll_img.setVisibility(View.GONE);
                } else {
                    v_line.setVisibility(View.GONE);
                    ll_img.setVisibility(View.VISIBLE);
                }
                executeAdapter.notifyDataSetChanged();
                break;
            // Only refreshes the empty-state views from the current list, without reading the
            // database.
            case 1:
                if (executesList != null && executesList.size() > 0) {
                    v_line.setVisibility(View.VISIBLE);
                    ll_img.setVisibility(View.GONE);
                } else {
                    v_line.setVisibility(View.GONE);
                    ll_img.setVisibility(View.VISIBLE);
                }
                break;
            // Sends the close list held back by a UDP open send, but only while the device is
            // still in UDP mode with an IP. Clearing it afterwards stops a second 9 or 10 message
            // from sending the same channels again.
            case 10:
            case 9:
                if (strChannelG != null && strChannelG.length() > 0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                    UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
                    strChannelG = "";
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler and ecdb must exist before initview, because the control listener built
        // there uses both. The list itself is filled later in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.execute);
        handler = new HandlerUtil.HandlerMessage(this);
        ecdb = new ExecuteChannelsDB(this);
        // 实例化Filter并且设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.selectDevice");
        intentFilter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        // Listens for "cn.update.selectDevice" to reload entries and "cn.update.realtime" to
        // re-check the device type.
        this.registerReceiver(myBroadcastRecive, intentFilter);
        initview();
    }

    @Override
    protected void onResume() {
        // Reloads on every return to this screen, so entries added or edited in ExecuteAddActivity
        // or ExecuteDataActivity show up without any extra signal.
        super.onResume();
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }
        // Drops a pending delayed message 0 so it cannot touch the views or dialog of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * Reads every entry from ExecuteDB, refreshes the adapter, sets the empty-state views and then
     * applies the device-type check. getType runs last so its hiding of the list views for
     * unsupported types wins over the visibility set just before.
     */
    private void initdata() {
        ExecuteDB db = new ExecuteDB(this);
        db.open();
        executesList = db.getDate();
        db.close();
        // The adapter is created in initview, which runs in onCreate before onResume, so this
        // guard only matters if initdata were called earlier.
        if (executeAdapter != null) {
            executeAdapter.notifyDataSetChanged();
            lvListvew.smoothScrollToPosition(0);
        }

        if (executesList != null && executesList.size() > 0) {
            v_line.setVisibility(View.VISIBLE);
            ll_img.setVisibility(View.GONE);
        } else {
            v_line.setVisibility(View.GONE);
            ll_img.setVisibility(View.VISIBLE);
        }
        getType();
    }

    /**
     * Binds the layout views and wires the list's item click and the adapter's per-row control and
     * delete buttons.
     */
    private void initview() {
        bottom = (LinearLayout) findViewById(R.id.bottom);
        lvListvew = (ListView) findViewById(R.id.lv_listvew);
        executeAdapter = new ExecuteAdapter(this);
        lvListvew.setAdapter(executeAdapter);
        lvListvew.setOnItemClickListener(onItemClick);
        v_line = findViewById(R.id.v_line);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        ll_unsupported = (LinearLayout) findViewById(R.id.ll_unsupported);
        executeAdapter.setOnControlClick(new ExecuteAdapter.ExecuteLisListener() {

            @Override
            public void onControlClick(final int position) {
                // Stops before any database read or dialog when there is no network or the device
                // is neither online nor in UDP mode.
                if (!check()) {
                    return;
                }
                // The lists and both channel strings are reset so nothing from an earlier run
                // leaks into this one. strControl is reset only once the user confirms.
                ecdList.clear();
                strChannelK = "";
                strChannelG = "";
                ecdb.open();
                // Channel rows are keyed by the entry's index_id turned into a string, the same
                // key onDeleteClick uses to remove them.
                ecdList = ecdb.getDate(executesList.get(position).getIndex_id() + "");
                ecdb.close();
                CustomDialog.Builder bulider = new CustomDialog.Builder(ExecuteActivity.this);
                bulider.setTitle("提示");
                bulider.setMessage("您确定执行该开关操作吗？");
                bulider.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                bulider.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                strControl = "";
                                // Comma-joined channel names for three blocking cases. Together
                                // with strControl they decide between the success toast and the
                                // tip dialog.
                                String controlName = "", strLockName = "", remoteLockName = "";
                                if (ecdList != null && ecdList.size() > 0) {
                                    for (int i = 0; i < ecdList.size(); i++) {
                                        ExecuteChannelsData ecdata = ecdList.get(i);
                                        if (ecdata.getChannels() != null && ecdata.getChannels().length() > 0) {
                                            // Each row's channel field becomes a set of channel
                                            // keys, and each key is looked up in the shared
                                            // channel map.
                                            String[] strchannels = Tooles.StringReplace1(ecdata.getChannels()).toArray(new String[0]);
                                            for (String c : strchannels) {
                                                // Keys that are null or missing from
                                                // StaticDatas.channelDatas are skipped without any
                                                // message and are never sent.
                                                if (c != null && StaticDatas.channelDatas != null && StaticDatas.channelDatas.containsKey(c)) {
                                                    ChannelData cdata = StaticDatas.channelDatas.get(c);
                                                    int visibility = cdata.getVisibility();
                                                    boolean isenablectrl = cdata.isEnablectrl();
                                                    boolean islocklock = cdata.isLocalLock();
                                                    int control = cdata.getControl();
                                                    String name = cdata.getName();
                                                    // Only channels with visibility 1 are checked for
                                                    // blocking. A local hardware lock takes precedence,
                                                    // so a channel lands in at most one of strLockName
                                                    // and controlName.
                                                    if (visibility == 1) {
                                                        if (islocklock && name.length() > 0) {
                                                            if (strLockName.length() == 0) {
                                                                strLockName = name;
                                                            } else {
                                                                strLockName = strLockName + "," + name;
                                                            }
                                                        } else if (!isenablectrl && name.length() > 0) {
                                                            if (controlName.length() == 0) {
                                                                controlName = name;
                                                            } else {
                                                                controlName = controlName + "," + name;
                                                            }
                                                        }
                                                    }
                                                    // A row with status "合闸" adds its channels to the
                                                    // open list, and any other status adds them to the
                                                    // close list. A channel whose control flag is not 1
                                                    // is never sent and is reported by name in
                                                    // strControl instead.
                                                    if (ecdata.getStatus().equals("合闸")) {
                                                        if (control == 1) {
                                                            if (strChannelK == null || strChannelK.length() < 1) {
                                                                strChannelK = c;
                                                            } else {
                                                                strChannelK = strChannelK + "," + c;
                                                            }
                                                        } else {
                                                            if (strControl.length() == 0) {
                                                                strControl = name;
                                                            } else {
                                                                strControl = strControl + "," + name;
                                                            }
                                                        }
                                                        // Remote lock is only checked for open requests. The
                                                        // lock name lists are built apart from the send
                                                        // lists, so a locked channel with control 1 is still
                                                        // sent.
                                                        if (cdata.isRemoteLock()) {
                                                            if (remoteLockName.length() < 1) {
                                                                remoteLockName = name;
                                                            } else {
                                                                remoteLockName = remoteLockName + "," + name;
                                                            }
                                                        }
                                                    } else {
                                                        if (control == 1) {
                                                            if (strChannelG == null || strChannelG.length() < 1) {
                                                                strChannelG = c;
                                                            } else {
                                                                strChannelG = strChannelG + "," + c;
                                                            }
                                                        } else {
                                                            if (strControl.length() == 0) {
                                                                strControl = name;
                                                            } else {
                                                                strControl = strControl + "," + name;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Sorting runs only when there are two or more keys, since
                                    // splitting "" or a single key gives one element. The
                                    // comparator needs every key to parse as an int. For example,
                                    // "3,1,12" becomes "1,3,12".
                                    String[] aray = strChannelK.split(",");
                                    if (aray.length > 1) {
                                        Arrays.sort(aray, new Comparator<String>() {
                                            @Override
                                            public int compare(String obj1, String obj2) {
                                                if (Integer.parseInt(obj1) - Integer.parseInt(obj2) > 0) {
                                                    return 1; // 大于
                                                }
                                                return -1;
                                            }
                                        });
                                        // The sorted array is joined back into strChannelK with
                                        // commas in the new order.
                                        strChannelK = "";
                                        for (String it : aray) {
                                            if (strChannelK == null || strChannelK.length() < 1) {
                                                strChannelK = it;
                                            } else {
                                                strChannelK = strChannelK + "," + it;
                                            }
                                        }
                                    }
                                    // The close list is sorted in the opposite direction, highest
                                    // channel first. For example, "2,5,3" becomes "5,3,2".
                                    String[] aray2 = strChannelG.split(",");
                                    if (aray2.length > 1) {
                                        Arrays.sort(aray2, new Comparator<String>() {
                                            @Override
                                            public int compare(String obj1, String obj2) {
                                                if (Integer.parseInt(obj1) - Integer.parseInt(obj2) > 0) {
                                                    return -1;   // 大于
                                                }
                                                return 1;
                                            }
                                        });
                                        strChannelG = "";
                                        for (String it : aray2) {
                                            if (strChannelG == null || strChannelG.length() < 1) {
                                                strChannelG = it;
                                            } else {
                                                strChannelG = strChannelG + "," + it;
                                            }
                                        }
                                    }

                                }

                                // When there is something to open, over UDP only the open list is
                                // sent now, with this handler attached, and strChannelG waits for
                                // message 9 or 10. Otherwise IntefaceManager sends the open list
                                // first and then the close list.
                                if (strChannelK != null && strChannelK.length() > 0) {
                                    L.i("开操作：：" + strChannelK + "----关操作：：" + strChannelG);
                                    // deviceData was checked non-null by check() when the button
                                    // was tapped, and is read again here at confirm time.
                                    if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                                        UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
                                    } else {
                                        IntefaceManager.sendOpenClose(strChannelK, true, null);
                                        if (strChannelG != null && strChannelG.length() > 0) {
                                            IntefaceManager.sendOpenClose(strChannelG, false, null);
                                        }
                                    }
                                } else if (strChannelG != null && strChannelG.length() > 0) {
                                    if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                                        UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
                                        strChannelG = "";
                                    } else if (strChannelG != null && strChannelG.length() > 0) {
                                        IntefaceManager.sendOpenClose(strChannelG, false, null);
                                    }
                                }
                                // Commands have already been sent at this point, so a blocked
                                // channel only changes the message shown. The toast appears only
                                // when all four name lists are empty.
                                if (strLockName.length() <= 0 && controlName.length() <= 0 && remoteLockName.length() <= 0 && strControl.length() <= 0) {
                                    Toast.makeText(ExecuteActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Builds one line per blocking kind in a fixed order: hardware
                                    // lock, remote control turned off, open-lock, then not
                                    // remote-controllable. Each line is joined to the previous one
                                    // with a newline.
                                    String name = "";
                                    if (strLockName.length() > 0) {
                                        name = strLockName + "已被硬件锁定，请现场手动解除硬件锁定后再操作！";
                                    }
                                    if (controlName.length() > 0) {
                                        if (name.length() > 0) {
                                            name = name + "\n" + controlName + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电或远程解锁后恢复遥控功能！";
                                        } else {
                                            name = controlName + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电或远程解锁后恢复遥控功能！";
                                        }
                                    }
                                    if (remoteLockName.length() > 0) {
                                        if (name.length() > 0) {
                                            name = name + "\n" + remoteLockName + "已分闸锁定，请解除分闸锁定后再操作！";
                                        } else {
                                            name = remoteLockName + "已分闸锁定，请解除分闸锁定后再操作！";
                                        }
                                    }
                                    if (strControl.length() > 0) {
                                        if (name.length() > 0) {
                                            name = name + "\n" + strControl + "已设置为不能遥控，请设置为能遥控再操作！";
                                        } else {
                                            name = strControl + "已设置为不能遥控，请设置为能遥控再操作！";
                                        }
                                    }
                                    // Any branch above appends fixed suffix text, so name is long
                                    // enough to pass whenever the else path runs.
                                    if (name.length() > 1) {
                                        Tooles.createTipDialog(ExecuteActivity.this, name, false);
                                    }

                                }
                            }
                        });
                bulider.create().show();
            }

            @Override
            public void onDeleteClick(final int postition) {
                CustomDialog.Builder bulider = new CustomDialog.Builder(ExecuteActivity.this);
                bulider.setTitle("提示");
                bulider.setMessage("您确定要删除该场景控制？");
                bulider.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                bulider.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            // Inside this listener the parameter dialog hides the field of the
                            // same name, hence the explicit ExecuteActivity.this.dialog below.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // Uses the position captured when the button was tapped. If
                                    // the list changed since then, get may throw, and that lands
                                    // in the catch below.
                                    String strindex_id = executesList.get(postition).getIndex_id() + "";
                                    //执行删除
                                    ExecuteDB db = new ExecuteDB(ExecuteActivity.this);
                                    db.open();
                                    // The entry row is removed first, then its channel rows under
                                    // the same index_id key. The local ecdb below hides the field
                                    // of the same name.
                                    db.delete(strindex_id);
                                    db.close();

                                    ExecuteChannelsDB ecdb = new ExecuteChannelsDB(ExecuteActivity.this);
                                    ecdb.open();
                                    ecdb.delete(strindex_id);
                                    ecdb.close();

                                    ExecuteActivity.this.dialog = Tooles.createLoadingDialog(ExecuteActivity.this, "删除数据中，请稍后...");
                                    ExecuteActivity.this.dialog.show();
                                    // Message 0 later dismisses this loading dialog and reloads
                                    // executesList from the database.
                                    handler.sendEmptyMessageDelayed(0, 2000);
                                } catch (Exception e) {
                                    Toast.makeText(ExecuteActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    if (ExecuteActivity.this.dialog != null) {
                                        ExecuteActivity.this.dialog.dismiss();
                                    }
                                }

                            }
                        });
                bulider.create().show();
            }
        });

    }

    /**
     * 根据设备类型显示或隐藏控制区域
     */
    private void getType() {
        // Does nothing until realtime data holds at least one channel. The device type is taken
        // from the first channel only.
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
            List<ChannelData> list = StaticDatas.realTimeData.getDatas();
            String type = list.get(0).getType();
            // Types "120" and "180" hide the divider, empty image and bottom bar and show the
            // unsupported panel. Any other type restores only the bottom bar and hides the panel,
            // leaving v_line and ll_img as they were.
            if (type != null && (type.equals("120") || type.equals("180"))) {
                //120  180 不支持
                v_line.setVisibility(View.GONE);
                ll_img.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                ll_unsupported.setVisibility(View.VISIBLE);
            } else {
                bottom.setVisibility(View.VISIBLE);
                ll_unsupported.setVisibility(View.GONE);
            }
        }
    }

    // 选择设备
    public void selectDeviceAction(View v) {
        ImageView imag = (ImageView) findViewById(R.id.selecticon);
        DevicesView deviceView = new DevicesView(this, v, imag);
        deviceView.show();
    }

    /**
     * 增加
     */
    public void addAction(View view) {
        Intent intent = new Intent(ExecuteActivity.this, ExecuteAddActivity.class);
        startActivity(intent);
    }


    /**
     * 是否可以操作
     */
    private boolean check() {
        if (Tooles.checkNetState(ExecuteActivity.this) == 0) {
            Toast.makeText(ExecuteActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())) {
            String failMsg = "您连接的电箱不在线！";
            // The device's own failure message replaces the default text whenever it is non-empty.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
                failMsg = StaticDatas.deviceData.getFailMessage();
            }
            Toast.makeText(ExecuteActivity.this, failMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Closes this screen, and onDestroy then unregisters the receiver and clears pending messages.
     */
    public void backAction(View view) {
        finish();
    }

    // ListView 中某项被选中后的逻辑
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                Intent intent = new Intent(ExecuteActivity.this, ExecuteDataActivity.class);
                intent.putExtra("update", position);
                intent.putExtra("ExecutesData", executesList.get(position));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    };

    /**
     * 广播
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Device change clears the current list and reloads all entries through initdata,
            // which also re-runs the type check.
            if (action.equals("cn.update.selectDevice")) { // 按照 Action 区分发送来的广播
                executesList.clear();
                initdata();
            } else if (action.equals("cn.update.realtime")) {
                getType();
            }
        }

    }


}
