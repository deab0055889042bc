/*
 * Holds two independent state flags: an automatic one with its own date, hour, minutes and
 * date-time strings, and a manual one with its own date. Both flags are primitive booleans, so
 * each reads false on a new object until it is set.
 */
package com.brararen.model;

import java.io.Serializable;

public class LeakData implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean state;
	private String date;
	/**
	 * Hour and minutes are separate strings; nothing here joins, pads or range-checks them.
	 */
	private String hour;
	private String minutes;
	private String datetime;
	private boolean manualState;
	private String manualDate;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public boolean isManualState() {
		return manualState;
	}

	public void setManualState(boolean manualState) {
		this.manualState = manualState;
	}

	public String getManualDate() {
		return manualDate;
	}

	public void setManualDate(String manualDate) {
		this.manualDate = manualDate;
	}
}
