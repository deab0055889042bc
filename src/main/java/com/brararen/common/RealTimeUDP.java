/*
 * Talks to one wiring device over UDP and keeps a live per-circuit model of it. sendSwitchConfig
 * and sendSwitchDatas build request packets through getDatas and send them to the device's IP and
 * port. Replies arrive in onReceive, which checks the header, CRC, length and MAC before
 * dispatching on the command byte. A 0xb5 reply fills the channelDatas cache through
 * analyticaConfigData. Data replies (0xa1 or 0xad) are parsed only once that cache holds entries;
 * otherwise a config request is sent first. Parsed data is copied into StaticDatas and the
 * database, and a "cn.update.realtime" broadcast is sent.
 */
package com.brararen.common;

import android.content.Context;
import android.content.Intent;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.brararen.db.WiringDB;
import com.brararen.model.ChannelData;
import com.brararen.model.DeviceData;
import com.brararen.model.RealTimeData;
import com.brararen.model.UDPSendData;
import com.brararen.toole.Tooles;
import com.brararen.toole.UDPTooles;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.CRC32;

public class RealTimeUDP implements UdpClientListener {
	/**
	 * Shared instance. getInstance creates and starts it lazily. stop sets it back to null, so the
	 * next getInstance builds and starts a fresh client.
	 */
	private static RealTimeUDP instance;
	/**
	 *
	 * 当前节点数据
	 */
	private HashMap<String, ChannelData> channelDatas = new HashMap<>();
	/**
	 * Must be assigned before data packets are parsed, because the WiringDB helper and the
	 * "cn.update.realtime" broadcast both use it.
	 */
	public Context context;
	/**
	 * Client obtained from XUdp.getUdpClient(). This object registers itself as listener in start
	 * and unregisters in stop.
	 */
	private XUdp mXUdp;

	/**
	 * 兼容新版udp
	 */
	private boolean isNew = true;

	/**
	 * Creating and starting happen together, so callers never see an instance whose UDP server has
	 * not been started.
	 */
	public static RealTimeUDP getInstance() {
		if (instance == null) {
			instance = new RealTimeUDP();
			instance.start();
		}

		return instance;
	}

	/**
	 * The null check keeps start from registering the listener twice on the same client. Config
	 * and startUdpServer still run on every call.
	 */
	private void start() {
		if (mXUdp == null) {
			mXUdp = XUdp.getUdpClient();
			mXUdp.addUdpClientListener(this);
		}

		// Binds local port 18672. Device replies sent back to this port reach onReceive.
		UdpClientConfig config = new UdpClientConfig.Builder()
				.setLocalPort(18672)
				.create();
		mXUdp.config(config);
		mXUdp.startUdpServer();
	}

	public void stop() {
		// Clearing the static reference first means any later getInstance builds a new object
		// rather than reusing this stopped one.
		instance = null;
		if (mXUdp != null) {
			mXUdp.stopUdpServer();
			mXUdp.removeUdpClientListener(this);
		}

		// Emptying the cache means the next data packet after a restart triggers a config request
		// in onReceive instead of being parsed.
		channelDatas.clear();
	}

	/**
	 * 取发送的数据
	 *
	 * @param data
	 * @return
	 */
	private byte[] getDatas(UDPSendData data) {
		// Packet layout: a 16-byte header, then getLen() payload bytes from offset 16, then a
		// 4-byte CRC32 trailer. For example, getLen()=0 gives a 20-byte packet with the CRC at
		// offsets 16-19. getData() must not be longer than getLen(), or the later arraycopy
		// overruns into the trailer or throws.
		byte[] result = new byte[data.getLen() + 20];
		//0 包头
		result[0] = (byte) data.getPVER();
		//1 命令字
		result[1] = (byte) data.getCMD();
		//2 命令版本
		result[2] = (byte) data.getCMD_VER();
		//3
		result[3] = (byte) data.getCMD_VER2();
		//4-5 数据区长度
		byte[] len = UDPTooles.shortToBytes(data.getLen());
		// Bytes 4-5 hold the payload length. onReceive reads the same field back with
		// UDPTooles.bytesToShort at offset 4.
		result[4] = len[0];
		result[5] = len[1];

		//6-7 随机序列号
		byte[] xuhao = UDPTooles.shortToBytes(UDPTooles.getRandomNumber(1, 65535));
		// The sequence number is freshly random in 1..65535 for each packet and is not stored, so
		// nothing here matches replies to requests by it.
		result[6] = xuhao[0];
		result[7] = xuhao[1];

		//8-11 时间戳
		byte[] sj = UDPTooles.intToBytes((int) (new Date().getTime() / 1000));
		// Seconds since the epoch, truncated to int before splitting into four bytes.
		result[8] = sj[0];
		result[9] = sj[1];
		result[10] = sj[2];
		result[11] = sj[3];

		//12-15 用户id
		byte[] uid = UDPTooles.intToBytes(data.getUID());
		result[12] = uid[0];
		result[13] = uid[1];
		result[14] = uid[2];
		result[15] = uid[3];

		// With a null or empty payload, bytes 16 up to the trailer stay zero.
		if (data.getData() != null && data.getData().length > 0) {
			System.arraycopy(data.getData(), 0, result, 16, data.getData().length);
		}

		//=======最后4字节为从包头开始计算的CRC32校验=============//

		//计算crc32校验码
		CRC32 crc32 = new CRC32();
		// The CRC covers header plus payload (getLen()+16 bytes) but not the trailer. onReceive
		// checks incoming packets the same way, over everything except the last 4 bytes.
		crc32.update(result, 0, data.getLen() + 16);
		//CRC校验码
		byte[] crcBytes = UDPTooles.intToBytes((int) crc32.getValue());
		// The trailer always sits in the last four bytes, whatever the payload length.
		result[result.length - 4] = crcBytes[0];
		result[result.length - 3] = crcBytes[1];
		result[result.length - 2] = crcBytes[2];
		result[result.length - 1] = crcBytes[3];

		return result;
	}

