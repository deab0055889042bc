/*
 * Represents a selectable line with an id, a name and a MAC string, and it tracks whether the line
 * is currently selected.
 */
package com.brararen.model;

public class ParameLine {

	private int lineID;
	private String lineName;
	private String mac;
	/**
	 * New lines start unselected; only setSelect changes this.
	 */
	private boolean isSelect = false;
	
	/**
	 * Includes the selection flag, so a log line shows whether the line was chosen.
	 */
	@Override
	public String toString() {
		return "ParameLine{" +
				"lineID=" + lineID +
				", lineName='" + lineName + '\'' +
				", mac='" + mac + '\'' +
                ", isSelect=" + isSelect +
				'}';
	}

	public int getLineID() {
		return lineID;
	}
	public void setLineID(int lineID) {
		this.lineID = lineID;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
}
