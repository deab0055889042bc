/*
 * Result of a user request: code and message strings, the user id, and a canceling flag that
 * defaults to false. Nothing here interprets the code, so callers decide which values mean
 * success.
 */
package com.brararen.model;

import java.io.Serializable;

public class UserPersonal implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	private String userId;
	private boolean canceling;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isCanceling() {
		return canceling;
	}

	public void setCanceling(boolean canceling) {
		this.canceling = canceling;
	}
}
