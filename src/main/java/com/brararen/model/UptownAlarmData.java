/*
 * One page of results: a total count, a page number and a list of mixed entries.
 */
package com.brararen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UptownAlarmData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int total;
	private int page;
	//AccountAlarmData 或 AccountInforData
	private List<Object> datas = new ArrayList<Object>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<Object> getDatas() {
		return datas;
	}

	/**
	 * Both overloads append to the same Object list, so a reader must test each entry with
	 * instanceof before casting it.
	 */
	public void setData(AccountAlarmData data) {
		datas.add(data);
	}

	public void setData(AccountInforData data) {
		datas.add(data);
	}
}
