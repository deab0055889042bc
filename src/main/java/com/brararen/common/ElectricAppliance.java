/*
 * Polls the selected device's data every 3 seconds on its own thread and publishes the parsed
 * result. Each pass posts to GetURL.getDevicesURL() with LAN credentials or a WAN autoid
 * parameter. The asynchronous responseHandler parses the reply into StaticDatas.eleApplData,
 * broadcasts cn.update.electricapp and caches the raw text to a file. Polling continues only while
 * StaticDatas.deviceData is online, except on the first pass, until kill() stops it.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.brararen.model.EleApplData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 获取电器状态
 */
public class ElectricAppliance extends Thread{
	private Context context;
	/**
	 * Login id of the device the client was last built for; it starts empty, so the first device
	 * seen with a login id triggers a rebuild.
	 */
	private String deviceId = "";
	/**
	 * Lets the first pass send a request even before the device is marked online.
	 */
	private boolean isFirstRun=true;
	public ElectricAppliance(Context context){
		this.context = context;
	}
	private boolean ThreadRun=true;
 
	/**
	 * Ends the loop through the flag and wakes a sleeping pass. The interrupt surfaces either at
	 * the Thread.interrupted() check or as a swallowed InterruptedException from sleep, after
	 * which the flag is read again.
	 */
	public void kill(){
		ThreadRun=false;
		 try{
			 this.interrupt();
		 }catch(Exception ex){}
		 StaticDatas.channelEleAppDatas.clear();
	}
	@Override
	public void run() {
		// One client and one params object are reused across passes; the client may be replaced
		// below.
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    
		while(ThreadRun){
				try{
					if(Thread.interrupted()){
						return;
					}
					
					if (StaticDatas.deviceData!= null && (StaticDatas.deviceData.isOnline() || isFirstRun)){
						
						if (deviceId != null && StaticDatas.deviceData.getLoginId() != null && !deviceId.equals(StaticDatas.deviceData.getLoginId())) {//切换设备时重建客户端
							deviceId = StaticDatas.deviceData.getLoginId();
							client = new AsyncHttpClient();
						}
						// A shared client in StaticDatas, when set, takes precedence over the
						// per-device client built just above.
						if(StaticDatas.client != null){
							client = StaticDatas.client;
						}
					
						isFirstRun = false;
					
				
				
				        // All three keys are removed before each request so parameters from an
				        // earlier LAN or WAN pass never carry into this one.
				        params.remove("autoid");
				        params.remove("LGID");
				        params.remove("LGPW");
					    
				      String aUrl = GetURL.getDevicesURL();
				      if(StaticDatas.WanORLan.equals("LAN")){
				    	  params.put("LGID", StaticDatas.deviceData.getLoginId());
					      params.put("LGPW", StaticDatas.deviceData.getPasswork());
				      }else{
				    	  params.put("autoid", "0");
				      }
				      
					    // The post is asynchronous; its result arrives in responseHandler while
					    // this loop sleeps.
					    client.post(aUrl, params, responseHandler);
				}
					
					Thread.sleep(3000);//设置暂停的时间 3 秒
		            System.gc();
				    
				}catch(Exception ex){}
		}
	}
	
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        	String str="";
			try {
				str = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			if(StaticDatas.deviceData==null){
				return ;
			}
			EleApplData data =AnalyticalTooles.analyticalEleApplData(str);
			// Replies whose parsed verId is empty are ignored entirely: nothing is stored,
			// broadcast or cached.
			if(data.getVerId() == null || data.getVerId().length() <=0){
				return;
			}
			
			// The parsed data replaces the stored copy only for an online device, but the
			// broadcast below is sent either way.
			if(StaticDatas.deviceData!= null && StaticDatas.deviceData.isOnline()){//判断是否有在线的设备，有 就把缓存去掉
				StaticDatas.eleApplData= null;
				StaticDatas.eleApplData = data;
			}
			
			
			 Intent intent=new Intent();
			    intent.setAction("cn.update.electricapp");
			    context.sendBroadcast(intent);
			    
			    // Caches the raw reply per login id under baseSaveUrl/Cache.
			    if( StaticDatas.deviceData.getLoginId() !=null&& str.length()>0 && StaticDatas.deviceData.isOnline() ){
			    	Tooles.saveCacheFile(StaticDatas.baseSaveUrl+"/Cache/"+"electricApp_"+StaticDatas.deviceData.getLoginId(), str);
			    }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        }
    };

}
