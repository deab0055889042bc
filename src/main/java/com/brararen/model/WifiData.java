/*
 * Records the current Wi-Fi name and a list of Wi-Fi name strings, and the list starts empty so
 * entries can be added one at a time.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String curwifi;
	private List<String> wifiDatas = new ArrayList<String>();
	
	public String getCurwifi() {
		return curwifi;
	}
	public void setCurwifi(String curwifi) {
		this.curwifi = curwifi;
	}
	public List<String> getWifiDatas() {
		return wifiDatas;
	}
	/**
	 * Appends a name to the list; no method replaces or clears the list here, so duplicates are
	 * kept.
	 */
	public void setWifi(String wifi){
		this.wifiDatas.add(wifi);
	}
	
}
