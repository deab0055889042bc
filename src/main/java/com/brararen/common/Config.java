/*
 * Fixed settings read elsewhere: device port 9898, UTF-8 encoding, the ";" file separator, server
 * base URL and path, and the database file names.
 */
package com.brararen.common;

public class Config {

	public static final int Device_Port = 9898;

	public static final String ENCODER = "UTF-8";

	public static final String fileSplit = ";"; //文件存储分隔符

	public static final String Server_URL = "https://app.vendor.example"; //服务url

	public static final String Server_FileName ="/app";

	public static final String SQL_FILENAME = "mysdcard.sql"; //数据库文件名字 写死

	public static final String DBNAME = "wlzn.db";


}