	/**
	 * 发送主动上报配置
	 */
	public void sendSwitchConfig() {
		// Without a selected device nothing is sent.
		if (StaticDatas.deviceData == null) return;
		DeviceData deviceData = StaticDatas.deviceData;
		String host = deviceData.getIp();
		String userId = StaticDatas.userId;
		if (userId == null) userId = "";
		//登录端口
		int port = 5918;
		// The port falls back to 5918 unless the stored port is numeric: "6000" gives 6000, while
		// "" or "abc" gives 5918.
		if (deviceData.getPort() != null && deviceData.getPort().length() > 0 && Tooles.isNumber(deviceData.getPort())) {
			port = Integer.parseInt(deviceData.getPort());
		}
		//用户id
		int uid = 0;
		// A missing or non-numeric user id is sent as uid 0.
		if (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) uid = Integer.parseInt(userId);

		UDPSendData sendData = new UDPSendData();
		// Command 0xb5 with version 0xff and an empty payload, so the packet is 20 bytes. The
		// device's 0xb5 reply is routed by onReceive to analyticaConfigData, which fills
		// channelDatas.
		sendData.setCMD((short) 0xb5);
		sendData.setCMD_VER((short) 0xff);
		sendData.setUID(uid);
		sendData.setLen((short) 0);
		TargetInfo targetInfo = new TargetInfo(host, port);
		mXUdp.sendMsg(new UdpMsg(getDatas(sendData), targetInfo, TcpMsg.MsgType.Send), false);
	}


	/**
	 * 发送主动上报
	 */
	public void sendSwitchDatas() {
		// Target host, port and uid are derived exactly as in sendSwitchConfig.
		if (StaticDatas.deviceData == null) return;
		DeviceData deviceData = StaticDatas.deviceData;
		String host = deviceData.getIp();
		String userId = StaticDatas.userId;
		if (userId == null) userId = "";
		//登录端口
		int port = 5918;
		if (deviceData.getPort() != null && deviceData.getPort().length() > 0 && Tooles.isNumber(deviceData.getPort())) {
			port = Integer.parseInt(deviceData.getPort());
		}
		//用户id
		int uid = 0;
		if (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) uid = Integer.parseInt(userId);

		UDPSendData sendData = new UDPSendData();
		// The isNew field picks which command is requested: 0xad, answered with 32-byte records,
		// or 0xa1, answered with 22-byte records. onReceive parses whichever of the two arrives,
		// regardless of this field.
		if (isNew) sendData.setCMD((short) 0xad);
			else  sendData.setCMD((short) 0xa1);
		sendData.setCMD_VER((short) 0x00);
		sendData.setUID(uid);
		sendData.setLen((short) 0);
		TargetInfo targetInfo = new TargetInfo(host, port);
		mXUdp.sendMsg(new UdpMsg(getDatas(sendData), targetInfo, TcpMsg.MsgType.Send), false);
	}

	@Override
	public void onStarted(XUdp xUdp) {
	}

	/**
	 * Each check below drops the packet silently on failure. Only after all of them pass is the
	 * payload handed to a parser, chosen by the command byte at offset 1.
	 */
	@Override
	public void onReceive(XUdp xUdp, UdpMsg udpMsg) {
		byte[] datas = udpMsg.getSourceDataBytes();
		// The minimum of 20 bytes is the 16-byte header plus the 4-byte CRC trailer.
		if (datas == null || datas.length <= 19) return;
		//包头
		int s_packet_head = (datas[0] & 0xFF);
		if (s_packet_head != 0xF1) return;
		//获取命令字
		int s_command_word = (datas[1] & 0xFF);
		//获取命令版本
		int s_command_version = (datas[2]);

		//取CRC校验码 验证包完整性
		int crc32 = UDPTooles.bytesToInt(datas, datas.length - 4);
		// The trailer, read as an int from length-4, must equal the CRC32 of all preceding bytes,
		// both compared as int.
		CRC32 crc = new CRC32();
		crc.update(datas, 0, datas.length - 4);
		if (crc32 != (int) crc.getValue()) {
			return;
		}

		//获取数据区长度
		int s_packet_len = UDPTooles.bytesToShort(datas, 4);
		// The length field is checked only after the CRC. A length of zero or less, or a packet
		// shorter than 16 plus that length, is dropped. For example, a length of 160 needs at
		// least 176 bytes.
		if (s_packet_len <= 0 || datas.length < s_packet_len + 16) {
			return;
		}

		//获取mac
		byte[] macByte = new byte[6];
		// In replies, bytes 8-13 carry a six-byte MAC, where outgoing requests hold the timestamp
		// and user id.
		System.arraycopy(datas, 8, macByte, 0, 6);
		String macs = UDPTooles.getMac(macByte);
		// This line needs StaticDatas.deviceData to be set. The device's login id is compared
		// upper-cased against the MAC string.
		String sLoginId = StaticDatas.deviceData.getLoginId().toUpperCase();
		// This local flag only means the packet belongs to the current device, or carries an empty
		// MAC. It is unrelated to the isNew field used by sendSwitchDatas.
		boolean isNew = false;
		//mac为空或与当前设备一致时才处理
		if (macs.length() == 0 || sLoginId.equals(macs)) {
			isNew = true;
		}
		if (!isNew) {
			return;
		}

		// The payload is exactly s_packet_len bytes from offset 16. Any bytes between it and the
		// CRC trailer are ignored.
		byte[] s_packet_data = new byte[s_packet_len];
		System.arraycopy(datas, 16, s_packet_data, 0, s_packet_len);

		// Commands other than 0xb5, 0xa1 and 0xad are ignored.
		if (s_command_word == 0xb5) {//配置信息
			analyticaConfigData(s_packet_data);
		} else if (s_command_word == 0xa1) {   //实时数据
			//已有节点配置时解析实时数据，否则重新获取节点配置信息
			if (channelDatas.size() == 0) {
				// Data that arrives before any config has been parsed is dropped, and a config
				// request goes out instead. The next data packet after the 0xb5 reply is then
				// parsed normally.
				sendSwitchConfig();
			} else {
				analyticalRealTimeData(s_packet_data);
			}
		} else if (s_command_word == 0xad) {   //ad实时数据
			if (channelDatas.size() == 0) {
				sendSwitchConfig();
			} else {
				analyticalNewRealTimeData(s_packet_data);
			}
		}
	}

	@Override
	public void onError(XUdp xUdp, String msg, Exception e) {
		addMsg("错误信息：" + xUdp + msg + e);
	}

	/**
	 * Digit table indexed by a nibble value 0-15.
	 */
	private final char[] HEX_CHAR = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Produces two uppercase hex characters per byte, most significant nibble first.
	 */
	private String bytesToHexFun1(byte[] bytes) {
		// 转成16进制字符串
		char[] buf = new char[bytes.length * 2]; // 每个字节用 2 个字符才能表示，所以字符串的长度是数组长度的两倍
		int a = 0;
		int index = 0;
		// A negative byte is shifted into 0..255 before splitting: -1 becomes 255, giving "FF",
		// and 10 gives "0A".
		for (byte b : bytes) { // 使用除与取余进行转换
			if (b < 0) {
				a = 256 + b;
			} else {
				a = b;
			}
			buf[index++] = HEX_CHAR[a / 16];
			buf[index++] = HEX_CHAR[a % 16];
		}
		return new String(buf);
	}

