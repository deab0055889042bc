/*
 * Collects the fields of a device status reply: version and hardware strings, device id, date,
 * panel state, Wi-Fi credentials, server protocol and time zone, plus channel collections. Each
 * list starts empty and has an add method named setXxx that appends one ChannelData, while the
 * plural setter swaps the whole collection.
 */
package com.brararen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealTimeData {

	/**
	 * 返回的verID
	 */
	private String verId;
	/**
	 * 返回的硬件版本
	 */
	private String hardware;
	/**
	 * 返回的软件版本
	 */
	private String version;
	/**
	 * 返回设备的DeviceID
	 */
	private String deviceId;
	
	/**
	 * 返回的日期
	 */
	private String dateTime;
	/**
	 * 返回的panelState,0/1/4表示蓝牙或IP模块挂起状态，2/3表示蓝牙或IP模块非挂起状态
	 */
	private String panelState; 
	
	/**
	 * Network name stored with the matching password below; neither is validated.
	 */
	private String ssID;
	
	/**
	 * Stored as given and returned unchanged by getSsIDPWD.
	 */
	private String ssIDPWD;
	
	/**
	 * 服务器的通信协议，0:不加密，1：RC4加密
	 */
	private String serverProtocol;
	
	/**
	 * 返回设备支持的时区
	 */
	private String timezoneId;
	
	/**
	 * The three lists are separate, so a ChannelData added to one does not appear in the others.
	 */
	private List<ChannelData> datas = new ArrayList<ChannelData>();
	private List<ChannelData> totalRoadDatas = new ArrayList<ChannelData>();
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	/**
	 * Exposed as getAddrDatas and setAddrDatas, not under the field name.
	 */
	private HashMap<String,ChannelData> hashAddr = new HashMap<String,ChannelData>();
	
	
	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}
	public String getSsIDPWD() {
		return ssIDPWD;
	}

	public void setSsIDPWD(String ssIDPWD) {
		this.ssIDPWD = ssIDPWD;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public List<ChannelData> getDatas() {
		return datas;
	}

	public void setDatas(List<ChannelData> datas) {
		this.datas = datas;
	}
	
	/**
	 * Appends to datas; it does not replace it, despite the setter-style name.
	 */
	public void setData(ChannelData obj){
		datas.add(obj);
	}
	
	public List<ChannelData> getTotalRoadDatas() {
		return totalRoadDatas;
	}

	public void setTotalRoadDatas(List<ChannelData> totalRoadDatas) {
		this.totalRoadDatas = totalRoadDatas;
	}
	
	/**
	 * Appends one entry to totalRoadDatas.
	 */
	public void setTotalRoadData(ChannelData obj){
		totalRoadDatas.add(obj);
	}

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public List<ChannelData> getLineDatas() {
		return lineDatas;
	}

	public void setLineDatas(List<ChannelData> lineDatas) {
		this.lineDatas = lineDatas;
	}
	
	/**
	 * Appends one entry to lineDatas.
	 */
	public void setLineData(ChannelData obj){
		lineDatas.add(obj);
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}
	
	public String getPanelState() {
		return panelState;
	}

	public void setPanelState(String panelState) {
		this.panelState = panelState;
	}
	public String getServerProtocol() {
		return serverProtocol;
	}
	public void setServerProtocol(String serverProtocol) {
		this.serverProtocol = serverProtocol;
	}

	/**
	 * Returns the live map, so changes made by the caller show up in this object.
	 */
	public HashMap<String, ChannelData> getAddrDatas() {
		return hashAddr;
	}

	public void setAddrDatas(HashMap<String, ChannelData> hashAddr) {
		this.hashAddr = hashAddr;
	}
	
}
