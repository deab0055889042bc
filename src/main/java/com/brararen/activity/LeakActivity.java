/*
 * Runs the leakage-protection self-test screen for the selected electrical box. It shows whether
 * the box model supports the test, lets the user switch the monthly automatic self-test on or off
 * and pick its day and time, and starts a manual test on one breaker. Settings live in a local
 * LeakDB record, which is refreshed over the network when the device is online and then shown by
 * initDatas. Network and UDP replies, and several internal steps, arrive as numbered messages in
 * handlerMessage, which closes the shared loading dialog, updates views and stores confirmed
 * changes in LeakDB. A broadcast receiver reloads the data when another device is selected and
 * rechecks model support when real-time data changes.
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.JudgeDate;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.common.WheelMain;
import com.brararen.db.LeakDB;
import com.brararen.model.ChannelData;
import com.brararen.model.LeakData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;
import com.brararen.view.DateSelectView;
import com.brararen.view.DevicesView;
import com.brararen.view.TotalSwitchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: LeakActivity
 * @Description: 电箱漏电保护自检
 */
public class LeakActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
    private LinearLayout llUnsupported; // 不支持提示
    private LinearLayout llLeak; // 漏电布局
    private RelativeLayout loadingBgView; // 加载数据背景
    private ImageButton autoCheckButton; // 自动自检按钮
    private ImageButton checkButton; // 手动检查按钮
    private RelativeLayout dateBgView; // 日期背景
    private TextView dateTitleView; // 日期标题
    private TextView dateView; // 日期
    private RelativeLayout timeBgView; // 时间背景
    private TextView timeTitleView; // 时间标题
    private TextView timeView; // 时间
    private TextView leakDateView; // 上次自检时间
    private Button leakButton; // 漏电检查按钮

    /**
     * Loading dialog shown by each settings request; cases 5, 6 and 7 of handlerMessage dismiss
     * it, so it must be assigned before a request goes out.
     */
    private Dialog dialogView;
    /**
     * Cached copy of the stored record; initDatas replaces it with what LeakDB returns, and case 5
     * edits its day or time after a confirmed change.
     */
    private LeakData leakData;
    /**
     * Also the baseline for the day dialog: dateAction resets it to the current day so that saving
     * the same day sends nothing.
     */
    private String selectDate; // 选择的日期
    private String selectTime; // 选择的时间
    /**
     * Set only by the time dialog and read by message 5 type 3 to update the label, leakData and
     * LeakDB.
     */
    private String selectHour; // 小时
    private String selectMins; // 分钟
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyBroadcastReciver myBroadcastRecive;

    /**
     * Built in onCreate around this activity; codes 2, 3 and 4 are sent to it from inside this
     * class, and onDestroy clears its pending work.
     */
    private HandlerUtil.HandlerMessage handler;

    /**
     * Dispatches on msg.what: 1 loads settings, 2 to 4 and 9 to 10 drive the manual test button,
     * and 5 to 7 finish a settings request. Unknown codes are ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1: {// 获取漏电信息返回
                leakData = (LeakData) msg.getData().getSerializable("LeakData");
                LeakDB db = new LeakDB(LeakActivity.this);
                db.open();
                // When LeakDB.check() is true, the fetched data updates the stored record, but
                // only if it carries a day. Missing hour, minutes and datetime get 13, 33 and ""
                // first. Without a fetched day nothing is written, and initDatas shows the stored
                // values.
                if (db.check()) {
                    if (leakData != null && leakData.getDate() != null && leakData.getDate().length() > 0) {
                        if (leakData.getHour() == null || leakData.getHour().length() == 0) {
                            leakData.setHour("13");
                        }

                        if (leakData.getMinutes() == null || leakData.getMinutes().length() == 0) {
                            leakData.setMinutes("33");
                        }
                        if (leakData.getDatetime() == null) {
                            leakData.setDatetime("");
                        }
                        db.updateAuToLeak(leakData);
                    }
                } else {
                    // Otherwise a new record is inserted. It is built from the fetched data with
                    // each missing field defaulted (day 3, 13:33, empty datetime), or entirely
                    // from defaults when nothing came back.
                    if (leakData == null) {
                        leakData = new LeakData();
                        leakData.setDate("3");
                        leakData.setHour("13");
                        leakData.setMinutes("33");
                        leakData.setDatetime("");
                    }
                    if (leakData.getDate() == null || leakData.getDate().length() == 0) {
                        leakData.setDate("3");
                    }

                    if (leakData.getHour() == null || leakData.getHour().length() == 0) {
                        leakData.setHour("13");
                    }

                    if (leakData.getMinutes() == null || leakData.getMinutes().length() == 0) {
                        leakData.setMinutes("33");
                    }
                    if (leakData.getDatetime() == null) {
                        leakData.setDatetime("");
                    }
                    db.insert(leakData);
                }

                db.close();

                // initDatas re-reads the record from LeakDB instead of using the fetched object,
                // so the screen shows what was actually stored.
                initDatas();
                break;
            }
            case 2:// 开始检测成功
                // 延时更新信息
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        updateLeakState(true);

                    }
                }, 3000);
                break;
            case 3:// 开始检测失败
                updateLeakState(false);
                break;
            case 4:// 开始检测
                // The frame animation is set and started only when the background is not already
                // an AnimationDrawable. The button stays disabled until the delayed reset in
                // updateLeakState.
                if (!(leakButton.getBackground() instanceof AnimationDrawable)) {
                    leakButton.setBackgroundResource(R.drawable.animation_leak);
                    AnimationDrawable animationDrawable = (AnimationDrawable) leakButton.getBackground();
                    animationDrawable.start();
                }
                leakButton.setText(R.string.leak_tig8);
                leakButton.setEnabled(false);
                break;
            case 5:
                if (dialogView != null) {
                    dialogView.dismiss();
                }

                // Branches 1, 2 and 3 match the request type values this class passes to
                // sendAuToLeak: 1 from sendAuToLeak (on or off), 2 from dateAction, 3 from
                // timeAction.
                int type = msg.getData().getInt("Type");

                if (type == 1) {
                    // The auto button was not toggled when tapped; it flips only here, so a failed
                    // request leaves it unchanged. The new state is then stored and the date and
                    // time rows are enabled or greyed to match.
                    boolean leakState = !autoCheckButton.isSelected();
                    autoCheckButton.setSelected(leakState);
                    updateAutoCheck();
                    LeakDB db = new LeakDB(this);
                    db.open();
                    db.updateAuToSate(leakState);
                    db.close();
                } else if (type == 2) {
                    // selectDate already holds the picked day from dateAction; picking 15, for
                    // example, shows 每月15号 (day 15 of every month) and stores "15".
                    if (selectDate != null) {
                        dateView.setText("每月" + selectDate + "号");
                        leakData.setDate(selectDate);
                        LeakDB db = new LeakDB(this);
                        db.open();
                        db.updateAuToDay(selectDate);
                        db.close();
                    }
                } else if (type == 3) {
                    // selectHour and selectMins come from the time wheel, while selectTime is the
                    // HH:mm text shown in the label.
                    if (selectHour != null && selectMins != null) {
                        timeView.setText(selectTime);
                        leakData.setHour(selectHour);
                        leakData.setMinutes(selectMins);
                        LeakDB db = new LeakDB(this);
                        db.open();
                        db.updateAuToTime(selectHour, selectMins);
                        db.close();
                    }
                }
                break;
            // A failed settings request only closes the dialog and shows a "setting failed" toast.
            // The auto button, labels and LeakDB keep their previous values.
            case 6:
                if (dialogView != null) {
                    dialogView.dismiss();
                }
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                break;
            // Closes the loading dialog only, with no message and no change of state.
            case 7:
                if (dialogView != null) {
                    dialogView.dismiss();
                }
                break;

            case 9:// UDP漏电检测后返回
                // The buffer must hold at least 20 bytes. The byte at index 3, read unsigned,
                // equal to zero counts as success. Any other value, a shorter buffer or a missing
                // one counts as failure. The result goes through messages 2 and 3, so this path
                // shares one result handling with the others.
                byte[] buffers = msg.getData().getByteArray("datas");
                if (buffers != null && buffers.length > 19) {
                    if ((buffers[3] & 0xFF) == 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
                break;
            case 10:
                // Handled as a failed test through message 3.
                handler.sendEmptyMessage(3);
                break;
        }
    }

    /**
     * Views are bound before getType, which toggles llLeak and llUnsupported. Fresh settings are
     * requested only when a network exists and the device is online; otherwise the stored record
     * is shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leak);

        handler = new HandlerUtil.HandlerMessage(this);
        llUnsupported = (LinearLayout) findViewById(R.id.ll_unsupported);
        llLeak = (LinearLayout) findViewById(R.id.ll_leak);
        loadingBgView = (RelativeLayout) findViewById(R.id.leak_loadingbg);
        autoCheckButton = (ImageButton) findViewById(R.id.leak_autoCheck);
        checkButton = (ImageButton) findViewById(R.id.leak_Check);
        dateBgView = (RelativeLayout) findViewById(R.id.date_bg);
        dateTitleView = (TextView) findViewById(R.id.date_text);
        dateView = (TextView) findViewById(R.id.date);
        timeBgView = (RelativeLayout) findViewById(R.id.time_bg);
        timeTitleView = (TextView) findViewById(R.id.time_text);
        timeView = (TextView) findViewById(R.id.time);
        leakButton = (Button) findViewById(R.id.leakButton);
        leakDateView = (TextView) findViewById(R.id.leak_date);
        getType();
        if (Tooles.checkNetState(this) != 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
            IntefaceManager.sendGetLeakDatas(handler);
        } else {
            initDatas();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.update.selectDevice");
        intentFilter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy.
        registerReceiver(myBroadcastRecive, intentFilter);

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastRecive != null) {
            unregisterReceiver(myBroadcastRecive);
        }

        // Drops queued messages and the delayed runnables from case 2 and updateLeakState, so none
        // of them touches views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * Loads the stored record and inserts defaults (day 3, 13:33) when none exists, then fills the
     * views. It finishes by setting the date and time rows' enabled state and the manual button's
     * visibility, then hides the loading overlay, which the receiver shows again after a device
     * change.
     */
    private void initDatas() {
        LeakDB db = new LeakDB(this);
        db.open();
        leakData = db.getDate();
        if (leakData == null) {
            leakData = new LeakData();
            leakData.setDate("3");
            leakData.setHour("13");
            leakData.setMinutes("33");
            leakData.setDatetime("");
            db.insert(leakData);
        }
        db.close();
        if (leakData != null) {
            boolean state = leakData.isState();
            String hour = leakData.getHour();
            String mins = leakData.getMinutes();
            String datetime = leakData.getDatetime();
            boolean manualState = leakData.isManualState();
            String manualDate = leakData.getManualDate();
            String dateStr = ""; // 每月几号
            if (leakData.getDate() != null && leakData.getDate().length() > 0) {
                dateStr = "每月" + leakData.getDate() + "号";
            }
            // Pads one-digit parts, so hour "9" and minutes "5" give "09:05". The time shows only
            // when both parts are non-empty.
            if (hour != null && hour.length() == 1) {
                hour = "0" + hour;
            }
            if (mins != null && mins.length() == 1) {
                mins = "0" + mins;
            }
            String timeStr = ""; // 时间
            if (hour != null && hour.length() > 0 && mins != null && mins.length() > 0) {
                timeStr = hour + ":" + mins;
            }

            // Stored timestamps may carry a time after a space. Only the part before the first
            // space is kept, for both display and comparison.
            if (datetime != null && datetime.length() > 0 && datetime.contains(" ")) {
                datetime = datetime.split(" ")[0];
            }

            if (manualDate != null && manualDate.length() > 0 && manualDate.contains(" ")) {
                manualDate = manualDate.split(" ")[0];
            }
            String dateStr2 = ""; // 上次自检时间
            // With both dates present, each is parsed as yyyy.MM.dd and the later one is shown;
            // equal dates show the manual one. If either fails to parse, the label stays empty.
            // With only one date, it is shown as is without parsing.
            if (datetime != null && datetime.length() > 0 && manualDate != null && manualDate.length() > 0) {
                try {
                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd");
                    Date manualTime = mFormat.parse(datetime);
                    Date manualTime2 = mFormat.parse(manualDate);
                    if (manualTime.compareTo(manualTime2) > 0) {
                        dateStr2 = "上次自检时间：" + datetime;
                    } else {
                        dateStr2 = "上次自检时间：" + manualDate;
                    }
                } catch (Exception e) {
                }
            } else if (datetime != null && datetime.length() > 0) {
                dateStr2 = "上次自检时间：" + datetime;
            } else if (manualDate != null && manualDate.length() > 0) {
                dateStr2 = "上次自检时间：" + manualDate;
            }
            autoCheckButton.setSelected(state);
            dateView.setText(dateStr);
            timeView.setText(timeStr);
            checkButton.setSelected(manualState);
            leakDateView.setText(dateStr2);
            // These become the baselines the date and time dialogs compare against.
            selectDate = leakData.getDate();
            selectTime = timeStr;
        }
        updateAutoCheck();
        updateCheck();
        loadingBgView.setVisibility(View.GONE);
    }

    /**
     * @Description:发送自动自检信息
     */
    private void sendAuToLeak(boolean leakState) {
        // The list order is day, hour, minutes, with nulls sent as empty strings. The request type
        // is 1, which message 5 uses to flip the auto button.
        String day = leakData.getDate();
        String hour = leakData.getHour();
        String mins = leakData.getMinutes();
        if (day == null) {
            day = "";
        }
        if (hour == null) {
            hour = "";
        }
        if (mins == null) {
            mins = "";
        }
        List<String> list = new ArrayList<String>();
        list.add(day);
        list.add(hour);
        list.add(mins);
        dialogView = Tooles.createLoadingDialog(LeakActivity.this, "修改中，请稍等...");
        dialogView.show();
        IntefaceManager.sendAuToLeak(leakState, list, 1, LeakActivity.this, handler);
    }

    /**
     * @Description:检测漏电
     */
    public void sendLeak(final ChannelData data) {

        // The test runs only when no channel is given or isOc() is true. Otherwise a toast says
        // the breaker is cut off and needs power first, using its name or a generic one when it
        // has none.
        if (data == null || data.isOc()) {
            // 开启检查
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("漏电检测期间需要断电几秒钟，是否立刻执行漏电检测！");
            builder.setTitle("提示");
            builder.setPositiveButton("好的", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Message 4 animates and disables the button before the request goes out. The
                    // UDP path is used when the device is in UDP mode with a non-empty IP; every
                    // other case uses IntefaceManager.
                    handler.sendEmptyMessage(4);

                    if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
                        UDPManager.getInstance().sendLeak(data.getInfoId(), handler);
                    } else {
                        IntefaceManager.sendLeak(LeakActivity.this, handler, data.getInfoId());
                    }
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            String roadName = data.getName();
            if (roadName == null || roadName.length() <= 0) {
                roadName = "此智能空开";
            }

            Toast.makeText(this, roadName + "已断路，请送电后再执行漏电检测！", Toast.LENGTH_SHORT).show();
        }
    }

    public void backAction(View v) {
        finish();
    }

    public void selectDeviceAction(View v) {
        ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
        // Shows the device picker anchored to the tapped view, with the selection icon passed
        // along.
        DevicesView devicesView = new DevicesView(LeakActivity.this, v, selectIcon);
        devicesView.show();
    }

    /**
     * Requires check(), a loaded record and an online device; unlike check(), UDP mode alone is
     * not enough. Switching on first asks for confirmation, because every leak-protected breaker
     * in the box self-tests at the same time. Switching off sends at once.
     */
    public void autoCheckAction(View v) {
        if (!check()) {
            return;
        }
        if (leakData == null) {
            return;
        }
        if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
            Toast.makeText(LeakActivity.this, "您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean leakState = !v.isSelected();
        if (leakState) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("使用自动自检，您的电箱内所有带漏保功能的智能空开将全部同时做漏保自检，请谨慎选择自检的日期和时间！");
            builder.setTitle("提示");
            builder.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendAuToLeak(leakState);
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            sendAuToLeak(leakState);
        }
    }

    /**
     * Opens a day picker seeded with the stored day, or 3 when there is none. Before the request,
     * selectDate is set to that day so that saving it unchanged returns early.
     */
    public void dateAction(View v) {
        String date = null;
        if (leakData != null) {
            date = leakData.getDate();
        }

        if (date == null || date.length() < 1) {
            date = "3";
        }
        selectDate = date;
        final DateSelectView dateSelectView = new DateSelectView(this, date);
        new AlertDialog.Builder(this).setTitle("选择日期").setView(dateSelectView).setPositiveButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!check()) {
                    return;
                }
                if (leakData == null) {
                    return;
                }
                if (selectDate.equals(dateSelectView.getDate())) {
                    return;
                }

                // A changed day is sent with auto on, the stored hour and minutes, and type 2. The
                // label and LeakDB change only when message 5 confirms it.
                selectDate = dateSelectView.getDate();

                String hour = leakData.getHour();
                String minutes = leakData.getMinutes();
                if (selectDate == null) {
                    selectDate = "";
                }

                if (hour == null) {
                    hour = "";
                }
                if (minutes == null) {
                    minutes = "";
                }
                List<String> list = new ArrayList<String>();
                list.add(selectDate);
                list.add(hour);
                list.add(minutes);
                dialogView = Tooles.createLoadingDialog(LeakActivity.this, "修改中，请稍等...");
                dialogView.show();
                IntefaceManager.sendAuToLeak(true, list, 2, LeakActivity.this, handler);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    /**
     * The picker is seeded from the displayed time, or 13:33 when the label is empty, and opens
     * only if that text parses as HH:mm. A parse failure opens nothing.
     */
    public void timeAction(View v) {
        String timeStr = timeView.getText().toString();
        if (timeStr.length() == 0) {
            timeStr = "13:33";
        }
        selectTime = timeStr;
        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(timeStr, "HH:mm")) {
            try {
                Date date = mFormat.parse(timeStr);
                calendar.setTime(date);
                View timepickerview = LayoutInflater.from(LeakActivity.this).inflate(R.layout.timepicker, null);
                final WheelMain wheelMain = new WheelMain(timepickerview, false);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                wheelMain.screenWidth = dm.widthPixels;
                // Only the hour and minute are used; the three date fields are passed as zero.
                wheelMain.initDateTimePicker(0, 0, 0, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!check()) {
                            return;
                        }
                        if (leakData == null) {
                            return;
                        }
                        // Saving the same HH:mm that is shown returns without a request.
                        if (selectTime.equals(wheelMain.getTime())) {
                            return;
                        }

                        selectTime = wheelMain.getTime();

                        selectHour = wheelMain.getHour();
                        selectMins = wheelMain.getMins();
                        String date = leakData.getDate();
                        if (date == null) {
                            date = "";
                        }
                        if (selectHour == null) {
                            selectHour = "";
                        }
                        if (selectMins == null) {
                            selectMins = "";
                        }

                        // The stored day plus the new hour and minutes go out with type 3. Message
                        // 5 then applies selectHour, selectMins and selectTime.
                        List<String> list = new ArrayList<String>();
                        list.add(date);
                        list.add(selectHour);
                        list.add(selectMins);
                        dialogView = Tooles.createLoadingDialog(LeakActivity.this, "修改中，请稍等...");
                        dialogView.show();
                        IntefaceManager.sendAuToLeak(true, list, 3, LeakActivity.this, handler);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Toggles the manual-test option locally, with no network request: only the leak button's
     * visibility and the LeakDB flag change.
     */
    public void checkAction(View v) {
        boolean checkState = !v.isSelected();
        v.setSelected(checkState);
        updateCheck();
        LeakDB db = new LeakDB(this);
        db.open();
        db.updateManuelSate(checkState);
        db.close();
    }

    /**
     * After check(), the test needs LAN mode unless the device uses UDP. With one breaker in the
     * real-time list it is tested directly; with several, TotalSwitchView lists them; with none, a
     * toast says the box has no leak-protected breakers.
     */
    public void leakAction(View v) {
        if (!check()) {
            return;
        }
        if (!StaticDatas.WanORLan.equals("LAN") && !StaticDatas.deviceData.isUDP()) {
            Toast.makeText(LeakActivity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getTotalRoadDatas().size() > 0) {
            if (StaticDatas.realTimeData.getTotalRoadDatas().size() == 1) {
                sendLeak(StaticDatas.realTimeData.getTotalRoadDatas().get(0));
            } else {
                // 智能空开列表
                TotalSwitchView.Builder ts = new TotalSwitchView.Builder(this);
                ts.create().show();
            }
        } else {
            Toast.makeText(LeakActivity.this, "此电箱内没有带漏保功能的智能空开！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @Description:更新自动自检状态
     */
    private void updateAutoCheck() {
        // The date and time rows get one text colour and are enabled while auto is on. When auto
        // is off they get another colour and are disabled, so they cannot be tapped.
        boolean auto = autoCheckButton.isSelected();
        int norColor = 0xFF77D0DD;
        if (!auto) {
            norColor = 0xFFBDBFBF;
        }
        dateBgView.setEnabled(auto);
        timeBgView.setEnabled(auto);
        dateTitleView.setTextColor(norColor);
        timeTitleView.setTextColor(norColor);
        dateView.setTextColor(norColor);
        timeView.setTextColor(norColor);
    }

    /**
     * @Description:更新检测状态
     */
    private void updateCheck() {
        // The leak test button shows only while the manual option is selected.
        if (checkButton.isSelected()) {
            leakButton.setVisibility(View.VISIBLE);
        } else {
            leakButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示检测结果，稍后恢复检测按钮；成功时记录本次自检日期
     */
    private void updateLeakState(boolean success) {
        // The result text stays for 7 seconds. Then the animation stops if it is running, and the
        // button gets back its idle background, text and enabled state.
        if (success) {
            leakButton.setText(R.string.leak_tig9);
        } else {
            leakButton.setText(R.string.leak_tig10);
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (leakButton.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) leakButton.getBackground();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                leakButton.setBackgroundResource(R.drawable.leak);
                leakButton.setText(R.string.leak_tig7);
                leakButton.setEnabled(true);
            }
        }, 7000);

        // On success, today's date in yyyy.MM.dd is stored as the manual date and shown in the
        // label. A failure keeps the earlier date.
        if (success) {
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd");
            Date date = new Date();
            String dateStr = mFormat.format(date);
            LeakDB db = new LeakDB(this);
            db.open();
            db.updateManualDate(dateStr);
            db.close();
            leakDateView.setText("上次自检时间：" + dateStr);
        }
    }

    /**
     * 判断当前电箱是否支持漏电检测
     */
    private void getType() {
        // Without real-time data the layout is left as it is. Only the first entry's type decides:
        // 120 or 180 shows the unsupported notice, and anything else, including null, shows the
        // leak controls.
        if (StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDatas().size() <= 0) {
            return;
        }
        String model = StaticDatas.realTimeData.getDatas().get(0).getType();
        if (model != null && (model.equals("120") || model.equals("180"))) {
            llLeak.setVisibility(View.GONE);
            llUnsupported.setVisibility(View.VISIBLE);
        } else {
            llLeak.setVisibility(View.VISIBLE);
            llUnsupported.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false with a toast when there is no network, or when the device is missing or
     * neither online nor in UDP mode. The device's own non-empty failure message is used instead
     * of the generic text.
     */
    private boolean check() {
        if (Tooles.checkNetState(LeakActivity.this) == 0) {
            Toast.makeText(LeakActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StaticDatas.deviceData == null || !(StaticDatas.deviceData.isOnline() || StaticDatas.deviceData.isUDP())) {
            String failMessage = "您连接的电箱不在线！";
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
                    && StaticDatas.deviceData.getFailMessage().length() > 0) {
                failMessage = StaticDatas.deviceData.getFailMessage();
            }
            Toast.makeText(LeakActivity.this, failMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A device change assumes the box is supported, shows the loading overlay and fetches
            // again; initDatas hides the overlay when message 1 is handled. Real-time updates only
            // re-run getType, which may switch to the unsupported notice.
            if (action.equals("cn.update.selectDevice")) {
                llLeak.setVisibility(View.VISIBLE);
                llUnsupported.setVisibility(View.GONE);

                loadingBgView.setVisibility(View.VISIBLE);
                IntefaceManager.sendGetLeakDatas(handler);

            } else if (action.equals("cn.update.realtime")) {
                getType();
            }
        }
    }

}
