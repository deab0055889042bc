/*
 * Discovers devices on the local network over UDP. The constructor binds the shared XUdp client to
 * local port 18670 and starts it. run() then broadcasts a 20-byte probe to port 5918 every 10
 * seconds while StaticDatas.isRealTimeUDP1 is set. Replies arrive through onReceive on the
 * library's callback, which checks their header and CRC32, reads payload fields by offset and
 * records each device in StaticDatas.deviceDatas keyed by upper-case MAC. The loop and the
 * callback share that map and StaticDatas.deviceData: the loop ages out silent entries, onReceive
 * refreshes them and sends Android broadcasts, and kill() stops both.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.brararen.model.DeviceData;
import com.brararen.toole.UDPTooles;

import java.util.ArrayList;
import java.util.Date;
import java.util.zip.CRC32;

public class DeviceDiscoveryUdp extends Thread  implements UdpClientListener {
	
	
	private XUdp mXUdp;
	private Context context;
	/**
	 * Loop flag checked by run() before each pass; kill() clears it and then interrupts, so a
	 * pending 10-second sleep ends early.
	 */
	private boolean ThreadRun=true;
	/**
	 * Counts probes sent since the last stale-device sweep; the sweep runs once it exceeds 10,
	 * that is on every 11th probe (about 110 seconds), and then resets it to 0.
	 */
	private int runNumber;
	/**
	 * Registers this object as a listener before the server starts, so onStarted and any early
	 * replies are delivered here.
	 */
	public DeviceDiscoveryUdp(Context context){
		this.context=context;
		runNumber=0;
		if(mXUdp==null){
			mXUdp=XUdp.getUdpClient();
			mXUdp.addUdpClientListener(this);
		}
		UdpClientConfig config=new UdpClientConfig.Builder().setLocalPort(18670).create();
		mXUdp.config(config);
		mXUdp.startUdpServer();
	}
	
	/**
	 * Clears the flag first, so when the interrupt wakes run() from sleep, the swallowed
	 * InterruptedException leads straight back to the while test and the thread exits. It then
	 * stops the UDP server and unregisters the listener so no further onReceive calls arrive.
	 */
	public void kill(){
		ThreadRun=false;
		 try{
			 this.interrupt();
		 }catch(Exception ex){
			 this.stop();
		 }
		 
		 if(mXUdp!=null){
				mXUdp.stopUdpServer();
				mXUdp.removeUdpClientListener(this);
			}
	}
	/**
	 * Each pass sends at most one probe, sleeps 10 seconds and requests garbage collection; any
	 * exception, including the InterruptedException raised by kill(), is swallowed and ThreadRun
	 * is re-checked.
	 */
	@Override
	public void run() {
		while(ThreadRun){
       	 try{

	       		 // Probes go out only while isRealTimeUDP1 is set; the sleep still runs otherwise,
	       		 // so the loop idles in 10-second steps.
	       		 if(StaticDatas.isRealTimeUDP1){//获取设备列表
	      	 // Probe layout: bytes 0-1 fixed header, 2-5 zero, 6-7 a random value, 8-11 current
	      	 // Unix seconds, 12-15 fixed bytes, 16-19 a CRC32 of bytes 0-15. Bytes 4-5 are what
	      	 // onReceive reads as the payload size, and they stay zero because the probe carries
	      	 // no payload.
	      	 byte[] buf=new byte[20];
	      	 
	      	    buf[0] =(byte)0xf1;
		        buf[1]=(byte)0xb1;
		        buf[2]=(byte)0x00;
		        buf[3]=(byte)0x00;
		        int t=UDPTooles.getRandomNumber(1, 65535);
		        byte[]b_t=UDPTooles.shortToBytes(t);
		        buf[4]=(byte)0x00;
		        buf[5]=(byte)0x00;
		        buf[6]=  b_t[0];
		        buf[7]=  b_t[1];
		        
		        Date date = new Date();
		        long time = date.getTime();
		        // Seconds since the epoch, truncated to int; the same value serves as "now" in the
		        // staleness test below.
		        int s=(int) (time / 1000);
		        byte[]b_v=UDPTooles.intToBytes(s);
		        buf[8]=b_v[0];
		        buf[9]=b_v[1];
		        buf[10]=b_v[2];
		        buf[11]=b_v[3];
		        buf[12]=(byte)0xff;
		        buf[13]=(byte)0xff;
		        buf[14]=(byte)0xff;
		        buf[15]=(byte)0x90;
		        
		        CRC32 crc = new CRC32();
		        // The CRC covers only the first 16 bytes and is stored in the byte order
		        // UDPTooles.intToBytes produces, the same order onReceive reads back with
		        // bytesToInt from the last four bytes.
		        crc.update(buf, 0, 16);
		        long crc32=crc.getValue();
		        byte[]b_crc=UDPTooles.intToBytes((int)crc32);
		        buf[16]=b_crc[0];
		        buf[17]=b_crc[1];
		        buf[18]=b_crc[2];
		        buf[19]=b_crc[3];
		  	      
	
		  	    TargetInfo target = new TargetInfo(StaticDatas.broadcastIP, 5918);
		        UdpMsg msg = new UdpMsg(buf, target, TcpMsg.MsgType.Send);
				mXUdp.sendMsg(msg,false);
				
				runNumber++;
				// Sweep example: a device last heard at s=1000 is removed by the first sweep that
				// runs with s greater than 1100; entries whose time is 0 are never aged out.
				if(runNumber>10){//移除超过100秒未响应的设备
			        ArrayList<DeviceData> d=new ArrayList<DeviceData>();
					// Iterates a copy of the values so entries can be removed from the map inside
					// the loop.
					d.addAll(StaticDatas.deviceDatas.values());
			      for(DeviceData dd:d){
			    	  String loginId=dd.getLoginId();
			    	  int time2=dd.getTime();
			        	if(time2>0 && s-time2>100){
			        		StaticDatas.deviceDatas.remove(loginId);
			        		 // If the removed device is the selected one, only its UDP flag is
			        		 // cleared; the selected object itself stays in StaticDatas.
			        		 if(StaticDatas.deviceData!=null  && 
				                       StaticDatas.deviceData.getLoginId()!=null  && StaticDatas.deviceData.getLoginId().toUpperCase().equals(loginId)){
				                   	StaticDatas.deviceData.setUDP(false);
				                   }
			        	}//end if
				    	  
			      };
			      runNumber=0;
				}
			    
	       	  }//end if
	            Thread.sleep(10000);//设置暂停的时间 10 秒    
	            System.gc();
       	  }catch(Exception ex){}
       
       }//end while
	}
	
	
	@Override
	public void onStarted(XUdp udp) {
		addMsg("udp搜索设备开启");
	}
	@Override
	public void onStoped(XUdp udp) {
		addMsg("udp搜索设备关闭");
	}
	/**
	 * Called on the UDP library's callback; every malformed frame ends in a silent return or a
	 * swallowed exception.
	 */
	@Override
	public void onReceive(XUdp udp, UdpMsg msg) {
		try{	
			byte[] readBuffer=null;
			TargetInfo target=msg.getTarget();
			String hostAddress=target.getIp();
  	
			readBuffer=msg.getSourceDataBytes();
		  	String mac="";
			String _version="";
			String passWork="";
			int dataSize=0;
			String _port="";
			int _time=0;
			int _moduleType=0;
		    String _ssid="";
		    String _WiFi_PassWork="";
		  // Accepted frames hold at least 20 bytes and start with the same two header bytes as the
		  // probe. The last four bytes must equal the CRC32 of everything before them, or the
		  // frame is dropped.
		  if(readBuffer!=null 
				   && readBuffer.length>19
				   && (0xff & readBuffer[0] )==241 
				   && (0xff & readBuffer[1] )==177){			  	
		  	int dCRC=UDPTooles.bytesToInt(readBuffer, readBuffer.length-4);
		  	
		  	CRC32 crc = new CRC32();
	        crc.update(readBuffer, 0, readBuffer.length-4);
	        long crc32=crc.getValue();
	        if(dCRC!=(int)crc32){
	        	return;
	        }
	        
	      
	        
			// Bytes 4-5 give the payload length and the payload starts at offset 16, so the frame
			// must hold at least 16+dataSize bytes. Example: dataSize 124 needs a frame of 140
			// bytes or more and enables every optional field below.
			dataSize=UDPTooles.bytesToShort(readBuffer,4);
			if(dataSize==0 || readBuffer.length<(16+dataSize)){
				return;
			}
			byte[] tempData=new byte[dataSize];
			System.arraycopy(readBuffer, 16, tempData, 0, dataSize);
			
	
				
				// Each field is read only when the payload is long enough to contain it: module
				// type at 1, version at 4-5, MAC at 6-11, port at 38-39 (otherwise 5918), a byte
				// logged as the time zone at 40, password at 45-52, SSID at 84-103 and Wi-Fi
				// password at 104-123.
				_moduleType=dataSize>1?0xff & tempData[1]:0;//模块类型
				
				if(dataSize>7){
					byte[] md=new byte[2];
					System.arraycopy(tempData, 2, md, 0, 2);
					UDPTooles.getMac(md);
				}
				
			
                if(dataSize>9){
                	byte[] md=new byte[2];
					System.arraycopy(tempData, 4, md, 0, 2);
					_version=UDPTooles.getMac(md);//版本号
				}

				if(dataSize>11){
					byte[] MACArr=new byte[6];
					System.arraycopy(tempData, 6, MACArr, 0, 6);
					mac = UDPTooles.getMac(MACArr);//mac
				}

				_port="5918";
				if(dataSize>39){
					_port= ""+UDPTooles.bytesToShort(tempData,38);
				}

				_time=dataSize>40?0xff & tempData[40]:0;
				
				if(dataSize>52){
					byte[] pswByte=new byte[8];
					System.arraycopy(tempData, 45, pswByte, 0, 8);
					// Renders the 8 password bytes as 16 upper-case hex digits, padding single
					// digits with a zero, so byte 0x0a becomes "0A".
					for(int n = 0; n < 8; n++) {
						String stmp = Integer.toHexString(0xFF & pswByte[n]);
						if(stmp.length() == 1) {
							stmp = "0" + stmp;
						}
						passWork +=  stmp;
					}			
						passWork=passWork.toUpperCase();
				}

				
				if(dataSize>103){//获取ssid
					byte[] spd=new byte[20];
					System.arraycopy(tempData, 84, spd, 0, 20);
					_ssid = UDPTooles.readString(spd);
				}
				
				if(dataSize>123){
					byte[] wpd=new byte[20];
					System.arraycopy(tempData, 104, wpd, 0, 20);
					_WiFi_PassWork = UDPTooles.readString(wpd);
				}
				
				// Logs only a MAC not yet in the map, so a device is logged again only after the
				// sweep has removed it; both passwords print masked.
				if(mac!=null && !StaticDatas.deviceDatas.containsKey(mac.toUpperCase())){
					addMsg("设备号："+mac);
                	addMsg("ip地址："+hostAddress);
                	addMsg("端口："+_port);
                	addMsg("设备密码："+(passWork.length()>0?"******":""));
                	addMsg("wifi SSID："+_ssid);
                	addMsg("WiFi 密码："+(_WiFi_PassWork!=null && _WiFi_PassWork.length()>0?"******":""));
                	addMsg("时区："+_time);
                	addMsg("模块类型："+_moduleType);
                	addMsg("-----------------------------");
                }
				// A device is recorded only when the source IP and MAC are non-empty; put replaces
				// any earlier entry for the same MAC and refreshes the timestamp that the sweep in
				// run() tests.
				if(hostAddress!=null && hostAddress.length()>0 && mac!=null && mac.length()>0){
					
					String mac1=mac.toUpperCase();
					
					 Date date1 = new Date();
				      long time3 = date1.getTime();
				      int s=(int) (time3 / 1000);
			        
					DeviceData dd=new DeviceData();
					dd.setIp(hostAddress);
					dd.setLoginId(mac1);
					dd.setPort(_port);
					dd.setPasswork(passWork);
					dd.setSsID(_ssid);
					dd.setUDP(true);
					dd.setTime(s);
					dd.setVER(_version);
					StaticDatas.deviceDatas.put(mac1, dd);
					
					 // When the reply is for the selected device, its address, port, SSID, version
					 // and UDP flag are refreshed in place.
					 if(StaticDatas.deviceData!=null  && 
			                       StaticDatas.deviceData.getLoginId()!=null  && StaticDatas.deviceData.getLoginId().toUpperCase().equals(mac1)){
			                   	StaticDatas.deviceData.setIp(hostAddress);
			                   	StaticDatas.deviceData.setPort(_port);
			                   	StaticDatas.deviceData.setSsID(_ssid);
			                   	StaticDatas.deviceData.setUDP(true);
			                   	StaticDatas.deviceData.setVER(_version);
			                   	 // b suppresses repeat broadcasts: cn.update.devicestate goes out
			                   	 // only when an offline selected device first switches to the
			                   	 // LAN-online fail message, not when it already carried that
			                   	 // message.
			                   	 boolean b=true;
			        			 if(!StaticDatas.deviceData.isOnline()){
			        				  String failMessage =StaticDatas.deviceData.getFailMessage();
			    					  if(failMessage!=null && failMessage.equals("局域网在线")){
			    						  b=false;
			    					  }
			    						  StaticDatas.deviceData.setFailMessage("局域网在线");
			    						  if(b && context!=null){
			    							  Intent intent=new Intent();
			    							    intent.setAction("cn.update.devicestate");
			    						        context.sendBroadcast(intent);
			    						  
			    					  }
			        			 }
			                   }
					
					// cn.search.device is broadcast after every accepted reply, new device or
					// repeat.
					if(context!=null){
					  Intent intent=new Intent();
					    intent.setAction("cn.search.device");
				        context.sendBroadcast(intent);
				       }
				}// end  if
		  }//end if
	    
		}catch(Exception ex){}
		
	}
	@Override
	public void onSended(XUdp udp, UdpMsg msg) {
	}
	@Override
	public void onError(XUdp udp, String error, Exception e) {
	}

	
	/**
	 * Logs to standard output only.
	 */
	private void addMsg(String s){
		System.out.println("-------"+s);
	}
}
