/*
 * Pairs an int index with a name; index_id reads 0 until it is set, and the version id is fixed
 * for serialization.
 */
package com.brararen.model;

import java.io.Serializable;

public class ExecutesData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int index_id;
	private String name;

	public int getIndex_id() {
		return index_id;
	}

	public void setIndex_id(int index_id) {
		this.index_id = index_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
