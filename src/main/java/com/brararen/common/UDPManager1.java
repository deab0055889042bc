/*
 * Builds command packets for a device, sends them over UDP through a single shared XUdp client and
 * passes the reply to an Android Handler. getInstance creates the singleton and starts the client
 * on a random local port. getTongjiMsg reads the target address, protocol version and user id from
 * StaticDatas, encodes the request with getDatas and stores the caller's Handler. When the reply
 * arrives, onReceive checks it and posts message 9 with the raw bytes, or posts 10 on a bad reply
 * or on onError. The Handler is cleared after each outcome, so each request gets at most one
 * result.
 */
package com.brararen.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.brararen.model.DeviceData;
import com.brararen.model.UDPSendData;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;
import com.brararen.toole.UDPTooles;

import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * 与设备进行UDP通讯，查询统计数据<br>
 *
 */
public class UDPManager1 implements UdpClientListener {

	private XUdp mXUdp;

	/**
	 * Set back to null by stop and killInstance, so the next getInstance call builds and starts a
	 * new client.
	 */
	private static UDPManager1 instance = null;

	/**
	 * Handler of the pending request, set by getTongjiMsg and cleared by onError and onReceive.
	 */
	private Handler handler;
	
	public static UDPManager1 getInstance() {
		if (instance == null) {
			instance = new UDPManager1();
			instance.start();
		}
		return instance;
	}

	/**
	 * Always leaves the singleton null and always returns null. If no instance exists, a fresh
	 * unstarted one is created only so that stop can run on it.
	 */
	public static UDPManager1 killInstance() {
		if (instance == null) {
			instance = new UDPManager1();
			instance.stop();
			instance = null;
		} else {
			instance.stop();
			instance = null;
		}
		return instance;
	}

	/**
	 * 方法功能描述：开始<br>
	 * 参数描述：无<br>
	 * 无<br>
	 * 输出值描述：无<br>
	 * 无<br>
	 * 
	 */
	private void start() {
		// 创建监听对象
		if (mXUdp == null) {
			mXUdp = XUdp.getUdpClient();
			mXUdp.addUdpClientListener(this);// 给XUdp添加事件监听
		}
		// The offset makes the local port fall in 3972 to 4971.
		Random r = new Random();
		int i1 = r.nextInt(1000);
		// 配置客户端
		UdpClientConfig config = new UdpClientConfig.Builder()
				.setLocalPort(3972 + i1)// 本地要绑定的端口
				.setReceiveTimeout(3000 * 4)// 从网络接口接收数据时前阻塞的时间。
				.create();
		// The config must be set before startUdpServer so the server binds the chosen port.
		mXUdp.config(config);// 为XUdp设置配置
		mXUdp.startUdpServer();// 开启服务 开启前要先设置相应的监听
	}

	/**
	 * 方法功能描述：关闭udp<br>
	 * 参数描述：无<br>
	 * 无<br>
	 * 输出值描述：无<br>
	 * 无<br>
	 * 
	 */
	public void stop() {
		// Clearing the singleton here also covers stop being called directly rather than through
		// killInstance.
		instance = null;
		if (mXUdp != null) {
			mXUdp.stopUdpServer();
			mXUdp.removeUdpClientListener(this);
		}
	}

	private byte[] getPasswordBytes(String password) {
		if (password == null || password.trim().length() == 0) {
			return new byte[8];
		}
		try {
			String md5 = UDPTooles.md5(password);
			byte[] b8 = Arrays.copyOf(BytesHexStrTranslate.toBytes(md5), 8);
			return b8;
		} catch (Exception e) {
		}
		return new byte[8];
	}

