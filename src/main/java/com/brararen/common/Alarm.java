/*
 * Polls the alarm service every three seconds on its own thread while the shared device is online,
 * and on the first pass even if offline, using an asynchronous client. The response handler marks
 * the first new record unread only if it differs from the stored first record and passes the date
 * checks. It then stores the result, broadcasts "cn.update.alarm" and caches the raw reply per
 * login id. While offline with real-time UDP on, each pass asks the AlarmUDP singleton to send its
 * alarm configuration instead.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.brararen.model.AlarmData;
import com.brararen.model.AlarmRecData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class  Alarm extends Thread {

    private Context context;
    /**
     * Cleared by kill(); the loop must exit on this flag because catching the interrupt inside
     * run() clears the thread's interrupted status.
     */
    private boolean ThreadRun = true;
    private boolean isFirstRun = true;
    /**
     * Login id the current client was made for; a different id makes run() build a fresh client.
     */
    private String deviceId = "";
    private int num = 0;

    public Alarm(Context context){
        this.context = context;
    }

    public void kill() {
        ThreadRun = false;
        try {
            this.interrupt();
        } catch (Exception e) {
        }
        StaticDatas.eleAppStateDatas.clear(); //释放内存
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // 有响应返回的时候
            String responseString = "";
            try {
                responseString = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Without device data the reply is dropped before parsing, so nothing is stored,
            // broadcast or cached.
            if (StaticDatas.deviceData==null) return;

            AlarmData alarmData = AnalyticalTooles.analyticalAlarmData(responseString);

            String verId = alarmData.getVerId();
            // An empty or missing verId discards the whole reply: no update, broadcast or cache
            // write.
            if(verId!=null&&verId.length()>0){
                //第一次获取 不推送
                if (StaticDatas.alarmData!=null&&StaticDatas.alarmData.getAlarmDatas().size() > 0 &&
                        alarmData.getAlarmDatas().size() > 0 && StaticDatas.deviceData.isOnline()) {

                    // Only the first record of each list is compared; this code leaves the read
                    // flags of the other records alone.
                    AlarmRecData oldAlarmRecData = StaticDatas.alarmData.getAlarmDatas().get(0);
                    AlarmRecData newAlarmRecData = alarmData.getAlarmDatas().get(0);

                    String oldAlarmNode = oldAlarmRecData.getNode();
                    String oldAlarmType = oldAlarmRecData.getType();
                    String oldAlarmInfo = oldAlarmRecData.getInfo();
                    String oldAlarmDatetime = oldAlarmRecData.getDatetime();

                    String newAlarmNode = newAlarmRecData.getNode();
                    String newAlarmType = newAlarmRecData.getType();
                    String newAlarmInfo = newAlarmRecData.getInfo();
                    String newAlarmDatetime = newAlarmRecData.getDatetime();

                    boolean isNewAlarm = false;
                    //判断时间 是否OK
                    if(newAlarmDatetime != null && newAlarmDatetime.length()>0){
                        try{
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            //获取当前时间
                            Date date = formatter.parse(formatter.format(new Date()));
                            // DateFormat.parse reads only the leading date, so the time part is
                            // ignored here; isNewDay is positive when the alarm's day is before
                            // today, e.g. yesterday's alarm gives 1 and is not new.
                            Date date2 = formatter.parse(newAlarmDatetime);

                            int isNewDay = date.compareTo(date2);

                            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // A null or malformed datetime throws into the catch, which counts the
                            // alarm as not new.
                            Date date3  = formatter2.parse(oldAlarmDatetime);
                            Date date4  = formatter2.parse(newAlarmDatetime);
                            int isNewTime = date3.compareTo(date4);

                            if(isNewDay<=0&&isNewTime<=0){
                                isNewAlarm = true;
                            }else{
                                isNewAlarm = false;
                            }
                        }catch (Exception ex){
                            isNewAlarm = false;
                        }
                    }

                    String newAlarmId = Tooles.getNewAlarm(context);
                    String newAutoId = newAlarmRecData.getAutoid();

                    // An alarm whose autoid equals the id from Tooles.getNewAlarm is not flagged
                    // new even after passing the date checks.
                    if(newAlarmId!=null&&newAlarmId.length()>0&&newAutoId!=null&&newAlarmId.equals(newAutoId)){
                        isNewAlarm = false;
                    }

                    //不为空 才 推送消息
                    if(newAlarmInfo!=null&&(!oldAlarmNode.equals(newAlarmNode) || !oldAlarmType.equals(newAlarmType) ||
                            !oldAlarmInfo.equals(newAlarmInfo) || !oldAlarmDatetime.equals(newAlarmDatetime))&&isNewAlarm) {
                        // Unread only when info is present, at least one of node, type, info or
                        // datetime changed, and the date checks passed; otherwise it is marked
                        // read.
                        newAlarmRecData.setIsread(false);
                    } else {
                        newAlarmRecData.setIsread(true);
                    }
                }

                // Offline replies leave the stored list as it was, so the next online comparison
                // uses the last online result.
                if(StaticDatas.deviceData!=null && StaticDatas.deviceData.isOnline()){
                    StaticDatas.alarmData = null;
                    StaticDatas.alarmData = alarmData;
                }


                // Sent for every reply with a verId, online or not.
                Intent intent = new Intent();
                intent.setAction("cn.update.alarm");
                context.sendBroadcast(intent);


                if (StaticDatas.deviceData.getLoginId() != null && responseString.length() > 0&& StaticDatas.deviceData.isOnline()) {
                    Tooles.saveCacheFile(StaticDatas.baseSaveUrl+"/Cache/"+"alarm_"+StaticDatas.deviceData.getLoginId(), responseString);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    /**
     * 报警轮询循环
     */
    @Override
    public void run() {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        while (ThreadRun&&!Thread.interrupted()) {
            try {
                if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isOnline()||isFirstRun)) {
                    if(deviceId!=null&&StaticDatas.deviceData.getLoginId()!=null&&!deviceId.equals(StaticDatas.deviceData.getLoginId())){
                        deviceId = StaticDatas.deviceData.getLoginId();
                        client = new AsyncHttpClient(false, 80, 443);
                    }

                    // A client published by CheckDeviceState after a WAN login success takes
                    // precedence over the local one.
                    if(StaticDatas.client != null){
                        client = StaticDatas.client;
                    }

                    isFirstRun = false;

                    // params is reused across passes, so old keys are removed first; autoid is
                    // then added only outside LAN mode.
                    params.remove("autoid");
                    params.remove("pageindex");
                    params.remove("pagesize");
                    String url = GetURL.getAlarmURL();
                    //外网请求 LAN不传
                    if (!StaticDatas.WanORLan.equals("LAN")) {
                        params.put("autoid", "0");  //识别码
                    }
                    // post returns at once and the reply arrives in responseHandler, so a slow
                    // reply can overlap the next pass's request.
                    client.post(url, params, responseHandler);


                }else{
                    if (StaticDatas.isRealTimeUDP) {
                        num += 1;
                        // The UDP send also needs login, UDP mode and a non-empty device ip.
                        if(StaticDatas.deviceData!=null && StaticDatas.deviceData.isLogin() && num%1 == 0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0) {
                            AlarmUDP alarmUDP = AlarmUDP.getInstance();
                            alarmUDP.context = context;
                            alarmUDP.sendAlarmConfig();
                            num = 0;
                        }
                    }
                }
                // Any exception, including the interrupt from kill(), is swallowed and the loop
                // rechecks its condition.
                Thread.sleep(3000);
                System.gc();
            } catch (Exception e) {
            }
        }
    }

}
