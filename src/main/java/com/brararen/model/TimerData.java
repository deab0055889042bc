/*
 * Pairs a verId with an ordered list of TimerRecData entries, and it is serializable so a device's
 * timer set can be stored or passed as a unit.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimerData implements Serializable{
	private static final long serialVersionUID = 1L;

	private String verId;
	private List<TimerRecData> datas = new ArrayList<TimerRecData>();
	
	public String getVerId() {
		return verId;
	}
	public void setVerId(String verId) {
		this.verId = verId;
	}
	public List<TimerRecData> getDatas() {
		return datas;
	}
	public void setDatas(List<TimerRecData> datas) {
		this.datas = datas;
	}
	
	/**
	 * Adds one timer to the end of the list and keeps the existing entries.
	 */
	public void setData(TimerRecData obj){
		datas.add(obj);
	}

	/**
	 * Static accessor for the fixed UID value 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