	/**
	 * The packet has a 16-byte header, then the DATA bytes, then a 4-byte CRC32. For a 5-byte
	 * DATA, the array is 16 + 5 + 4 = 25 bytes, the CRC covers bytes 0 to 20, and it is written to
	 * bytes 21 to 24.
	 */
	private byte[] getDatas(UDPSendData ud) {
		int datelength = 4 + 4 + 4 + 4;
		// ud.getLen() must match the length of ud.getData(). Otherwise the arraycopy or the CRC
		// range does not fit the array.
		byte[] datas = new byte[datelength + ud.getLen() + 4];
		byte[] b1 = null;
		// 数据
		datas[0] = (byte) ud.getPVER();// PVER协议版本号// check.length=0
		datas[1] = (byte) ud.getCMD();// CMD消息类型// check.length=0
		datas[2] = (byte) ud.getCMD_VER();// CMD_VER消息版本号// check.length=0
		datas[3] = (byte) ud.getCMD_VER2();// CMD_VER2消息版本号// check.length=0

		short len = ud.getLen();
		b1 = UDPTooles.shortToBytes(len);
		datas[4] = b1[0];// LEN数据总长度//
		datas[5] = b1[1];// LEN数据总长度//

		b1 = UDPTooles.shortToBytes(UDPTooles.getRandomNumber(501, 600));
		datas[6] = b1[0];// PWD签名随机数// check.length=2
		datas[7] = b1[1];// PWD签名随机数// check.length=2

		// Converted to whole seconds and cast to int for the 4-byte TIME field.
		long time = new Date().getTime();// 当前时间毫秒数
		time = time / 1000;// 当前时间秒数
		b1 = UDPTooles.intToBytes((int) time);
		datas[8] = b1[0];// TIME时间戳，秒// check.length=4
		datas[9] = b1[1];// TIME时间戳，秒// check.length=4
		datas[10] = b1[2];// TIME时间戳，秒// check.length=4
		datas[11] = b1[3];// TIME时间戳，秒// check.length=4

		b1 = UDPTooles.intToBytes(ud.getUID());
		datas[12] = b1[0];// UID用户ID// check.length=4
		datas[13] = b1[1];// UID用户ID// check.length=4
		datas[14] = b1[2];// UID用户ID// check.length=4
		datas[15] = b1[3];// UID用户ID// check.length=4

		if (ud.getData() != null && ud.getData().length > 0) {
			System.arraycopy(ud.getData(), 0, datas, datelength, ud.getData().length);// DATA扩展数据包
		}
		// 将数据包头至 DATA 数据包尾部全部用 CRC32 校验，校验结果放在最后的四个字节
		CRC32 crc = new CRC32();
		crc.update(datas, 0, datelength + len);
		int crcRet = (int) crc.getValue();
		b1 = UDPTooles.intToBytes(crcRet);
		datas[datas.length - 4] = b1[0];// CRC32 校验
		datas[datas.length - 3] = b1[1];// CRC32 校验
		datas[datas.length - 2] = b1[2];// CRC32 校验
		datas[datas.length - 1] = b1[3];// CRC32 校验
		return datas;
	}

