/*
 * Wraps a single time string with a getter and a setter.
 */
package com.brararen.model;

public class MacData {

	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
