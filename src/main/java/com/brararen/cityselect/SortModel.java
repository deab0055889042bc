/*
 * Holds one row of the city picker: a display name and the letter used to group and sort it, with
 * "#" marking the hot cities.
 */
package com.brararen.cityselect;

public class SortModel {

	private String name;
	//拼音首字母
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
