/*
 * Holds one account's contact and location strings (name, phone, device, building, unit and room
 * number) together with an attached AlarmRecData. Each field has a plain getter and setter with no
 * checks, and an unset field stays null. Because the class is Serializable, the nested
 * AlarmRecData must stay serializable too, and it is.
 */
package com.brararen.model;

import java.io.Serializable;

public class AccountInforData implements Serializable {
	/**
	 * The version id is fixed at 1, so stored or sent forms stay readable only while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String device;
	private String buildNumber;
	private String unitNumber;
	private String roomNumber;
	private AlarmRecData alarmData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public AlarmRecData getAlarmData() {
		return alarmData;
	}

	public void setAlarmData(AlarmRecData alarmData) {
		this.alarmData = alarmData;
	}
}
