/*
 * Describes one channel entry within an execution: which execute record it belongs to, the channel
 * and its display name, a status string and an alarm flag. It is serializable and its toString
 * prints every field for logging.
 */
package com.brararen.model;

import java.io.Serializable;

public class ExecuteChannelsData implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * An int index that defaults to 0 until it is set.
	 */
	private int index_id;
	private String executeID;
	private String channels;
	private String channelsName;
	/**
	 * Status is free text; the class applies no fixed set of values.
	 */
	private String status;
	private boolean isAlarm;
	
	
	/**
	 * Lists all six fields, quoting the string ones, so a null shows as 'null' in quotes.
	 */
	@Override
	public String toString() {
		return "ExecuteChannelsData{" +
				"index_id=" + index_id +
				", executeID='" + executeID + '\'' +
				", channels='" + channels + '\'' +
				", channelsName='" + channelsName + '\'' +
				", status='" + status + '\'' +
                ", isAlarm=" + isAlarm +
				'}';
	}

	public int getIndex_id() {
		return index_id;
	}
	public void setIndex_id(int index_id) {
		this.index_id = index_id;
	}
	public String getExecuteID() {
		return executeID;
	}
	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}
	public String getChannels() {
		return channels;
	}
	public void setChannels(String channels) {
		this.channels = channels;
	}
	public String getChannelsName() {
		return channelsName;
	}
	public void setChannelsName(String channelsName) {
		this.channelsName = channelsName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isAlarm() {
		return isAlarm;
	}
	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}
	
}