	@Override
	public void onSended(XUdp xUdp, UdpMsg udpMsg) {

	}

	@Override
	public void onStoped(XUdp xUdp) {

	}

	/**
	 * 解析配置数据
	 *
	 * @param configData
	 */
	private void analyticaConfigData(byte[] configData) {
		//每个节点共80个字节：回路号 产品类型 规格 型号 版本号 ... 倍数 回路标识 集中总路 过压 欠压 漏电 过功率 欠功率 过温 过流 ... 名称(24个字节)
		int oneLen = 80;
		// Parses 80-byte records, one per circuit, and creates or updates its entry in
		// channelDatas. A trailing partial record is ignored because count floors: 170 bytes give
		// 2 records.
		int i = 0;
		int count = configData.length / oneLen;
		while (i < count) {
			i++;
			if (oneLen * i > configData.length) continue;

			// loopPosition starts at the record base. Offset 0 is the circuit number, 1 the
			// product type, 2 the specification and 3 the model. The model read does not advance
			// loopPosition, so the version is read at base+4.
			int loopPosition = oneLen * (i - 1);
			int branchId = (configData[loopPosition++] & 0xFF);//回路号
			int type = (configData[loopPosition++] & 0xFF);//产品类型
			int specification = (configData[loopPosition++] & 0xFF);//规格
			int model = (configData[loopPosition] & 0xFF);//型号
			int version = UDPTooles.bytesToShort(configData, loopPosition + 1);//版本号
			int versionLow = version & 0xFF;
			int leakageFlag = 1;
			// For types 0x80 and 0x84-0x87, when the version exceeds 255 and its low byte is
			// neither 200 nor 103, the leakage flag is bit 10 of the version. Otherwise it stays
			// 1. For example, version 1025 (0x0401) has bit 10 set, so the flag is 1.
			if (version > 255 && versionLow != 200 && versionLow != 103 && (type == 0x80 || type == 0x84 || type == 0x85 || type == 0x86
					|| type == 0x87)) {
				leakageFlag = Integer.parseInt(getBinaryByDecimal(version, 16).charAt(10) + "");
			}

			// Jumps from base+3 to base+11, where the multiple byte is.
			loopPosition += 8;
			int multiple = (configData[loopPosition++] & 0xFF);//倍数
			// The identification short is read at base+12. The total id is the single byte at
			// base+13, which overlaps the second byte of that short.
			int identificationValue = UDPTooles.bytesToShort(configData, loopPosition);//回路标识
			int totalId = (configData[loopPosition + 1] & 0xFF);//集中总路
			loopPosition += 2;
			// Threshold offsets from the record base: over-voltage 14, under-voltage 16, leakage
			// 20 (×0.1), over-power 24, a short at 26 that is read but not stored,
			// over-temperature 30 (×0.1), and over-current 34 (×0.01).
			int mxgy = UDPTooles.bytesToShort(configData, loopPosition);//max过压
			loopPosition += 2;
			int mxqy = UDPTooles.bytesToShort(configData, loopPosition);//max欠压
			loopPosition += 4;
			float mxld = UDPTooles.bytesToShort(configData, loopPosition) * 0.1f;//max漏电
			loopPosition += 4;
			int mxgg = UDPTooles.bytesToShort(configData, loopPosition);//max过功率
			loopPosition += 2;
			UDPTooles.bytesToShort(configData, loopPosition);//max欠功率
			loopPosition += 4;
			float mxgw = UDPTooles.bytesToShort(configData, loopPosition) * 0.1f;//max过温
			loopPosition += 4;
			float mxgl = UDPTooles.bytesToShort(configData, loopPosition) * 0.01f;//max过流

			loopPosition += 8;
			int q_u =  UDPTooles.bytesToInt(configData, loopPosition);
			if (("" + q_u).length() == 13){
				q_u = q_u / 1000;
			}
			timeStampDate("" + q_u, "yyyy-MM-dd");

			loopPosition += 4;
			int q_date =  UDPTooles.bytesToInt(configData, loopPosition);
			if (("" + q_date).length() == 13){
				q_date = q_date / 1000;
			}
			timeStampDate("" + q_date, "d/H/m");

			// After the two ints at base+42 and base+46, the position reaches base+56. The 24-byte
			// name occupies base+56 to base+79, which ends the 80-byte record.
			loopPosition += 10;
			byte[] bSt = new byte[24];
			System.arraycopy(configData, loopPosition, bSt, 0, 24);
			//名称
			String name = UDPTooles.readString(bSt);

			// Unnamed circuits get default names: circuit 1 becomes "总路", and circuit n becomes
			// "线路"+(n-1), so circuit 3 is "线路2". Circuit 0 keeps an empty name and is not stored
			// further down.
			if (branchId > 0 && (name == null || name.length() == 0)) {
				if (branchId == 1) name = "总路";
				else name = "线路" + (branchId - 1);
			}

			//型号
			String deviceModel = "JFK2L103";
			// The version-based rule takes precedence. Bit 9 set selects "JZK2L100", for example
			// version 513 (0x0201). Only when the version rule does not apply do models 0x06 and
			// 0x07 select it.
			if (version > 255 && versionLow != 200 && versionLow != 103) {
				if (Integer.parseInt(getBinaryByDecimal(version, 16).charAt(9) + "") == 1){
					deviceModel = "JZK2L100";
				}
			} else if (model == 0x06 || model == 0x07) {
				deviceModel = "JZK2L100";
			}

			//集中总路
			String branchId1 = "";
			// When a circuit names itself as its total, it gets "-1", meaning it is a central
			// total. Any other positive id is kept, and 0 leaves the value empty.
			if (totalId == branchId) branchId1 = "-1";       //为-1表示该回路为集中总路
			else if (totalId > 0) branchId1 = totalId + "";

			//回路标识
			String identification = getBinaryByDecimal(identificationValue, 16);
			int control = 1;
			int visibility = 1;
			int autoClose = 1;
			// getBinaryByDecimal with 16 bits always returns 16 characters, lowest bit first, so
			// indexes 8, 9 and 11 are bits 8, 9 and 11. Bit 8 set gives control 0, bit 9 set gives
			// visibility 0, and bit 11 clear gives autoClose 0.
			if (identification != null && identification.length() > 15) {
				String data0 = identification.charAt(8) + "";
				String data1 = identification.charAt(9) + "";
				String data2 = identification.charAt(11) + "";
				if (data0.equals("1")) control = 0;
				else control = 1;
				if (data1.equals("1")) visibility = 0;
				else visibility = 1;
				if (data2.equals("0")) autoClose = 0;
				else autoClose = 1;
			}

			String U3 = null;
			int phase = 1; //0为A/B/C分相，不单独保存

			// Product type sets the voltage class stored with setType. Types 0x85-0x87, 0x95-0x97
			// and 0xe5-0xe7 are single phases of a three-phase unit, and their phase value of 0
			// keeps them out of channelDatas.
			if (type == 0x80) {
				U3 = "220";
			} else if (type == 0x84) {
				U3 = "380";
			} else if (type == 0x85 || type == 0x86 || type == 0x87) {
				U3 = "380";
				phase = 0;
			} else if (type == 0x94) {
				U3 = "380";
				// 0x94-series values are rescaled: current ×10 and power ×20. The cast to short
				// wraps any result above 32767, so 2000×20 becomes -25536.
				mxgl = mxgl * 10;
				mxgg = (short) (mxgg * 20);
			} else if (type == 0x95 || type == 0x96 || type == 0x97) {
				U3 = "380";
				mxgl = mxgl * 10;
				mxgg = (short) (mxgg * 20);
				phase = 0;
			} else if (type == 0xe0) {
				U3 = "120";
			} else if (type == 0xe4) {
				U3 = "180";
			} else if (type == 0xe5 || type == 0xe6 || type == 0xe7) {
				U3 = "180";
				phase = 0;
			} else {
				// Records with any other product type are skipped entirely.
				continue;
			}
			//倍数
			if ((model & 0xF0) == 0 || multiple < 1 || multiple > 20) {
				// The multiple is forced to 1 when the model's high nibble is zero or the byte is
				// outside 1..20. For example, model 0x12 with multiple 3 turns a raw current of
				// 1500 (15.0) into 45.0.
				multiple = 1;
			}
			if (multiple > 0) {
				mxgg = mxgg * multiple;
				mxgl = mxgl * multiple;
			}

			// Only whole-circuit records (phase 1) with a positive circuit number and a name are
			// cached.
			if (phase == 1) {
				if (branchId > 0 && name != null && name.length() > 0) {
					String infoId = branchId + "";
					// An existing entry is updated in place rather than replaced, so any other
					// holder of the same ChannelData object sees the new configuration.
					ChannelData channelData = channelDatas.get(infoId);
					if (channelData == null) {
						channelData = new ChannelData();
						channelDatas.put(infoId, channelData);
					}
					channelData.setInfoId(infoId);
					channelData.setName(name);
					channelData.setModel(deviceModel);
					channelData.setSpecification(specification + "");
					channelData.setControl(control);
					channelData.setVisibility(visibility);
					channelData.setAutoClose(autoClose);
					channelData.setLeakageFlag(leakageFlag);
					channelData.setType(U3);
					if (branchId1 != null && branchId1.equals("-1"))
						channelData.setDeadLine(true);
					else channelData.setDeadLine(false);
					channelData.setTotalChannelId(branchId1);
					channelData.setMxgy(mxgy + "");
					channelData.setMxqy(mxqy + "");
					channelData.setMxgw(floatDot(mxgw, "0.0") + "");
					channelData.setMxld(floatDot(mxld, "0.0") + "");
					int value = 0;
					try {
						// Math.round on a float returns an int, so a current of 45.6 is stored as
						// "46".
						value = Math.round(mxgl);
					} catch (Exception e) {
					}
					channelData.setMxgl(value + "");
					channelData.setMxgg(mxgg + "");
					channelData.setMODEL(model);
					channelData.setVER(version);
				}
			}
		}
	}

