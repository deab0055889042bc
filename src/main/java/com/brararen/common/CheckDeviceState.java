/*
 * Tracks whether the logged-in device is reachable by re-posting its login URL in a loop: every 60
 * seconds while online, every 7 while offline. With no phone network, it marks the device offline
 * at once instead. The shared handler parses the reply, updates the device's online flag and
 * broadcasts "cn.update.devicestate" on each change. After a WAN success it publishes its client
 * to StaticDatas.client, where Alarm reuses it. checkingDevice() runs one extra check outside the
 * loop.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CheckDeviceState extends Thread {

    private Context context;
    private boolean ThreadRun = true;
    private AsyncHttpClient client;

    public CheckDeviceState(Context context){
        this.context = context;
    }

    public void kill() {
        ThreadRun = false;
        try {
            this.interrupt();
        } catch (Exception e) {
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // 有响应返回的时候
            String responseString = "";
            try {
                responseString = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if(StaticDatas.deviceData==null)return;

            boolean isLAN = StaticDatas.WanORLan.equals("LAN");

            boolean isOnline = AnalyticalTooles.analyticalLoginData(responseString,false,isLAN,false,statusCode);

            //设备离线 修改 消息
            if(!isOnline&&StaticDatas.deviceData.isUDP()){
                StaticDatas.deviceData.setFailMessage("局域网在线");
            }

            // Compared before setOnline below, so the broadcast fires only on a transition, not on
            // every poll.
            if(StaticDatas.deviceData.isOnline()!=isOnline){
                Intent intent = new Intent();
                intent.setAction("cn.update.devicestate");
                context.sendBroadcast(intent);
            }
            StaticDatas.deviceData.setOnline(isOnline);

            // Only a WAN success publishes the client; a LAN success leaves StaticDatas.client as
            // it was.
            if(isOnline&&!isLAN && client != null){
                StaticDatas.client = client;
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // 请求失败的时候回调
            if(StaticDatas.WanORLan.equals("LAN")&&StaticDatas.deviceData!=null) {
                // A LAN failure switches to WAN and retries the login once; failures while in WAN
                // mode do nothing here.
                StaticDatas.WanORLan = "WAN";

                //切换到 外网请求
                if(client!=null && StaticDatas.deviceData != null){
                    String url = GetURL.getLoginURL(StaticDatas.deviceData.getLoginId(), StaticDatas.deviceData.getPasswork());
                    client.post(url, responseHandler);
                }

                String loginId = StaticDatas.deviceData.getLoginId();
                if(loginId != null && loginId.length()>0) {
                    // The stored device entry is keyed by the upper-cased login id.
                    StaticDatas.deviceDatas.remove(loginId.toUpperCase());
                }
            }

        }
    };

    /**
     * One-off check for outside callers; creates the client on first use with the same redirect
     * setting as run().
     */
    public void checkingDevice(){
        if(StaticDatas.deviceData!=null && StaticDatas.deviceData.isLogin()){
            if(client==null){
                client = new AsyncHttpClient(false, 80, 443);
                client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
            }

            String url = GetURL.getLoginURL(StaticDatas.deviceData.getLoginId(),
                    StaticDatas.deviceData.getPasswork());
            client.post(url, responseHandler);
        }
    }

    /**
     * 设备状态检测循环
     */
    @Override
    public void run() {
        // run() always builds its own client, replacing any one created earlier by
        // checkingDevice().
        client = new AsyncHttpClient(false, 80, 443);
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        while (ThreadRun&&!Thread.interrupted()) {
            try {

                if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isLogin()) {

                    // A result of 0 from Tooles.checkNetState counts as no network: no request is
                    // sent and the device is forced offline.
                    if (Tooles.checkNetState(context) == 0) { //没网络
                        StaticDatas.deviceData.setFailMessage("连接失败，无网络");
                        if (StaticDatas.deviceData.isOnline()) {
                            Intent intent = new Intent();
                            intent.setAction("cn.update.devicestate");
                            context.sendBroadcast(intent);
                        }
                        StaticDatas.deviceData.setOnline(false);

                    } else {
                        String url = GetURL.getLoginURL(StaticDatas.deviceData.getLoginId(),
                                StaticDatas.deviceData.getPasswork());
                        client.post(url, responseHandler);
                    }
                    long time = 60000;
                    if(!StaticDatas.deviceData.isOnline()){
                        time = 7000;
                    }
                    Thread.sleep(time);
                    System.gc();
                }
            } catch (Exception e) {
            }
        }
    }

}
