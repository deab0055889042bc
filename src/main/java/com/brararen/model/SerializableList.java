/*
 * Wraps a list of ChannelData in a serializable holder so the list can be stored or passed as one
 * object.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.List;

public class SerializableList implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as null, unlike the pre-filled lists in the other models, so getDatas returns null
	 * until setDatas is called.
	 */
	private List<ChannelData> datas;

	public List<ChannelData> getDatas() {
		return datas;
	}

	public void setDatas(List<ChannelData> datas) {
		this.datas = datas;
	}
	
}
