/*
 * Carries one set of electricity readings for a channel as raw strings. No value is parsed or
 * checked, so numeric conversion and empty or null handling are left to callers.
 */
package com.brararen.model;

import java.io.Serializable;

public class ElectricityRecData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * An identifier string stored as given, with no format check.
	 */
	private String autoid;
	private String channel;
	/**
	 * Like the other readings, this is a String, so a value such as "12.5" keeps its exact text
	 * form.
	 */
	private String last_electricity;
	private String curmonth_electricity;
	private String curyear_electricity;
	/**
	 * There are two total fields, each with its own getter and setter, and the class never relates
	 * one to the other.
	 */
	private String total_electricity1;
	private String total_electricity2;
	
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
	public String getLast_electricity() {
		return last_electricity;
	}
	public void setLast_electricity(String last_electricity) {
		this.last_electricity = last_electricity;
	}
	public String getCurmonth_electricity() {
		return curmonth_electricity;
	}
	public void setCurmonth_electricity(String curmonth_electricity) {
		this.curmonth_electricity = curmonth_electricity;
	}
	public String getCuryear_electricity() {
		return curyear_electricity;
	}
	public void setCuryear_electricity(String curyear_electricity) {
		this.curyear_electricity = curyear_electricity;
	}
	public String getTotal_electricity1() {
		return total_electricity1;
	}
	public void setTotal_electricity1(String total_electricity1) {
		this.total_electricity1 = total_electricity1;
	}
	public String getTotal_electricity2() {
		return total_electricity2;
	}
	public void setTotal_electricity2(String total_electricity2) {
		this.total_electricity2 = total_electricity2;
	}
	
}
