/*
 * Holds the header fields and payload of a UDP command as separate values for building or tracking
 * a packet. Fields are short or int, so a value such as 241 fits without going negative.
 */
package com.brararen.model;

public class UDPSendData {
	/**
	 * Defaults to 241 for every new instance, a value above the signed byte limit of 127, which is
	 * why it is a short.
	 */
	private short PVER = 241;
	private short CMD;
	private short CMD_VER;
	private short CMD_VER2;
	private short Len;
	private short CMD_No;
	private int UID;
	/**
	 * setData stores the array reference it receives, so later changes to that array by the caller
	 * show through getData.
	 */
	private byte[] data;
	private int TIME;
	private int CH_TIME;
	/**
	 * A short counter that starts at 0 and changes only through setCMD_TRIED.
	 */
	private short CMD_TRIED;
	public short getPVER() {
		return PVER;
	}
	public void setPVER(short pver) {
		PVER = pver;
	}
	public short getCMD() {
		return CMD;
	}
	public void setCMD(short cmd) {
		CMD = cmd;
	}
	public short getCMD_VER() {
		return CMD_VER;
	}
	public void setCMD_VER(short cmdVer) {
		CMD_VER = cmdVer;
	}
	public short getCMD_VER2() {
		return CMD_VER2;
	}
	public void setCMD_VER2(short cmdVer2) {
		CMD_VER2 = cmdVer2;
	}
	public short getLen() {
		return Len;
	}
	public void setLen(short len) {
		Len = len;
	}
	public short getCMD_No() {
		return CMD_No;
	}
	public void setCMD_No(short cmdNo) {
		CMD_No = cmdNo;
	}
	public int getUID() {
		return UID;
	}
	public void setUID(int uid) {
		UID = uid;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public int getTIME() {
		return TIME;
	}
	public void setTIME(int time) {
		TIME = time;
	}
	public int getCH_TIME() {
		return CH_TIME;
	}
	public void setCH_TIME(int chTime) {
		CH_TIME = chTime;
	}
	public short getCMD_TRIED() {
		return CMD_TRIED;
	}
	public void setCMD_TRIED(short cmdTried) {
		CMD_TRIED = cmdTried;
	}
	
}
