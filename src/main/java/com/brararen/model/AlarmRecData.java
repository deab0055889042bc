/*
 * One alarm record: id, node, type, info text, date-time, MAC and process, all strings, plus a
 * read flag. Being Serializable lets AccountInforData carry it inside its own serialized form.
 */
package com.brararen.model;

import java.io.Serializable;

public class AlarmRecData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String autoid;
	private String node;
	private String type;
	private String info;
	private String datetime;
	private String mac;
	private String process;
	/**
	 * A primitive boolean, so a new record starts unread (false); the accessor is named isIsread
	 * because the field name already begins with is.
	 */
	private boolean isread;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}
}
