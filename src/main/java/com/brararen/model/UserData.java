/*
 * User profile fields: icon URL, nickname, user name, address and telephone. All are plain strings
 * with paired getters and setters and no validation. Serialization writes every field, and the
 * version id is fixed at 1.
 */
package com.brararen.model;

import java.io.Serializable;

public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String iconURL;
	private String nickName;
	private String userName;
	private String address;
	private String telephone;

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