	/**
	 * 解析实时数据
	 *
	 * @param realData
	 */
	private void analyticalRealTimeData(byte[] realData) {
		// Payload: a 4-byte timestamp, then 22-byte records. Each record updates the cached
		// ChannelData for its circuit. Afterwards, all cached circuits are pushed into
		// StaticDatas, the database and a new RealTimeData snapshot.
		if (realData == null || realData.length < 4) return;
		int o_time = UDPTooles.bytesToInt(realData, 0);//时间
		if (("" + o_time).length() == 13) {//13位时间戳
			o_time = o_time / 1000;
		}
		//时间戳
		String dateTime = timeStampDate("" + o_time, "yyyy-MM-dd HH:mm:ss");

		//每个节点：回路号 产品类型 电压值 漏电流值 功率值 温度值 电流值 N相电流值 报警位 累计电量
		int oneLen = 22;
		int i = 0;
		boolean isChannel = false;//是否存在新增节点
		// A trailing partial record is ignored: a 50-byte payload gives (50-4)/22 = 2 records.
		int count = (realData.length - 4) / oneLen;
		while (i < count) {
			i++;
			if (oneLen * i + 4 > realData.length) continue;
			// Record offsets: 0 circuit, 1 type, 2 voltage, 4 leakage (×0.1), 6 power, 8
			// temperature (×0.1, read with bytesToShort1), 10 current (×0.01), 12 N current
			// (×0.01), 14 alarm int, and 18 energy int (×0.001 kWh).
			int loopPosition = oneLen * (i - 1) + 4;
			int oChannel = (realData[loopPosition++] & 0xFF);//回路
			int oProductType = (realData[loopPosition++] & 0xFF);
			int oVoltage = UDPTooles.bytesToShort(realData, loopPosition);
			loopPosition += 2;
			float oLeakCurrent = UDPTooles.bytesToShort(realData, loopPosition) * 0.1f;
			loopPosition += 2;
			int oPower = UDPTooles.bytesToShort(realData, loopPosition);
			loopPosition += 2;
			float oTemperature = UDPTooles.bytesToShort1(realData, loopPosition) * 0.1f;
			loopPosition += 2;
			float oA = UDPTooles.bytesToShort(realData, loopPosition) * 0.01f;
			loopPosition += 2;
			//N相电流
			float n_chan_curr = UDPTooles.bytesToShort(realData, loopPosition) * 0.01f;
			loopPosition += 2;
			int alarmInfo = UDPTooles.bytesToInt(realData, loopPosition);
			loopPosition += 4;
			float oKwh = UDPTooles.bytesToInt(realData, loopPosition) * 0.001f;
			String alarmInfoBinary = getBinaryByDecimal(alarmInfo, 32);
			boolean mopen = true;
			boolean enable_ctrl = true;
			// With the bits lowest first, index 16 set means manual mode, which turns enable_ctrl
			// off. Index 30 clear means the switch is closed, so mopen becomes false.
			if (alarmInfoBinary != null && alarmInfoBinary.length() > 31) {
				String data0 = alarmInfoBinary.charAt(16) + "";//手动
				String data1 = alarmInfoBinary.charAt(30) + "";//开关状态，1为打开
				if (data0.equals("1")) enable_ctrl = false;
				if (!data1.equals("1")) mopen = false;
			}

			ChannelData channelData = channelDatas.get(oChannel + "");
			if (channelData != null) {
				String sVoltage = oVoltage + "";
				//温度
				String sTemperature = oTemperature + "";
				//功率
				String sPower = oPower + "";
				//电流
				String sA = "0";
				// Current is rounded to two decimals before printing: 3.456 becomes "3.46", and
				// zero or a negative reading becomes "0".
				if (oA > 0) {
					oA = floatDot(oA, "0.00");
					sA = oA + "";
				}
				sA = sA.replace(".00", "");
				String[] sArray = sA.split("\\.");
				if (sArray.length == 2) {
					String blw = sArray[sArray.length - 1];
					String last = blw.charAt(blw.length() - 1) + "";
					if (blw.length() == 2 && last.equals("0")) {
						sA = sArray[0] + "." + blw.charAt(0);
					}
				}
				//N相电流
				String nCurrent = "0";
				if (n_chan_curr > 0) {
					n_chan_curr = floatDot(n_chan_curr, "0.00");
					nCurrent = n_chan_curr + "";
				}
				nCurrent = nCurrent.replace(".00", "");
				String[] sArray1 = nCurrent.split("\\.");
				if (sArray1.length == 2) {
					String blw = sArray1[sArray1.length - 1];
					String last = blw.charAt(blw.length() - 1) + "";
					if (blw.length() == 2 && last.equals("0")) {
						nCurrent = sArray1[0] + "." + blw.charAt(0);
					}
				}
				//漏电流
				String sLeakCurrent = "0";
				// Leakage is rounded to one decimal, and ".0" is then removed, so 5.0 becomes "5"
				// and 5.04 also becomes "5".
				if (oLeakCurrent > 0) {
					oLeakCurrent = floatDot(oLeakCurrent, "0.0");
					sLeakCurrent = oLeakCurrent + "";
				}
				sLeakCurrent = sLeakCurrent.replace(".0", "");
				//累计电量
				String sKwh = "0";
				if (oKwh > 0) {
					oKwh = floatDot(oKwh, "0.000");
					sKwh = oKwh + "";
				}
				//功率因数
				float f_factor = 0;
				// The power factor is power divided by voltage times current. For example, 1000 W
				// at 220 V and 5 A gives 0.909. It stays "0" when current or voltage is not
				// positive.
				if(oA > 0 && oVoltage > 0) {
					f_factor = oPower/(oVoltage*oA);
				}
				String factor = "0";
				if(f_factor > 0) factor = floatDot(f_factor, "0.000")+"";
				//节点
				String phaseName = "";
				// Main or single-phase types fill the A_* fields and energy. The A, B and C phase
				// types fill the aX, bX and cX fields of the same circuit entry.
				if (oProductType == 0x80) {
					phaseName = "单相节点";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
				} else if (oProductType == 0x84) {
					phaseName = "三相节点主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnA(nCurrent);
				} else if (oProductType == 0x85) {
					phaseName = "三相节点A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
				} else if (oProductType == 0x86) {
					phaseName = "三相节点B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
				} else if (oProductType == 0x87) {
					phaseName = "三相节点C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
				}

				//塑壳
				else if (oProductType == 0x94) {
					phaseName = "塑壳主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnA(nCurrent);
				} else if (oProductType == 0x95) {
					phaseName = "塑壳A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
				} else if (oProductType == 0x96) {
					phaseName = "塑壳B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
				} else if (oProductType == 0x97) {
					phaseName = "塑壳C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
				}


				//E系列，开关状态固定为打开
				else if (oProductType == 0xE0) {
					phaseName = "E系列单相节点";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					// For the E series, the switch is always reported open, whatever alarm bit 30
					// says.
					mopen = true;
				} else if (oProductType == 0xE4) {
					phaseName = "E系列三相节点主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnA(nCurrent);
					mopen = true;
				} else if (oProductType == 0xE5) {
					phaseName = "E系列三相节点A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
					mopen = true;
				} else if (oProductType == 0xE6) {
					phaseName = "E系列三相节点B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
					mopen = true;
				} else if (oProductType == 0xE7) {
					phaseName = "E系列三相节点C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
					mopen = true;
				} else {
					// Unknown types skip the status, lock and log steps. Because the circuit is
					// known, the record does not trigger a config request.
					continue;
				}
				//开关状态
				channelData.setOc(mopen);
				//手自动
				channelData.setEnablectrl(enable_ctrl);
				//报警位
				channelData.setAlarm(alarmInfo + "");

				// Lock flags and the leakage flag are taken from the StaticDatas entry for the
				// circuit. If that entry is missing, the exception is caught and the cached values
				// stay as they were.
				try {
					if (StaticDatas.channelDatas != null && StaticDatas.channelDatas.size() > 0) {
						ChannelData channelData1 = StaticDatas.channelDatas.get(oChannel + "");
						channelData.setRemoteLock(channelData1.isRemoteLock());
						channelData.setLockFlag(channelData1.isLockFlag());
						channelData.setLocalLock(channelData1.isLocalLock());
						channelData.setLeakageFlag(channelData1.getLeakageFlag());
					}
				} catch (Exception e) {
				}

				//打印
				String msg;
				msg = "节点号：" + oChannel;
				addMsg(msg);
				msg = "产品类型：" + phaseName;
				addMsg(msg);
				msg = "产品xinghao:" + oProductType;
				addMsg(msg);
				msg = "电压值：" + oVoltage;
				addMsg(msg);
				msg = "漏电流值：" + oLeakCurrent;
				addMsg(msg);
				msg = "功率值：" + oPower;
				addMsg(msg);
				msg = "温度值：" + oTemperature;
				addMsg(msg);
				msg = "电流值：" + oA;
				addMsg(msg);
				msg = "N相电流值：" + n_chan_curr;
				addMsg(msg);
				msg = "累计电量：" + oKwh;
				addMsg(msg);
				msg = "报警位：" + alarmInfoBinary;
				addMsg(msg);
				msg = "是否手动关闭：" + (enable_ctrl ? "否" : "是");
				addMsg(msg);
				msg = "开关状态：" + (mopen ? "打开" : "关闭");
				addMsg(msg);
				msg = "-----------------";
				addMsg(msg);
			}
			// Data for a circuit missing from the config cache sets isChannel, which causes a
			// config request after the snapshot is published.
			if (channelData == null) {
				isChannel = true;
			}
		}

		// The snapshot covers every cached circuit, including those not present in this packet,
		// which keep their previous values.
		RealTimeData realTimeData = new RealTimeData();
		realTimeData.setDateTime(dateTime);
		realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());
		WiringDB db = new WiringDB(context);
		db.open();
		for (String key : channelDatas.keySet()) {
			ChannelData channelData = channelDatas.get(key);
			String infoId = channelData.getInfoId();
			String totalChannelId = channelData.getTotalChannelId();
			String name = channelData.getName();
			String model = channelData.getModel();
			// The database mirrors each circuit's total id. It is inserted when absent, updated
			// when changed, and the row is deleted when the circuit has no total.
			if (totalChannelId != null && totalChannelId.length() > 0) {
				//查询数据库节点总路id
				String totalChannelId1 = db.getTotalChannelId(infoId);
				if (totalChannelId1 == null || totalChannelId1.length() == 0) {
					//插入节点总路id
					db.insert(infoId, totalChannelId);
				} else {
					//若总路id发生改变
					if (!totalChannelId.equals(totalChannelId1)) {
						db.update(infoId, totalChannelId);
					}
				}
			} else {
				db.delete(infoId);
			}
			// The main activity is asked to refresh total energy once for each circuit, not once
			// per packet.
			if (StaticDatas.mainActivity != null)
				StaticDatas.mainActivity.updateTotalChannelElectricity();
			//存储回路名称
			StaticDatas.nodeDatas.put(infoId, name);
			//存储节点数据
			StaticDatas.channelDatas.put(infoId, channelData);

			//实时数据包含有所有节点实时数据
			realTimeData.setData(channelData);
			//实时数据只包含总路实时数据
			if (model != null && (model.contains("JZK2L100"))) {
				// The total-road list holds only "JZK2L100" circuits, and the line list holds only
				// central totals marked "-1".
				realTimeData.setTotalRoadData(channelData);
			}
			//实时数据只包含集中总路实时数据
			if (totalChannelId != null && totalChannelId.equals("-1")) {
				realTimeData.setLineData(channelData);
			}
		}
		db.close();
		//按回路号排序
		if (realTimeData.getDatas().size() > 1) {
			// Both lists are ordered with Tooles.compareIds on the circuit ids, because HashMap
			// iteration order is arbitrary.
			Collections.sort(realTimeData.getDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					ChannelData data1 = (ChannelData) o1;
					ChannelData data2 = (ChannelData) o2;
					String infoId1 = data1.getInfoId();
					String infoId2 = data2.getInfoId();

					return Tooles.compareIds(infoId1, infoId2);
				}
			});
		}
		if (realTimeData.getTotalRoadDatas().size() > 1) {
			Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					ChannelData data1 = (ChannelData) o1;
					ChannelData data2 = (ChannelData) o2;
					String infoId1 = data1.getInfoId();
					String infoId2 = data2.getInfoId();

					return Tooles.compareIds(infoId1, infoId2);
				}
			});
		}
		// The snapshot is published before the broadcast, so receivers read the new data from
		// StaticDatas.
		updateRealTimeData(realTimeData);

		Intent intent = new Intent();
		intent.setAction("cn.update.realtime");
		context.sendBroadcast(intent);

		// Unknown circuits in this packet trigger a new config request.
		if (isChannel) sendSwitchConfig();
	}

	/**
	 * 解析实时数据
	 *
	 * @param realData
	 */
	private void analyticalNewRealTimeData(byte[] realData) {
		// Same flow as analyticalRealTimeData, but with 32-byte records and wider fields. Two
		// extra product types, 0x83 and 0xA0, set a single value.
		if (realData == null || realData.length < 4) return;
		int o_time = UDPTooles.bytesToInt(realData, 0);//时间
		if (("" + o_time).length() == 13) {//13位时间戳
			o_time = o_time / 1000;
		}
		//时间戳
		String dateTime = timeStampDate("" + o_time, "yyyy-MM-dd HH:mm:ss");

		//每个节点：回路号 产品类型 电压值 漏电流值 功率值 温度值 电流值 N相电流值 报警位 累计电量
		int oneLen = 32;
		int i = 0;
		boolean isChannel = false;//是否存在新增节点
		// A trailing partial record is ignored: a 100-byte payload gives (100-4)/32 = 3 records.
		int count = (realData.length - 4) / oneLen;
		while (i < count) {
			i++;
			if (oneLen * i + 4 > realData.length) continue;
			int loopPosition = oneLen * (i - 1) + 4;
			int oChannel = (realData[loopPosition++] & 0xFF);//回路
			int oProductType = (realData[loopPosition++] & 0xFF);
			int oVoltage = UDPTooles.bytesToShort(realData, loopPosition);
			loopPosition += 2;
			float oLeakCurrent = UDPTooles.bytesToShort(realData, loopPosition) * 0.1f;
			loopPosition += 2;
			//Integer类型
			int oPower = UDPTooles.bytesToInt(realData, loopPosition);
			loopPosition += 4;
			float oTemperature = UDPTooles.bytesToShort1(realData, loopPosition) * 0.1f;
			loopPosition += 2;
			//Integer类型
			float oA = UDPTooles.bytesToInt(realData, loopPosition) * 0.01f;
			loopPosition += 4;
			//N相电流
			float n_chan_curr = UDPTooles.bytesToShort1(realData, loopPosition) * 0.1f;
			loopPosition += 4;
			int alarmInfo = UDPTooles.bytesToInt(realData, loopPosition);
			loopPosition += 4;
			//long 类型
			float oKwh = UDPTooles.bytesToLong(realData, loopPosition) * 0.001f;
			String alarmInfoBinary = getBinaryByDecimal(alarmInfo, 32);
			boolean mopen = true;
			boolean enable_ctrl = true;
			if (alarmInfoBinary != null && alarmInfoBinary.length() > 31) {
				String data0 = alarmInfoBinary.charAt(16) + "";//手动
				String data1 = alarmInfoBinary.charAt(30) + "";//开关状态，1为打开
				if (data0.equals("1")) enable_ctrl = false;
				if (!data1.equals("1")) mopen = false;
			}

			ChannelData channelData = channelDatas.get(oChannel + "");
			if (channelData != null) {
				String sVoltage = oVoltage + "";
				//温度
				String sTemperature = oTemperature + "";
				//功率
				String sPower = oPower + "";
				//电流
				String sA = "0";
				if (oA > 0) {
					oA = floatDot(oA, "0.00");
					sA = oA + "";
				}
				sA = sA.replace(".00", "");
				String[] sArray = sA.split("\\.");
				if (sArray.length == 2) {
					String blw = sArray[sArray.length - 1];
					String last = blw.charAt(blw.length() - 1) + "";
					if (blw.length() == 2 && last.equals("0")) {
						sA = sArray[0] + "." + blw.charAt(0);
					}
				}
				//n相电流
				n_chan_curr = floatDot(n_chan_curr, "0.00");
				String sn = n_chan_curr + "";
				sn = sn.replace(".00", "");
				String[] sArray1 = sn.split("\\.");
				if (sArray1.length == 2) {
					String blw = sArray1[sArray1.length - 1];
					String last = blw.charAt(blw.length() - 1) + "";
					if (blw.length() == 2 && last.equals("0")) {
						sn = sArray1[0] + "." + blw.charAt(0);
					}
				}
				//漏电流
				String sLeakCurrent = "0";
				if (oLeakCurrent > 0) {
					oLeakCurrent = floatDot(oLeakCurrent, "0.0");
					sLeakCurrent = oLeakCurrent + "";
				}
				sLeakCurrent = sLeakCurrent.replace(".0", "");
				//累计电量
				String sKwh = "0";
				if (oKwh > 0) {
					oKwh = floatDot(oKwh, "0.000");
					sKwh = oKwh + "";
				}
				//功率因数
				float f_factor = 0;
				if(oA > 0 && oVoltage > 0) {
					f_factor = oPower/(oVoltage*oA);
				}
				String factor = "0";
				if(f_factor > 0) factor = floatDot(f_factor, "0.000")+"";
				//节点
				String phaseName = "";
				if (oProductType == 0x80) {
					phaseName = "单相节点";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnT(sn);
				} else if (oProductType == 0x84) {
					phaseName = "三相节点主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnT(sn);
				} else if (oProductType == 0x85) {
					phaseName = "三相节点A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
				} else if (oProductType == 0x86) {
					phaseName = "三相节点B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
				} else if (oProductType == 0x87) {
					phaseName = "三相节点C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
				}

				//塑壳
				else if (oProductType == 0x94) {
					phaseName = "塑壳主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
				} else if (oProductType == 0x95) {
					phaseName = "塑壳A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
				} else if (oProductType == 0x96) {
					phaseName = "塑壳B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
				} else if (oProductType == 0x97) {
					phaseName = "塑壳C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
				}


				//E系列，开关状态固定为打开
				else if (oProductType == 0xE0) {
					phaseName = "E系列单相节点";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnT(sn);
					mopen = true;
				} else if (oProductType == 0xE4) {
					phaseName = "E系列三相节点主路";
					channelData.setA_v(sVoltage);
					channelData.setA_a(sA);
					channelData.setA_t(sTemperature);
					channelData.setA_ld(sLeakCurrent);
					channelData.setA_p(sPower);
					channelData.setPower(sKwh);
					channelData.setA_cosinp(factor);
					channelData.setnT(sn);
					mopen = true;
				} else if (oProductType == 0xE5) {
					phaseName = "E系列三相节点A相";
					channelData.setaV(sVoltage);
					channelData.setaA(sA);
					channelData.setaT(sTemperature);
					channelData.setaW(sPower);
					channelData.setaPF(factor);
					mopen = true;
				} else if (oProductType == 0xE6) {
					phaseName = "E系列三相节点B相";
					channelData.setbV(sVoltage);
					channelData.setbA(sA);
					channelData.setbT(sTemperature);
					channelData.setbW(sPower);
					channelData.setbPF(factor);
					mopen = true;
				} else if (oProductType == 0xE7) {
					phaseName = "E系列三相节点C相";
					channelData.setcV(sVoltage);
					channelData.setcA(sA);
					channelData.setcT(sTemperature);
					channelData.setcW(sPower);
					channelData.setcPF(factor);
					mopen = true;
				} else if (oProductType == 0x83) {
					// Type 0x83 takes the int at record offset 4, ×0.01, as the circuit's N
					// current. It then skips status, locks and logging.
					double ac = UDPTooles.bytesToInt(realData, oneLen * (i - 1) + 4 + 4);
					ac = ac * 0.01;
					channelData.setnA(ac + "");
					continue;
				} else if (oProductType == 0xA0) {
					// Type 0xA0 takes the short at record offset 2, ×0.1, as the circuit's
					// voltage, and skips the remaining steps.
					double ac = UDPTooles.bytesToShort(realData, oneLen * (i - 1) + 4 + 2);
					ac = ac * 0.1;
					channelData.setA_v(ac + "");
					continue;
				} else {
					continue;
				}
				//开关状态
				channelData.setOc(mopen);
				//手自动
				channelData.setEnablectrl(enable_ctrl);
				//报警位
				channelData.setAlarm(alarmInfo + "");

				try {
					if (StaticDatas.channelDatas != null && StaticDatas.channelDatas.size() > 0) {
						ChannelData channelData1 = StaticDatas.channelDatas.get(oChannel + "");
						channelData.setRemoteLock(channelData1.isRemoteLock());
						channelData.setLockFlag(channelData1.isLockFlag());
						channelData.setLocalLock(channelData1.isLocalLock());
						channelData.setLeakageFlag(channelData1.getLeakageFlag());
					}
				} catch (Exception e) {
				}

				//打印
				String msg;
				msg = "节点号：" + oChannel;
				addMsg(msg);
				msg = "产品类型：" + phaseName;
				addMsg(msg);
				msg = "产品xinghao:" + oProductType;
				addMsg(msg);
				msg = "电压值：" + oVoltage;
				addMsg(msg);
				msg = "漏电流值：" + oLeakCurrent;
				addMsg(msg);
				msg = "功率值：" + oPower;
				addMsg(msg);
				msg = "温度值：" + oTemperature;
				addMsg(msg);
				msg = "电流值：" + oA;
				addMsg(msg);
				msg = "N相电流值：" + n_chan_curr;
				addMsg(msg);
				msg = "累计电量：" + oKwh;
				addMsg(msg);
				msg = "报警位：" + alarmInfoBinary;
				addMsg(msg);
				msg = "是否手动关闭：" + (enable_ctrl ? "否" : "是");
				addMsg(msg);
				msg = "开关状态：" + (mopen ? "打开" : "关闭");
				addMsg(msg);
				msg = "-----------------";
				addMsg(msg);
			}
			if (channelData == null) {
				isChannel = true;
			}
		}

		RealTimeData realTimeData = new RealTimeData();
		realTimeData.setDateTime(dateTime);
		realTimeData.setDeviceId(StaticDatas.deviceData.getLoginId());
		WiringDB db = new WiringDB(context);
		db.open();

		// Each circuit is synced inside its own try block, so a failure on one skips only the rest
		// of that circuit's steps.
		try {
			Iterator<String> iterator = channelDatas.keySet().iterator();
			while (iterator.hasNext()) {
				try {
					String key = iterator.next();
					ChannelData channelData = channelDatas.get(key);
					String infoId = channelData.getInfoId();
					String totalChannelId = channelData.getTotalChannelId();
					String name = channelData.getName();
					String model = channelData.getModel();
					if (totalChannelId != null && totalChannelId.length() > 0) {
						//查询数据库节点总路id
						String totalChannelId1 = db.getTotalChannelId(infoId);
						if (totalChannelId1 == null || totalChannelId1.length() == 0) {
							//插入节点总路id
							db.insert(infoId, totalChannelId);
						} else {
							//若总路id发生改变
							if (!totalChannelId.equals(totalChannelId1)) {
								db.update(infoId, totalChannelId);
							}
						}
					} else {
						db.delete(infoId);
					}
					if (StaticDatas.mainActivity != null)
						StaticDatas.mainActivity.updateTotalChannelElectricity();
					//存储回路名称
					StaticDatas.nodeDatas.put(infoId, name);
					//存储节点数据
					StaticDatas.channelDatas.put(infoId, channelData);

					//实时数据包含有所有节点实时数据
					realTimeData.setData(channelData);
					//实时数据只包含总路实时数据
					if (model != null && (model.contains("JZK2L100"))) {
						realTimeData.setTotalRoadData(channelData);
					}
					//实时数据只包含集中总路实时数据
					if (totalChannelId != null && totalChannelId.equals("-1")) {
						realTimeData.setLineData(channelData);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		db.close();
		//按回路号排序
		if (realTimeData.getDatas().size() > 1) {
			Collections.sort(realTimeData.getDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					ChannelData data1 = (ChannelData) o1;
					ChannelData data2 = (ChannelData) o2;
					String infoId1 = data1.getInfoId();
					String infoId2 = data2.getInfoId();

					return Tooles.compareIds(infoId1, infoId2);
				}
			});
		}
		if (realTimeData.getTotalRoadDatas().size() > 1) {
			Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					ChannelData data1 = (ChannelData) o1;
					ChannelData data2 = (ChannelData) o2;
					String infoId1 = data1.getInfoId();
					String infoId2 = data2.getInfoId();

					return Tooles.compareIds(infoId1, infoId2);
				}
			});
		}

		updateRealTimeData(realTimeData);

		// The broadcast is skipped when no context has been assigned.
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("cn.update.realtime");
			context.sendBroadcast(intent);
		}

		if (isChannel) sendSwitchConfig();
	}

	/**
	 * 刷新实时数据
	 * @param realTimeData
	 */
	private void updateRealTimeData(final RealTimeData realTimeData) {
		// The new snapshot replaces the stored one outright when there is nothing valid to compare
		// against: no stored snapshot or time, an empty time on either side, or a device that is
		// not UDP or has no IP.
		if (StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDateTime() == null
				|| realTimeData.getDateTime() == null || StaticDatas.realTimeData.getDateTime().length() == 0 || realTimeData.getDateTime().length() == 0
		|| !StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.getIp().length() == 0) {
			StaticDatas.realTimeData = realTimeData;
		} else {
			try {
				String timeSys = StaticDatas.realTimeData.getDateTime();
				String timeUDP = realTimeData.getDateTime();
				// Both times use the pattern produced by the parsers, "yyyy-MM-dd HH:mm:ss". If
				// parsing fails, the stored snapshot is kept.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = dateFormat.parse(timeSys);
				Date date2 = dateFormat.parse(timeUDP);
				// The new snapshot is stored only if it is strictly later. For example, a stored
				// 10:00:00 and a new 10:00:05 give -1, so it is replaced; equal times keep the
				// stored one.
				int cost = date1.compareTo(date2);
				if (cost < 0) StaticDatas.realTimeData = realTimeData;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 十进制转二进制（低位在前）
	 *
	 * @param decimal
	 * @param binaryLen
	 * @return
	 */
	private String getBinaryByDecimal(int decimal, int binaryLen) {
		// Returns exactly binaryLen characters with bit 0 first, so 12 with a length of 4 gives
		// "0011".
		String results = "";
		int cv = 0;
		int value = decimal;
		for (int i = 0; i < binaryLen; i++) {
			cv = value >> i & 1;
			results = results + cv;
		}
		return results;
	}

	/**
	 * Expects seconds: appending "000" turns them into milliseconds for Date, so "1" becomes 1000
	 * ms. A null, empty or "null" input returns "". The default pattern is used when none is
	 * given.
	 */
	private String timeStampDate(String timeStamp, String datePattern) {
		if (timeStamp == null || timeStamp.isEmpty() || timeStamp.equals("null")) {
			return "";
		}
		if (datePattern == null || datePattern.isEmpty()) {
			datePattern = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
		return sdf.format(new Date(Long.valueOf(timeStamp + "000")));
	}

	private float floatDot(float value, String fromart) {
		// Locale.US forces "." as the decimal separator, so parseFloat can read the result. For
		// example, 3.456 with "0.00" gives 3.46. If Tooles.isNumber rejects the text, the
		// unrounded value is returned.
		DecimalFormat decimalFormat = new DecimalFormat(fromart, new DecimalFormatSymbols(Locale.US));
		String p = decimalFormat.format(value);//format 返回的是字符串
		if (Tooles.isNumber(p)) return Float.parseFloat(p);
		else return value;
	}

	private void addMsg(String msg) {
	}
}