	/**
	 * 方法功能描述：查询统计数据<br>
	 * 参数描述：<br>
	 * cmdver1 消息版本号<br>
	 * time 开始时间，相对时间戳，秒<br>
	 * h 接收结果的Handler<br>
	 * 输出值描述：无<br>
	 * 
	 */
	public void getTongjiMsg(int cmdver1,int time,Handler h) {
		L.i("======================getTongjiMsg=========================");
		// The Handler is stored before the early return, so it stays set even when nothing is
		// sent.
		handler = h;
		if (StaticDatas.deviceData == null) {
			return;
		}
		DeviceData deviceData = StaticDatas.deviceData;
		byte[] b1 = null;
		String serverIP = deviceData.getIp(); // 网络IP地址
		String verids = deviceData.getVER();// F1协议版本号
		int verid = 0;
		try {
			// A missing or non-numeric version leaves verid at 0, which selects command 0xA9
			// below.
			verid = Integer.valueOf(verids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String userId = StaticDatas.userId;
		if (userId == null) {
			userId = "";
		}
		int serverport = 5918;// 默认网络端口
		if (deviceData.getPort() != null && deviceData.getPort().length() > 0
				&& Tooles.isNumber(deviceData.getPort())) {
			serverport = Integer.parseInt(deviceData.getPort());
		}
		int moduleID = 0;
		if (userId == null || userId.length() <= 0
				|| !Tooles.isNumber(userId)) {
		} else {
			moduleID = Integer.parseInt(userId);
		}
		UDPSendData ud = new UDPSendData();
		//附加数据
//		StartTime开始时间，相对时间戳 ，秒
//		Len1数据个数
		L.i("TIME===>"+time);
		b1 = UDPTooles.intToBytes(time);
		// Five-byte DATA: a 4-byte StartTime followed by a count byte that is always 0.
		byte[] data = new byte[5];
		data[0] = b1[0];//StartTime
		data[1] = b1[1];//StartTime
		data[2] = b1[2];//StartTime
		data[3] = b1[3];//StartTime
		data[4] = 0 ;//Len1
		short cmd = 0 ;
		// Versions above 1016 and version 0 send 0xA9, and versions 1 to 1016 send 0xA3. For
		// example, 1010 gives 0xA3 and 1020 gives 0xA9.
		if(verid>1016){
			ud.setCMD((short) 0xA9);//查询采集器统计数据操作
			L.i("A9");
		}else{
			cmd = (short) (verid>0?0xA3:0xA9);
			L.i("A3");
			ud.setCMD(cmd);//查询采集器统计数据操作
		}
		// 241, 242 and 244 are the decimal forms of 0xF1, 0xF2 and 0xF4. Any other value leaves
		// setCMD_VER uncalled.
		if(cmdver1==241){
			ud.setCMD_VER((short) 0xF1);
			L.i("F1");
		}else if(cmdver1==242){
			ud.setCMD_VER((short) 0xF2);
			L.i("F2");
		}else if(cmdver1==244){
			ud.setCMD_VER((short) 0xF4);
			L.i("F4");
		}
		ud.setUID(moduleID);
		ud.setCMD_VER2((short) 1);
		ud.setData(data);
		ud.setLen((short) data.length);

		byte[] sendData = getDatas(ud);
		
		String ip = serverIP;
		int port = serverport;
		if (ip == null || ip.length() <= 0 || ip.equals("0.0.0.0") || !Tooles.isValidIP(ip)) {
		}else{
			//发送信息
			TargetInfo ti = new TargetInfo(ip, port);
			mXUdp.sendMsg(new UdpMsg(sendData,ti, TcpMsg.MsgType.Send), false);
		}
		L.i("bytesToHexFun1====>"+bytesToHexFun1(sendData));
	}

	private static final char HEX_CHAR[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte becomes two uppercase hex digits after mapping negatives into 0 to 255. For
	 * example, -15 becomes 241 and prints as "F1".
	 */
	public static String bytesToHexFun1(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		int a = 0;
		int index = 0;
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

	/**
	 * 方法功能描述：UDP出错<br>
	 * 
	 * @param xUdp
	 * @param xUdpMsg
	 * @param e
	 */
	@Override
	public void onError(XUdp xUdp, String xUdpMsg, Exception e) {
		if(handler!=null){
			L.i("错误信息："+xUdp+xUdpMsg+e);
			// Message 10 is the failure signal, the same one onReceive posts for a rejected reply.
			handler.sendEmptyMessage(10);
		}
		handler = null;
	}

	/**
	 * 方法功能描述：收到数据<br>
	 * 参数描述：<br>
	 * 连接器<br>
	 * UDP消息实体<br>
	 * 输出值描述：<br>
	 * 无返回值 <br>
	 * 
	 * @param xUdp
	 * @param xUdpMsg
	 */
	@Override
	public void onReceive(XUdp xUdp, UdpMsg xUdpMsg) {
			Message dmsg = null;
		byte[] data = xUdpMsg.getSourceDataBytes();// 接收到的字节数组（提示：此处不用解密）
		L.i("-----和设备UDP通讯返回--------");
		L.i("data.length="+data.length+"----------===>"+data);
		L.i("onReceive======>"+bytesToHexFun1(data));
		
		boolean sign = true;
		// A reply needs at least 20 bytes, and its first byte must be -15, which is 0xF1 read as
		// unsigned.
		if(data==null || data.length<=19 || data[0]!=-15 ){
			sign = false;
		}else{
			int M_Type = data[1]&0xff;// CMD消息类型// check.length=0
			int M_Version = data[2]&0xff;// CMD_VER消息版本号// check.length=0
			int M_Error = data[3]&0xff;// CMD_ACK响应结果// check.length=0
			L.i("消息类型："+M_Type);
			L.i("错误码："+M_Error);
			L.i("CMD===>"+(int)(data[1]&0xff));
			L.i("CMD_VER===>"+(int)(data[2]&0xff));
			L.i("CMD_ACK===>"+(int)(data[3]&0xff));
			L.i("CMD=0xA7==>167");
			// CRC32 校验，将数据包头字头至 DATA 数据包尾部全部用 CRC32 校验，
			// 校验放在 Buf 最后的四个字节 (一定按字节顺序放在最后 4 个字节部分)
			int crcret = UDPTooles.bytesToInt(data, data.length - 4);// 取出字节
			CRC32 crc = new CRC32();
			crc.update(data, 0, data.length - 4);
			int crc1 = (int) crc.getValue();
			if (crcret != crc1) {
				if(handler!=null){
					handler.sendEmptyMessage(10);
				}
				handler = null;
				return;//验证数据合法性
			}
			// Both command types only log here and are forwarded the same way.
			if (M_Type == 0xA3) {
				L.i("查询统计操作");
			} else if (M_Type == 0xA9) {
				L.i("查询统计操作");
			}
			if(handler!=null){
				dmsg = new Message();
				dmsg.what = 9;
				Bundle bundle = new Bundle();
				// The whole packet, header and CRC included, goes to the Handler under the key
				// "datas" with what = 9.
				bundle.putByteArray("datas", data);
				dmsg.setData(bundle);
				L.i("msg====>"+dmsg);
				handler.sendMessage(dmsg);
			}
		}
		if(!sign){
			if(handler!=null){
				handler.sendEmptyMessage(10);
			}
		}
		// Cleared after every reply, accepted or not, so a later packet does not reach an old
		// Handler.
		handler = null;
	}

	/**
	 * 方法功能描述：数据发送成功<br>
	 * 参数描述：<br>
	 * 连接器<br>
	 * UDP消息实体<br>
	 * 输出值描述：<br>
	 * 无返回值 <br>
	 * 
	 * @param xUdp
	 * @param xUdpMsg
	 */
	@Override
	public void onSended(XUdp xUdp, UdpMsg xUdpMsg) {
	}

	/**
	 * 方法功能描述：UDPServer启动成功<br>
	 * 参数描述：<br>
	 * 连接器<br>
	 * 输出值描述：<br>
	 * 无返回值 <br>
	 * 
	 * @param xUdp
	 */
	@Override
	public void onStarted(XUdp xUdp) {
	}

	/**
	 * 方法功能描述：UDPServer关闭成功<br>
	 * 参数描述：<br>
	 * 连接器<br>
	 * 输出值描述：<br>
	 * 无返回值 <br>
	 * 
	 * @param xUdp
	 */
	@Override
	public void onStoped(XUdp xUdp) {

	}

}
