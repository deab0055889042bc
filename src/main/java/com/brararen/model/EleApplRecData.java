/*
 * One appliance record: id, channel, type, name, power, sleep power and status, all kept as
 * strings. The power values are not parsed here, so a caller that needs numbers must convert and
 * check them itself.
 */
package com.brararen.model;

public class EleApplRecData {

	private String autoid;
	private String channel;
	private String type;
	private String name;
	private String power;
	/**
	 * Held apart from power; both are free text with no unit attached.
	 */
	private String sleeppower;
	private String status;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSleeppower() {
		return sleeppower;
	}

	public void setSleeppower(String sleeppower) {
		this.sleeppower = sleeppower;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
