/*
 * Pairs a date string with a count string, both kept as text and never parsed here.
 */
package com.brararen.model;

public class AlarmHeaderData {

	private String date;
	private String count;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
