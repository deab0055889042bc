/*
 * Login result for one project: code, user name, project name and password, plus a growing list of
 * strings that the existing comment marks as building numbers.
 */
package com.brararen.model;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginData {

	private String projectCode;
	private String userName;
	private String projectName;
	private String password;
	//楼栋号
	private List<String> datas = new ArrayList<String>();

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the live list, so any change a caller makes alters this object.
	 */
	public List<String> getDatas() {
		return datas;
	}

	/**
	 * Appends instead of replacing, despite the name; calling it twice with one value stores a
	 * duplicate.
	 */
	public void setData(String data) {
		datas.add(data);
	}
}
