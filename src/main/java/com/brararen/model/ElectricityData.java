/*
 * Pairs a verId with a map of ElectricityRecData keyed by string, and it is serializable so the
 * whole reading set can be stored or passed on as one object.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.HashMap;

public class ElectricityData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String verId;
	/**
	 * A later put with the same key overwrites the earlier record, so there is one record per key.
	 */
	private HashMap<String, ElectricityRecData> datas = new HashMap<String, ElectricityRecData>();
	
	public String getVerId() {
		return verId;
	}
	public void setVerId(String verId) {
		this.verId = verId;
	}
	public HashMap<String, ElectricityRecData> getDatas() {
		return datas;
	}
	public void setDatas(HashMap<String, ElectricityRecData> datas) {
		this.datas = datas;
	}

}
