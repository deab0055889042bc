/*
 * One action entry: id, MAC, action type, address string and an alarm type number, each set freely
 * with no validation.
 */
package com.brararen.model;

import java.io.Serializable;

public class ActionData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String mac;
	private String actionType;
	private String addrs;
	/**
	 * A primitive int, so an unset value reads as 0, not null.
	 */
	private int alarmTypeNo;

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public int getAlarmTypeNo() {
		return alarmTypeNo;
	}

	public void setAlarmTypeNo(int alarmTypeNo) {
		this.alarmTypeNo = alarmTypeNo;
	}
}
