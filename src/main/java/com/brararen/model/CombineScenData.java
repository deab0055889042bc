/*
 * Summary of one combined scene: id, staff id, name, time ranges, weekday and status, each stored
 * as raw text with no parsing or checks. CombineScenDetailData holds one of these as its header
 * and a list of them as further scenes.
 */
package com.brararen.model;

import java.io.Serializable;

public class CombineScenData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String staffId;
	private String name;
	private String timeRanges;
	private String weekday;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeRanges() {
		return timeRanges;
	}

	public void setTimeRanges(String timeRanges) {
		this.timeRanges = timeRanges;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
