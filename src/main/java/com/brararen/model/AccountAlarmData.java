/*
 * Serializable holder of five string fields: day, unit number, room number, type and time. It has
 * plain getters and setters with no checks, so any field may be null.
 */
package com.brararen.model;

import java.io.Serializable;

public class AccountAlarmData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps old serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String day;
	private String unitNumber;
	private String roomNumber;
	private String type;
	private String time;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
