/*
 * Describes one app release: name, size, download URL, app and platform version strings, creation
 * and update times, remark and status. All are strings. Nothing here parses or compares the
 * versions, so any ordering of releases is the caller's job.
 */
package com.brararen.model;

public class AppVersionData {

	private String appName;
	private String appSize;
	/**
	 * Stored exactly as given; nothing checks that it is a well-formed or reachable URL.
	 */
	private String appUrl;
	private String appVersion;
	private String platformVersion;
	private String createTime;
	private String remark;
	private String status;
	private String updateTime;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
