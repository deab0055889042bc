/*
 * Shows and changes the connected device's clock, timezone and server protocol. On create it loads
 * a timezone table from R.xml.timezones into datas, then fills the views from
 * StaticDatas.realTimeData, and again whenever a "cn.update.realtime" broadcast arrives. Time and
 * timezone changes are sent through IntefaceManager.sendTimezone behind a loading dialog. Protocol
 * changes post message 3 to the handler, which sends through UDPManager or IntefaceManager
 * depending on the device mode. The handler is built over this activity, and reply codes end up in
 * handlerMessage, which closes the shared _dialog and shows the outcome; type carries the chosen
 * protocol number from the picker to message 3.
 */
package com.brararen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.common.WheelMain;
import com.brararen.model.TimezoneData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DatetimeActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
    private RelativeLayout loadingBgView; // 背景进度
    private TextView timezoneDescView; // 时区描述
    private TextView timezoneNameView; // 时区名称
    private TextView timeView; // 电箱的时间显示
    private TextView protocolView; // 电箱的协议显示
    /**
     * Timezone picked by the user or matched from realTimeData; the time picker sends its time
     * inside this object, creating an empty one when it is still null.
     */
    private TimezoneData timezoneData; // 电箱的时区
    private RelativeLayout rlProtocol; // 协议选择
    private Dialog _dialog;// 自定义对话框

    private HandlerUtil.HandlerMessage handler; // 传入UI的处理中心中
    /**
     * Keyed by Timezone_Id so updateDatas can look up the device's decoded timezone id.
     */
    private HashMap<String, TimezoneData> datas=new HashMap<>();// 从XML文件中初始化时区
    private MyBroadcastReciver myBroadcastRecive; // 接收广播

    /**
     * "1", "2" or "3" from the protocol picker; in message 3 any other value sends protocol byte
     * 3.
     */
    private String type = "";

    @Override
    public void handlerMessage(Message msg) {
        // Every incoming message first closes the current loading dialog; case 3 then opens a
        // fresh one for its own send.
        if(_dialog!=null){
            _dialog.dismiss();// 取消
        }
        // Codes 1 and 2 report the save result, 9 and 10 the setting result, and 3 is posted
        // locally by protocolSelectAction to start a protocol send.
        switch (msg.what) {
            case 1:
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                _dialog = Tooles.createLoadingDialog(this, "请稍等...");
                _dialog.show();
                if(StaticDatas.deviceData.isUDP()){
                    UDPManager manager=UDPManager.getInstance();
                    // Example: type "2" sends byte 2; an empty or unknown type falls through to
                    // byte 3.
                    if(type.equals("1")){
                        manager.getProtocol((byte) 1,handler);
                    }else if(type.equals("2")){
                        manager.getProtocol((byte) 2,handler);
                    }else{
                        manager.getProtocol((byte) 3,handler);
                    }
                }else{
                    IntefaceManager.sendpostctrl(type,handler);// 向服务器发送协议选择命令
                }
                break;
            case 9:
                if(_dialog!=null){
                    _dialog.dismiss();// 取消
                }
                Toast.makeText(this, "设置成功,请手动重启设备！", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                if(_dialog!=null){
                    _dialog.dismiss();// 取消
                }
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datetime);
        // Created before anything can send through it, since every request takes this handler for
        // its reply.
        handler=new HandlerUtil.HandlerMessage(this);
        loadingBgView=findViewById(R.id.loadingbg);// 正在同步中进度
        timezoneDescView=findViewById(R.id.timezone_desc);
        timezoneNameView=findViewById(R.id.timezone_name);
        rlProtocol=findViewById(R.id.rl_protocol);
        timeView=findViewById(R.id.time);// 时间显示
        protocolView=findViewById(R.id.protocol);// 协议显示
        // 初始化时区
        getDatas();
        // With cached real-time data the views fill at once; otherwise the loading background
        // stays until the broadcast arrives.
        if (StaticDatas.realTimeData!=null){// 如果当前实时缓存不为空
            loadingBgView.setVisibility(View.GONE);// 移除正在同步中的进度
            updateDatas();// 更新数据
        }
        try{
            if(StaticDatas.deviceData != null
                    && (StaticDatas.deviceData.isUDP()||StaticDatas.deviceData.isOnline())){// 如果是在线的情况下
                // The protocol row is shown only for login ids starting with "187"; a null or
                // shorter id throws and the catch hides the row. If the device is neither UDP nor
                // online, the layout's own visibility is kept.
                String loginId=StaticDatas.deviceData.getLoginId().substring(0,3);
                if(loginId.equals("187")){
                    rlProtocol.setVisibility(View.VISIBLE);
                }else{
                    rlProtocol.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            rlProtocol.setVisibility(View.GONE);
        }
        //实例化广播接收
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("cn.update.realtime");
        myBroadcastRecive= new MyBroadcastReciver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastRecive,intentFilter);
        SysApplication.getInstance().addActivity(this);// 加入到管理器中
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastRecive!=null){
            unregisterReceiver(myBroadcastRecive); // 销毁监听广播
        }
        datas.clear();
        // Drops pending messages so replies arriving after destroy do not toast or touch the
        // dialog.
        handler.removeCallbacksAndMessages(null);// 移除所有消息对象
        SysApplication.getInstance().removeActivity(this);// 从管理器中移除
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 matches timezoneSelectAction's request; only result 500 is handled, and check() runs
        // before the dialog so nothing is sent offline.
        if(requestCode==800){// 时区选择事件返回
            if(resultCode==500){// 时区数据接收成功
                if(check()){
                    TimezoneData timezonedata= (TimezoneData) data.getSerializableExtra("timezone");
                    // Kept so a later time change is sent with this timezone.
                    timezoneData=timezonedata;// 获取选择的时区
                    _dialog = Tooles.createLoadingDialog(this, "请稍等...");
                    _dialog.show();
                    IntefaceManager.sendTimezone(timezonedata,handler);// 发送时区数据
                }
            }
        }
    }

    /**
     * 初始化时区
     */
    private void getDatas() {
        XmlResourceParser xrp = null;
        try {
            datas.clear();
            xrp = getResources().getXml(R.xml.timezones);
            // Walks every parser event, reading only "timezone" start tags; attributes are read by
            // position, so the XML must list id, name, offset and description in that order.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String BeanName = xrp.getName();
                    if (BeanName.equals("timezone")) {
                        String Timezone_Id = xrp.getAttributeValue(0);
                        String Timezone_Name = xrp.getAttributeValue(1);
                        String Timezone_OffSet = xrp.getAttributeValue(2);
                        String Timezone_Description = xrp.getAttributeValue(3);
                        // Entries with no id are skipped; a repeated id overwrites the earlier
                        // entry.
                        if(Timezone_Id!=null&&Timezone_Id.length()>0){
                            TimezoneData timezonedata = new TimezoneData();
                            timezonedata.setTimezone_Id(Timezone_Id);
                            timezonedata.setTimezone_Name(Timezone_Name);
                            timezonedata.setTimezone_Offset(Timezone_OffSet);
                            timezonedata.setTimezone_Description(Timezone_Description);
                            datas.put(Timezone_Id, timezonedata);
                        }
                    }
                }
                xrp.next();
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally; any parse error stops loading silently and keeps the entries read
            // so far.
            if (xrp != null) xrp.close();
        }
    }

    /**
     * 后退事件
     * @param v
     */
    public void backAction(View v){
        finish();
    }

    /**
     * 跳转至时区选择列表
     * @param v
     */
    public void timezoneSelectAction(View v){
        Intent itimezone=new Intent(this,TimezoneActivity.class);
        itimezone.setClass(this, TimezoneActivity.class);//指定要跳转的界面
        startActivityForResult(itimezone, 800);// 请求码800代表从时区选择到电箱时区处理并发送
    }

    /**
     * 启用时间选择器
     * @param view
     */
    public void timeSelectAction(View view) {
        final WheelMain wheelMain;
        // The picker starts from the shown time, or from now when it is empty; the text must match
        // "yyyy-MM-dd HH:mm", which is why updateDatas drops the seconds. If parsing fails,
        // initDateTimePicker is not called.
        String time = timeView.getText().toString();// 时间字符串
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (time.length() == 0) {
            time = df.format(new Date());
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        wheelMain = new WheelMain(timepickerview, true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wheelMain.screenWidth = dm.widthPixels;
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = df.parse(time);
            calendar.setTime(date);
            int yearInt = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (March gives 2) and is passed on unchanged.
            int monthInt = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int hourInt = calendar.get(Calendar.HOUR_OF_DAY);
            int minInt = calendar.get(Calendar.MINUTE);
            wheelMain.initDateTimePicker(yearInt, monthInt, dayOfMonth, hourInt, minInt);
        } catch (Exception e) {

        }
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 判断网络，以及在线
                        if (!check()) {
                            // 通知提示网络错误，或电箱不在线
                            return;
                        }
                        // The picked time is attached to the current timezone object, so a single
                        // sendTimezone call carries both.
                        String time = wheelMain.getTime();
                        if(timezoneData==null){
                            timezoneData=new TimezoneData();
                        }
                        timezoneData.setDateTime(time);
                        _dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
                        _dialog.show();
                        IntefaceManager.sendTimezone(timezoneData,handler);// 发送时区
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 协议选择弹出提示框
     * @param view
     */
    public void protocolSelectAction(View view){
        String selectTitle;
        try {
            // Works out the row to preselect: "1" is UDP, "2" is HTTP and anything else is MQTT.
            // An empty value falls back to the device mode, and any exception, such as null
            // realTimeData, gives HTTP.
            String protocol=StaticDatas.realTimeData.getServerProtocol();
            if(protocol!=null&&protocol.length()>0){
                if(protocol.equals("1")){
                    selectTitle="UDP协议";
                }else if(protocol.equals("2")){
                    selectTitle="HTTP协议";
                }else{
                    selectTitle="MQTT协议";
                }
            }else{
                if(!StaticDatas.deviceData.isUDP()){
                    selectTitle="HTTP协议";
                }else{
                    selectTitle="UDP协议";
                }
            }
        } catch (Exception e) {
            selectTitle="HTTP协议";
        }

        final int index;
        // The index must follow the order of array below.
        if(selectTitle.equals("UDP协议")){
            index=0;
        }else if(selectTitle.equals("HTTP协议")){
            index=1;
        }else{
            index=2;
        }
        final String[] array=new String[]{"UDP协议","HTTP协议","MQTT协议"};
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        ab.setTitle("选择协议");// 设置对话框标题
        ab.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String temp = array[which];
                    // Row index 0 to 2 becomes type "1" to "3"; picking MQTT (row 2) gives "3".
                    // The label changes before any reply arrives.
                    type=""+(which+1);
                    protocolView.setText(temp);
                    // Routed through the handler so the send and its dialog happen in
                    // handlerMessage case 3.
                    handler.sendEmptyMessage(3);// 发送协议命令
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        ab.create().show();
    }

    private class MyBroadcastReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String messageCode=intent.getAction();
            // Ignores other actions and skips the update while no real-time data is cached.
            if(messageCode.equals("cn.update.realtime")&&StaticDatas.realTimeData!=null){// 处理实时数据
                updateDatas();
            }
        }
    }

    /**
     * 数据更新
     */
    private void updateDatas() {
        if(loadingBgView.getVisibility() == View.VISIBLE){
            loadingBgView.setVisibility(View.GONE);// 移除正在同步中的进度
        }
        String time=StaticDatas.realTimeData.getDateTime();
        if(time!=null&&time.length()>0){
            // A value with exactly two colons, such as hours:minutes:seconds, loses the part after
            // the second colon; other shapes are shown as received.
            String[] temps=time.split(":");
            if(temps.length==3){
                time=temps[0]+":"+temps[1];
            }
           timeView.setText(time);// 时间显示
        }
        try {
            // Same mapping as protocolSelectAction; an exception leaves the label unchanged.
            String protocol=StaticDatas.realTimeData.getServerProtocol();
            if(protocol!=null&&protocol.length()>0){
                if(protocol.equals("1")){
                    protocolView.setText("UDP协议");
                }else if(protocol.equals("2")){
                    protocolView.setText("HTTP协议");
                }else{
                    protocolView.setText("MQTT协议");
                }
            }else{
                if(StaticDatas.deviceData.isUDP()){
                    protocolView.setText("UDP协议");
                }else{
                    protocolView.setText("HTTP协议");
                }
            }
        } catch (Exception e) {
        }
        String timezone = StaticDatas.realTimeData.getTimezoneId();
        if (timezone!=null&&timezone.length()>0){
            try {
                // Decoded as UTF-8 so a URL-encoded id matches the plain ids loaded from XML; on
                // failure the raw value is used.
                timezone = URLDecoder.decode(timezone,"utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        if(timezone!=null&&timezone.length()>0){
            // An id that is not in the table leaves the timezone views and timezoneData unchanged.
            if(datas.get(timezone)!=null){
                TimezoneData timezonedata= datas.get(timezone);
                String timezone_Name=timezonedata.getTimezone_Name();
                String timezone_Description=timezonedata.getTimezone_Description();
                timezoneData = timezonedata;
                timezoneNameView.setText(timezone_Name);
                timezoneDescView.setText(timezone_Description);
            }
        }
    }

    /**
     * 判断在线，以及网络
     * @return
     */
    private boolean check() {
        // A state of 0 is treated as no network.
        int state = Tooles.checkNetState(this);// 检测网络
        if (state == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // A null or offline device fails; the device's own failure message, when present, replaces
        // the default text.
        if (StaticDatas.deviceData==null||!StaticDatas.deviceData.isOnline()) {// 电箱离线
            String message = "您连接的电箱不在线！";
            String failMessage= StaticDatas.deviceData != null ? StaticDatas.deviceData.getFailMessage() : null;
            if(failMessage!=null&&failMessage.length()>0){
                message = failMessage;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
