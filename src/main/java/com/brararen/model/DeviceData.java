/*
 * Holds the stored settings and runtime status of one device in a single serializable bean that
 * carries no logic of its own. Callers fill it through its setters and read it back through its
 * getters. toString gives a short summary of six fields and hides the password value.
 */
package com.brararen.model;

import java.io.Serializable;

public class DeviceData implements Serializable{
	/**
	 * The UID is fixed at 1, so serialized copies stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String ip;//设备主机ID
	private String port;//设备端口
	private String loginId;//设备简称,类似：小新设备
	/**
	 * Kept as a plain string; the only place it is masked is toString below.
	 */
	private String passwork;//设备登录密码
	private boolean isLogin;//设备是否为登录状态（是：true，否：false）
	private boolean isOnline;//设备是否为在线状态（是：true，否：false）
	private String failMessage;
	private String city;
	private String ssID;
	private boolean isUDP;//设备的连接方式（否：tcp,是：udp）
	private String name;//设备名称，如：小新，可以是不相同的
	/**
	 * A plain counter that is only stored here; whatever increments it does so through setTime.
	 */
	private int time;//定时器的执行次数
	private String VER;
	private boolean isChoose;//是否添加到群组下
	private String equipmentType;//设备类型如：000004
	private String equipmentTypeInfo;//设备型号，如:88-03

	/**
	 * Prints only loginId, name, isLogin, passwork, equipmentTypeInfo and equipmentType. The
	 * password shows as "******" when set and as "null" when absent, so for example a device with
	 * password "1234" logs passwork=******.
	 */
	@Override
	public String toString() {
		return "DeviceData{" +
				"loginId='" + loginId + '\'' +
				", name='" + name + '\'' +
				", isLogin=" + isLogin +
                ", passwork=" + (passwork == null ? "null" : "******") +
                ", equipmentTypeInfo='" + equipmentTypeInfo + '\'' +
                ", equipmentType='" + equipmentType + '\'' +
				'}';
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getPasswork() {
		return passwork;
	}
	public void setPasswork(String passwork) {
		this.passwork = passwork;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Boolean fields use the isX/setX accessor pattern, so the bean property is "login" and not
	 * "isLogin"; the same holds for online, UDP and choose.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public String getFailMessage() {
		return failMessage;
	}
	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getSsID() {
		return ssID;
	}
	public void setSsID(String ssID) {
		this.ssID = ssID;
	}
	public boolean isUDP() {
		return isUDP;
	}
	public void setUDP(boolean isUDP) {
		this.isUDP = isUDP;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	/**
	 * VER has no default, so it stays null until setVER is called.
	 */
	public String getVER() {
		return VER;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	public void setVER(String ver) {
		this.VER = ver;
	}
	public String getEquipmentTypeInfo() {
		return equipmentTypeInfo;
	}

	public void setEquipmentTypeInfo(String equipmentTypeInfo) {
		this.equipmentTypeInfo = equipmentTypeInfo;
	}

	public String getEquipmentType() {
		return equipmentType;
	}

	public void setEquipmentType(String equipmentType) {
		this.equipmentType = equipmentType;
	}

	/**
	 * Static accessor that always returns the constant 1 declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
