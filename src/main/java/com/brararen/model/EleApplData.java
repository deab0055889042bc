/*
 * Groups a verId with an ordered list of EleApplRecData entries, and the list starts out empty so
 * callers can append to it at once.
 */
package com.brararen.model;

import java.util.ArrayList;
import java.util.List;

public class EleApplData {

	private String verId;
	private List<EleApplRecData> datas = new ArrayList<EleApplRecData>();
	
	public String getVerId() {
		return verId;
	}
	public void setVerId(String verId) {
		this.verId = verId;
	}
	public List<EleApplRecData> getDatas() {
		return datas;
	}
	public void setDatas(List<EleApplRecData> datas) {
		this.datas = datas;
	}
	
	/**
	 * Appends one entry to the current list and keeps the ones already there; setDatas replaces
	 * the whole list.
	 */
	public void setData(EleApplRecData obj){
		datas.add(obj);
	}
	
}
