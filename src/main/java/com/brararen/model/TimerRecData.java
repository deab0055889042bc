/*
 * One timer record: id, status, weekday, time and channel, all strings with plain accessors.
 * Nothing here parses the time or weekday, so their format is whatever the caller stores, and a
 * wrong value only shows up where it is read back.
 */
package com.brararen.model;

import java.io.Serializable;

public class TimerRecData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String autoid;
	private String status;
	private String weekday;
	private String time;
	private String channel;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
