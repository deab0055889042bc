/*
 * Builds binary command frames for a device reached over UDP and reads the device's replies.
 * getInstance creates one shared manager, which opens a UDP client on a random local port and
 * registers itself as that client's listener. Each public send method stores the caller's Handler
 * in a shared field, packs a payload and calls getDatas to add the header and CRC32 trailer before
 * sending. onReceive and onError then report back through that stored Handler: what=9 carries a
 * reply that passed the CRC check, and what=10 signals a failure. The Handler is cleared after a
 * reply, so only the most recent caller hears the next result.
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
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Registered as the listener of its own XUdp client, so replies, errors and lifecycle events for
 * every frame this class sends all come back to the callbacks at the end of the class.
 */
public class UDPManager implements UdpClientListener {
    /**
     * Shared instance built by getInstance; stop sets it back to null so the next getInstance
     * opens a new client.
     */
    private static UDPManager instance;
    /**
     * Handler of the caller whose request is pending. Every send method overwrites it. onReceive
     * and onError post to it and then usually clear it, so a reply that arrives after another send
     * goes to the newer caller.
     */
    private Handler handler;
    //普通数据的UDP通道
    private XUdp mXUdp = null;
    /**
     * Lookup table used by bytesToHexFun1: index n (0..15) gives the uppercase hex digit for n.
     */
    private final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Static flag that getInstance sets to true on every call. onReceive clears it on the first
     * 0xA7 reply, so the 300 ms handler-clearing delay is scheduled at most once per getInstance
     * call.
     */
    private static boolean isFirst = true;
    /**
     * Command byte of the last frame onReceive parsed, or 0 after a frame it rejected for being
     * too short or for a wrong first byte; onReceive reads it afterwards to decide whether the
     * pending Handler is kept.
     */
    int CMD = 0;

    /**
     * Returns the shared manager and creates and starts it on first use. Because udpHandle is a
     * field built with the no-argument Handler constructor, the first call must run on a thread
     * that has a Looper.
     */
    public static UDPManager getInstance() {
        // Resetting here, before the null check, re-arms the first-0xA7-reply logic in onReceive
        // even when an existing instance is returned.
        isFirst = true;
        if (instance == null) {
            instance = new UDPManager();
            instance.start();
        }
        return instance;
    }

    /**
     * Gets an XUdp client, attaches this manager as its listener when no client is held yet,
     * configures it and starts listening. A new manager always holds no client, so each new
     * instance registers itself once.
     */
    private void start() {
        L.i("==============================================================");
        L.i("===============================start===========================");
        L.i("==============================================================");
        if (mXUdp == null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        // The local port is 18680 plus a value from 0 to 999, so it lands between 18680 and 19679;
        // for example a draw of 250 gives port 18930.
        Random r = new Random();
        int num = r.nextInt(1000);
        // The 12000 ms receive timeout belongs to the client configuration; how a timeout is
        // reported is up to the XUdp library.
        mXUdp.config(new UdpClientConfig.Builder()
                .setLocalPort(18680 + num)
                .setReceiveTimeout(12000L)
                .create());
        // Must follow config so the client listens on the port chosen above.
        mXUdp.startUdpServer();
    }

    /**
     * Shuts down the UDP client and detaches this listener. Clearing the static instance first
     * means the next getInstance builds a fresh manager with a new random port instead of
     * returning this stopped one.
     */
    public void stop() {
        L.i("==============================================================");
        L.i("===============================stop===========================");
        L.i("==============================================================");
        UDPManager.instance = null;
        if (mXUdp != null) {
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
    }

    /**
     * 输入格式为 1A:2B:3C:4D:5E:6F 或 1A2B3C4D5E6F
     */
    private byte[] getMacBytes(String macStr) {
        // Six-byte result that is returned as is when the input cannot be split into six parts, so
        // such input yields six default bytes.
        byte[] devs = new byte[6];
        String[] arr2;
        // Colon form: accepted only when splitting on ':' gives exactly six parts, for example
        // "1A:2B:3C:4D:5E:6F" gives "1A", "2B", ..., "6F".
        if ((macStr.contains(":")) && macStr.split(":").length == 6) {
            arr2 = macStr.split(":");
        } else if (macStr.length() > 11) {
            // Compact form: any string of at least 12 characters; only the first 12 are read, and
            // they are cut into pairs, for example "1A2B3C4D5E6F" gives "1A", "2B", "3C", "4D",
            // "5E", "6F".
            StringBuilder temps = new StringBuilder();
            arr2 = new String[6];
            for (int i = 0; i < 12; i++) {
                temps.append(macStr.charAt(i));
                if ((i + 1) % 2 == 0) {
                    // At odd i (1, 3, ..., 11) two characters have been collected, and i / 2 maps
                    // them to slots 0 to 5.
                    arr2[i / 2] = temps.toString();
                    temps = new StringBuilder();
                }
            }
        } else {
            arr2 = null;
        }
        // Each part is parsed as base-16 and narrowed to a byte, so "FF" (255) is stored as the
        // byte -1.
        if (arr2 != null && arr2.length == 6) {
            for (int index = 0; index < arr2.length; index++) {
                int k;
                try {
                    k = Integer.parseInt(arr2[index], 16);
                } catch (NumberFormatException exception) {
                    // A part that is not valid hex, such as "ZZ", becomes byte 0 instead of
                    // aborting the whole address.
                    k = 0;
                }

                devs[index] = (byte) k;
            }
        }

        return devs;
    }

    /**
     * 获取密码 8
     */
    private byte[] getPasswordBytes(String psw) {
        // Null, empty or all-whitespace passwords give a new 8-byte array with no digest computed.
        if (psw == null || psw.trim().length() == 0) {
            return new byte[8];
        }
        byte[] devs = new byte[8];
        try {
            // The password is hashed with UDPTooles.md5, the resulting hex string is turned back
            // into bytes, and only the first 8 bytes of the digest are kept.
            String pswMD5 = UDPTooles.md5(psw);
            byte[] temp = BytesHexStrTranslate.toBytes(pswMD5);
            // Arrays.copyOf truncates to 8 bytes, or pads with zero bytes if the conversion
            // returned fewer.
            devs = Arrays.copyOf(temp, 8);
        } catch (Exception e) {
            // 出错时返回全零的8字节
        }
        return devs;
    }

    // 0. Byte PVER 1
    // 1. Byte CMD 1
    // 2. Byte CMD_VER 1
    // 3. Byte CMD_VER2 1
    // 4. ushort LEN 2
    // 6. ushort APDU_No 2
    // 8. int TIME 4
    // 12. int UID 4
    // 16. APDU_data LEN
    // 16+LEN. uint CRC32 4
    //   total(20+LEN)
    private byte[] getDatas(UDPSendData obj) {
        // Serialises a UDPSendData into the layout listed above. Len decides the size, 16 header
        // bytes plus Len payload bytes plus 4 CRC bytes, so the payload array must not be longer
        // than Len. For example Len 48 gives a 68-byte frame, with the payload at 16..63 and the
        // CRC at 64..67.
        byte[] devs = new byte[obj.getLen() + 20];
        devs[0] = (byte) obj.getPVER();
        devs[1] = (byte) obj.getCMD();
        devs[2] = (byte) obj.getCMD_VER();
        devs[3] = (byte) obj.getCMD_VER2();
        // LEN and APDU_No each take two bytes from UDPTooles.shortToBytes; the byte order is
        // whatever that helper produces, and onReceive's bytesToInt must agree with intToBytes for
        // the CRC comparison.
        byte[] lenBytes = UDPTooles.shortToBytes(obj.getLen());
        devs[4] = lenBytes[0];
        devs[5] = lenBytes[1];
        // A CMD_No of 0 means none was set, so a number from UDPTooles.getRandomNumber(1, 65535)
        // is used; getTimeMsg sets 10 explicitly and gets a fixed APDU number.
        byte[] apduNoBytes = UDPTooles.shortToBytes(obj.getCMD_No() != 0 ? obj.getCMD_No() : UDPTooles.getRandomNumber(1, 65535));
        devs[6] = apduNoBytes[0];
        devs[7] = apduNoBytes[1];
        Date d = new Date();
        // A TIME of 0 is replaced by the current Unix time in seconds, for example a clock reading
        // of 1,000,000,000,000 ms gives 1,000,000,000.
        byte[] timeBytes = UDPTooles.intToBytes(obj.getTIME() != 0 ? obj.getTIME() : (int) (d.getTime() / 1000));
        devs[8] = timeBytes[0];
        devs[9] = timeBytes[1];
        devs[10] = timeBytes[2];
        devs[11] = timeBytes[3];
        byte[] uidBytes = UDPTooles.intToBytes(obj.getUID());
        devs[12] = uidBytes[0];
        devs[13] = uidBytes[1];
        devs[14] = uidBytes[2];
        devs[15] = uidBytes[3];
        // A null or empty payload is skipped, leaving bytes 16 to 16+Len-1 at their default value,
        // which is the case for the commands that send Len 0.
        if (obj.getData() != null && obj.getData().length > 0) {
            System.arraycopy(obj.getData(), 0, devs, 16, obj.getData().length);
        }
        CRC32 crc32 = new CRC32();
        // The checksum covers everything before the trailer, header and payload, that is Len + 16
        // bytes; onReceive checks incoming frames the same way over all but their last four bytes.
        crc32.update(devs, 0, obj.getLen() + 16);
        long crc32Value = crc32.getValue();
        // CRC32.getValue is an unsigned 32-bit value held in a long; the int cast keeps its low 32
        // bits so it fits the 4-byte trailer.
        byte[] crc = UDPTooles.intToBytes((int)crc32Value);
        devs[devs.length - 4] = crc[0];
        devs[devs.length - 3] = crc[1];
        devs[devs.length - 2] = crc[2];
        devs[devs.length - 1] = crc[3];
        return devs;
    }

    /**
     * Sends a D3/A6 frame with a 48-byte payload. Unlike most send methods it always targets port
     * 5918 and never reads the device's stored port.
     */
    public void sendTiming(HashMap<String, String> map, Handler h) {
        handler = h;
        int CID = 0;
        int VAL = 1;
        int Len = 1;
        int REPT = 0;
        int TIME = 0;
        int EXCTIME = 0;
        int CMD = 0xA1;
        String NNO = "";
        // When a map is given, all seven numeric keys must be present and numeric, because
        // Integer.parseInt throws on a missing (null) or non-numeric value; NNO may be absent, and
        // then split below fails on null. A null map keeps the defaults CID 0, VAL 1, Len 1, REPT
        // 0, TIME 0, EXCTIME 0, CMD 0xA1 and an empty NNO list.
        if (map != null) {
            CID = Integer.parseInt(map.get("CID"));
            VAL = Integer.parseInt(map.get("VAL"));
            Len = Integer.parseInt(map.get("Len"));
            REPT = Integer.parseInt(map.get("REPT"));
            TIME = Integer.parseInt(map.get("TIME"));
            EXCTIME = Integer.parseInt(map.get("EXCTIME"));
            CMD = Integer.parseInt(map.get("CMD"));
            NNO = map.get("NNO");
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        // The global user id becomes UID only when it is non-empty and passes Tooles.isNumber;
        // otherwise, for example for "abc", UID is 0. The same rule is repeated in every send
        // method below.
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        byte[] timeBytes = UDPTooles.intToBytes(TIME);
        byte[] exctimeBytes = UDPTooles.intToBytes(EXCTIME);
        byte[] uidBytes = UDPTooles.intToBytes(UID);
        // Switch numbers are comma separated; an empty NNO splits to one empty string, which the
        // loop skips.
        String[] NNOS = NNO.split(",");
        // Payload layout: 0 CID, 1 VAL, 2 Len, 3 REPT, 4-7 TIME, 8-11 EXCTIME, 12-15 UID, 16 CMD,
        // and from 17 one byte per switch number. Each one-byte field keeps only the low 8 bits,
        // so 300 is sent as 44.
        byte[] bytes = new byte[48];
        bytes[0] = (byte) CID;
        bytes[1] = (byte) VAL;
        bytes[2] = (byte) Len;
        bytes[3] = (byte) REPT;
        bytes[4] = timeBytes[0];
        bytes[5] = timeBytes[1];
        bytes[6] = timeBytes[2];
        bytes[7] = timeBytes[3];
        bytes[8] = exctimeBytes[0];
        bytes[9] = exctimeBytes[1];
        bytes[10] = exctimeBytes[2];
        bytes[11] = exctimeBytes[3];
        bytes[12] = uidBytes[0];
        bytes[13] = uidBytes[1];
        bytes[14] = uidBytes[2];
        bytes[15] = uidBytes[3];
        bytes[16] = (byte) CMD;
        // Entry i goes to byte 17 + i, so "2,5" sets bytes 17 and 18. Entries that fail
        // Tooles.isNumber leave their byte at default, and the 48-byte array leaves room for 31
        // entries.
        for (int i = 0; i < NNOS.length; i++) {
            String NNOI = NNOS[i];
            if (NNOI != null && NNOI.length() > 0 && Tooles.isNumber(NNOI)) {
                bytes[17 + i] = (byte) Integer.parseInt(NNOI);
            }
        }
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xA6);
        data.setUID(UID);
        data.setLen((short) 48);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        // The address comes from StaticDatas.deviceData, which is dereferenced without a null
        // check here, so device data must be loaded before this call.
        TargetInfo targetInfo = new TargetInfo(IPAddress, 5918);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
        L.i("添加定时====>" + bytesToHexFun1(datas));
    }

    //D3 AA 删除定时
    public void sendMultipleTiming(List<Integer> timings, Handler h) {
        // Sends a D3/AA frame listing timer numbers to the device on fixed port 5918. The payload
        // is a count byte followed by one byte per timer, for example [3, 7] gives the payload 02
        // 03 07 and Len 3.
        handler = h;
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        byte[] bytes = new byte[timings.size() + 1];
        // Both the count and each timer value are narrowed to a byte, so values above 255 keep
        // only their low 8 bits.
        bytes[0] = (byte) timings.size();//个数N
        for (int i = 0; i < timings.size(); i++) {
            int timing = timings.get(i);
            bytes[i + 1] = (byte) timing;
        }
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xAA);
        data.setUID(UID);
        data.setLen((short) (bytes.length));
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, 5918);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
        L.i("删除定时bytesToHexFun1====>" + bytesToHexFun1(datas));
    }

    //A7 查询定时A7
    public void getTimeMsg(int TIME, Handler h) {
        handler = h;
        // Returns quietly when no device data is loaded; no message is posted to the Handler that
        // was just stored.
        if (StaticDatas.deviceData == null) {
            return;
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        // The device's stored port replaces the default 5918 only when it is non-empty and
        // numeric; a value like "80a" keeps 5918. The same rule appears in the other send methods.
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        UDPSendData data = new UDPSendData();
        // Sets PVER 0xF1 explicitly, the same first byte that onReceive requires of every reply;
        // the other send methods leave PVER at its UDPSendData default.
        data.setPVER((short) 0xF1);
        data.setCMD((short) 0xA7);
        data.setCMD_VER((short) 0xFF);
        data.setCMD_VER2((short) 0x00);
        data.setLen((short) 0);
        // With Len 0 and a fixed APDU number of 10 this frame is exactly the 20-byte header plus
        // CRC. TIME comes from the caller, and 0 makes getDatas use the current time.
        data.setCMD_No((short) 10);
        data.setUID(UID);
        // The 0xA7 reply is the only one for which onReceive keeps the Handler alive, giving this
        // query a short window to receive more than one reply frame.
        data.setTIME(TIME);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
        L.i("查询定时====>" + bytesToHexFun1(datas));
    }

    //切换网络协议
    public void getProtocol(byte type, Handler h) {
        // Sends a D3/E0 frame whose one-byte payload is the caller's protocol type, with CMD_VER2
        // set to 1, to the device's address and port.
        handler = h;
        if (StaticDatas.deviceData == null) {
            return;
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String version = StaticDatas.deviceData.getVER();
        // A version string that is not numeric has its exception caught here, so a non-numeric
        // version never stops the send.
        try {
            Integer.valueOf(version).intValue();
        } catch (Exception e) {
            // 版本号不是数字时忽略
        }
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        // The payload is exactly the one type byte, which matches the Len of 1 set below.
        byte[] bytes = new byte[1];
        bytes[0] = type;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xE0);
        data.setCMD_VER2((short) 1);
        data.setData(bytes);
        data.setLen((short) 1);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
        L.i(type + "---网络协议切换====>" + bytesToHexFun1(datas));
    }

    /**
     * Convert byte[] to hex
     */
    private String bytesToHexFun1(byte[] bytes) {
        // Renders each byte as two uppercase hex digits, so the output is twice the input length;
        // for example bytes {0x0A, 0xFF} give "0AFF". Used only for log lines.
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            int bt = b;
            // Java bytes are signed, so -1 is shifted to 255 before it is split into its high and
            // low hex digits.
            if (bt < 0) {
                bt += 256;
            }
            // For 255, bt / 16 = 15 and bt % 16 = 15, giving 'F' and 'F'.
            buf[index++] = HEX_CHAR[bt / 16];
            buf[index++] = HEX_CHAR[bt % 16];
        }
        return new String(buf);
    }

    /**
     * Sends a D3/D5 request with no payload, a 20-byte frame, to the device's address and port.
     */
    public void sendWifis(Handler h) {
        handler = h;
        DeviceData ds = StaticDatas.deviceData;
        // StaticDatas.deviceData is used without a null check, so device data must be loaded
        // first.
        String IPAddress = ds.getIp();
        String userName = ds.getLoginId();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xD5);
        data.setUID(UID);
        data.setLen((short) 0);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    /**
     * The map is read without a null check and must not be null; missing ssid or pwd keys become
     * empty strings instead.
     */
    public void sendNetWork(HashMap<String, String> map, Handler h) {
        handler = h;
        String ssid = map.get("ssid");
        String pwd = map.get("pwd");
        DeviceData ds = StaticDatas.deviceData;
        String IPAddress = ds.getIp();
        String userId = StaticDatas.userId;
        if (ssid == null) {
            ssid = "";
        }
        if (pwd == null) {
            pwd = "";
        }
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        // Payload: SSID in bytes 0-19 and password in bytes 20-39, each written by
        // UDPTooles.writeString into a 20-byte field, so both arrays must be at least 20 bytes
        // long for the copies below.
        byte[] bytes = new byte[40];
        byte[] byteSSID = UDPTooles.writeString(ssid, 20);
        byte[] bytePWD = UDPTooles.writeString(pwd, 20);
        System.arraycopy(byteSSID, 0, bytes, 0, 20);
        System.arraycopy(bytePWD, 0, bytes, 20, 20);
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xD2);
        data.setUID(UID);
        data.setLen((short) 40);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //Leak A3
    public void sendLeak(String leak, Handler h) {
        handler = h;
        // A null or empty argument is treated as "1", and the later numeric check also turns
        // non-numeric text into 1.
        if (leak == null || leak.length() == 0) {
            leak = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int leakNum = (leak != null && leak.length() > 0 && Tooles.isNumber(leak)) ? Integer.parseInt(leak) : 1;
        // Nine-byte payload where only the last byte, index 8, carries the value; bytes 0-7 stay
        // at their default.
        byte[] bytes = new byte[9];
        bytes[8] = (byte) leakNum;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xA3);
        data.setUID(UID);
        data.setLen((short) 9);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //A5 A5
    public void sendAutoAddress(int state, Handler h) {
        // Sends a D3/A5 frame with no payload to the device's address and port.
        handler = h;
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xA5);
        // The caller's state goes in the CMD_VER2 header byte rather than in the payload, narrowed
        // to its low 8 bits when it is written into the frame.
        data.setCMD_VER2((short) state);
        data.setUID(UID);
        data.setLen((short) 0);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //刷新
    public void sendAutoRefresh(Handler h) {
        // Sends a D3/AB frame with no payload, a 20-byte frame, to the device's address and port.
        handler = h;
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xAB);
        data.setUID(UID);
        data.setLen((short) 0);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //A1的发送
    public void sendOpenClose(String nno, boolean open, Handler h) {
        handler = h;
        // With no switch numbers the call fails at once: message 10 is posted to the given Handler
        // and nothing is sent. The shared handler field still holds h, so a later reply or error
        // may also reach it.
        if (nno == null || nno.length() == 0) {
            if (h != null) {
                h.sendEmptyMessage(10);
            }
            return;
        }
        DeviceData ds = StaticDatas.deviceData;
        String IPAddress = ds.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        //多个开关号使用,隔开
        String[] NNOS = nno.split(",");
        // Payload: eight leading bytes left at default, then one byte per comma-separated switch
        // number, for example "3,5" gives 10 bytes with bytes 8 and 9 set to 3 and 5. Non-numeric
        // entries leave their slot at default but still count toward Len.
        byte[] bytes = new byte[8 + NNOS.length];
        for (int i = 0; i < NNOS.length; i++) {
            String NNOI = NNOS[i];
            if (NNOI != null && NNOI.length() > 0 && Tooles.isNumber(NNOI)) {
                int NNOInt = Integer.parseInt(NNOI);
                L.i("---NNO===>" + NNOInt);
                bytes[8 + i] = (byte) NNOInt;
            }
        }
        // The boolean picks the CMD_VER: true sends 0xA1 and false sends 0xA2; onReceive logs
        // either reply in the same branch.
        short port_BE_CMD_VER= (short) (open?0xA1:0xA2);
        L.i("CMD_VER===>"+port_BE_CMD_VER);
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER(port_BE_CMD_VER);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        L.i("开关下发命令==="+ UDPTooles.bytesToHexFun(datas));
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //设置开关上锁与解锁
    public void sendLock(String nno, Handler h) {
        handler = h;
        // Same empty-input rule as sendOpenClose: message 10 is posted at once and no frame is
        // sent.
        if (nno == null || nno.length() == 0) {
            if (h != null) {
                h.sendEmptyMessage(10);
            }
            return;
        }
        DeviceData ds = StaticDatas.deviceData;
        String IPAddress = ds.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        //多个开关号使用,隔开
        String[] NNOS = nno.split(",");
        // Same payload shape as sendOpenClose, eight default bytes followed by the switch numbers,
        // but it is sent with CMD_VER 0xAD.
        byte[] bytes = new byte[8 + NNOS.length];
        for (int i = 0; i < NNOS.length; i++) {
            String NNOI = NNOS[i];
            if (NNOI != null && NNOI.length() > 0 && Tooles.isNumber(NNOI)) {
                bytes[8 + i] = (byte) Integer.parseInt(NNOI);
            }
        }
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xAD);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //C1 修改线路名称
    public void sendModifyName(String cid, String name, Handler h) {
        // A null or empty circuit id defaults to "1", and a non-numeric one also becomes 1 when
        // CID is parsed below.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (name == null) {
            name = "";
        }
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        // 25-byte payload: byte 0 is the circuit id, bytes 1-24 the name written into a 24-byte
        // field by UDPTooles.writeString.
        byte[] bytes = new byte[25];
        bytes[0] = (byte) CID;
        byte[] byteName = UDPTooles.writeString(name, 24);
        System.arraycopy(byteName, 0, bytes, 1, 24);
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC1);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        L.i("修改线路名称==" + bytesToHexFun1(datas));
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //C6 修改功率限额
    public void sendModifyPWR(String cid, int pwr, Handler h) {
        // A null or empty circuit id defaults to "1", and non-numeric text becomes 1 as well.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        // Five-byte payload: bytes 0-1 carry the limit from UDPTooles.shortToBytes, bytes 2-3 stay
        // at default, and byte 4 is the circuit id.
        byte[] bytes = new byte[5];
        byte[] lenBytes = UDPTooles.shortToBytes(pwr);
        bytes[0] = lenBytes[0];
        bytes[1] = lenBytes[1];
        bytes[4] = (byte) CID;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC6);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        L.i("修改功率限额==" + bytesToHexFun1(datas));
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //C8 修改电流限额
    public void sendModifyCUR(String cid, int cur, Handler h) {
        // Same 5-byte layout as sendModifyPWR, with CMD_VER 0xC8.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        // The caller's value is multiplied by 100 before encoding, so 32 is sent as 3200. It must
        // fit in the two bytes shortToBytes writes, which holds for inputs up to 655.
        cur = cur * 100;
        byte[] bytes = new byte[5];
        byte[] lenBytes = UDPTooles.shortToBytes(cur);
        bytes[0] = lenBytes[0];
        bytes[1] = lenBytes[1];
        bytes[4] = (byte) CID;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC8);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        L.i("修改电流限额==" + bytesToHexFun1(datas));
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //c5 修改开关接线方式
    public void sendModifyZNO(String cid, String type, Handler h) {
        // Both arguments default to "1" when null or empty.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        if (type == null || type.length() == 0) {
            type = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        int TYPE = 0;
        if (type != null && type.length() > 0) {
            // The type "-1" means "use the circuit id", so with cid "4" the type byte becomes 4.
            // Any other numeric text is used as given, and non-numeric text becomes 1.
            if (type.equals("-1")) {
                TYPE = CID;
            } else if (Tooles.isNumber(type)) {
                TYPE = Integer.parseInt(type);
            } else {
                TYPE = 1;
            }
        } else {
            TYPE = 1;
        }
        // Two-byte payload: type first, then circuit id. sendModifyControl and
        // sendModifyVisibility also put the value before the id, while sendModifyAutoClose
        // reverses the order.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) TYPE;
        bytes[1] = (byte) CID;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC5);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //c3 修改开关远程控制位
    public void sendModifyControl(String cid, int num, Handler h) {
        // Sends a D3/C3 frame with a 2-byte payload of control flag then circuit id.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        byte[] bytes = new byte[2];
        // The flag is inverted: num 1 sends 0, and every other value, including 0, sends 1.
        bytes[0] = (byte) (num == 1 ? 0 : 1);
        bytes[1] = (byte) CID;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC3);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //0xC4 修改开关显示位
    public void sendModifyVisibility(String cid, int num, Handler h) {
        // Sends a D3/C4 frame with the same inverted flag as sendModifyControl: num 1 sends 0 and
        // anything else sends 1, followed by the circuit id.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (num == 1 ? 0 : 1);
        bytes[1] = (byte) CID;
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xC4);
        data.setUID(UID);
        data.setLen((short) bytes.length);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    //CD 修改断电恢复是否自动分闸保护设备
    public void sendModifyAutoClose(String cid, int num, Handler h) {
        // Sends a D3/CD frame with a 2-byte payload of circuit id then flag, the reverse of the
        // C3, C4 and C5 layouts.
        handler = h;
        if (cid == null || cid.length() == 0) {
            cid = "1";
        }
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        int CID = (cid != null && cid.length() > 0 && Tooles.isNumber(cid)) ? Integer.parseInt(cid) : 1;
        byte[] bytes = new byte[2];
        bytes[0] = (byte) CID;
        // Not inverted here: num 1 sends 1 and every other value sends 0.
        bytes[1] = (byte) (num == 1 ? 1 : 0);
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xCD);
        data.setUID(UID);
        data.setLen((short) 2);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
        L.i("断电恢复是否自动分闸保护设备====>" + bytesToHexFun1(datas));
    }

    //0xD4修改密码
    public void sendChangePassword(String oldPwd, String newPwd, Handler h) {
        // Sends a D3/D4 frame with a 16-byte payload; null passwords are treated as empty strings.
        handler = h;
        String IPAddress = StaticDatas.deviceData.getIp();
        String userId = StaticDatas.userId;
        if (oldPwd == null) {
            oldPwd = "";
        }
        if (newPwd == null) {
            newPwd = "";
        }
        if (userId == null) {
            userId = "";
        }
        String Port = StaticDatas.deviceData.getPort();
        int port = 5918;
        if (Port != null && Port.length() > 0 && Tooles.isNumber(Port)) {
            port = Integer.parseInt(Port);
        }
        int UID = (userId != null && userId.length() > 0 && Tooles.isNumber(userId)) ? Integer.parseInt(userId) : 0;
        // The new password's 8 bytes go first (0-7) and the old password's follow (8-15), each
        // made by getPasswordBytes, so an empty password fills its half with a new 8-byte array
        // and no digest.
        byte[] bytes = new byte[16];
        byte[] newPWD = getPasswordBytes(newPwd);
        byte[] oldPWD = getPasswordBytes(oldPwd);
        System.arraycopy(newPWD, 0, bytes, 0, 8);
        System.arraycopy(oldPWD, 0, bytes, 8, 8);
        UDPSendData data = new UDPSendData();
        data.setCMD((short) 0xD3);
        data.setCMD_VER((short) 0xD4);
        data.setUID(UID);
        data.setLen((short) 16);
        data.setData(bytes);
        byte[] datas = getDatas(data);
        TargetInfo targetInfo = new TargetInfo(IPAddress, port);
        mXUdp.sendMsg(new UdpMsg(datas, targetInfo, TcpMsg.MsgType.Send), false);
    }

    @Override
    public void onStarted(XUdp client) {
    }

    @Override
    public void onStoped(XUdp client) {
    }

    @Override
    public void onError(XUdp client, String msg, Exception throwable) {
        // A send or socket failure is reported to the pending caller as message 10, and only when
        // one is waiting.
        if (handler != null) {
            //失败
            L.i("错误信息：" + client + msg + throwable);
            handler.sendEmptyMessage(10);
        }
        // Cleared in every case, so a late reply after an error is not delivered to that caller.
        handler = null;
    }

    /**
     * Runs on the Looper of the thread that built the manager. Message 1, scheduled by onReceive
     * 300 ms after the first 0xA7 reply, clears the pending Handler and so ends the window in
     * which further 0xA7 replies are still delivered.
     */
    Handler udpHandle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                handler = null;
            }
        }
    };

    /**
     * Checks and routes each incoming datagram. A frame is accepted only when it is at least 20
     * bytes, the header plus CRC size, and starts with 0xF1. Accepted frames must pass the CRC32
     * check, are logged by command, and are then handed whole to the pending Handler.
     */
    @Override
    public void onReceive(XUdp client, UdpMsg msg) {
        byte[] datas = msg.getSourceDataBytes();
        // A frame that is too short, null or has another first byte falls to the else branch at
        // the end: CMD is set to 0 and message 10 is sent.
        if (datas != null&&datas.length>19&&(datas[0]&0xFF)==0xF1) {
            CMD = datas[1]&0xFF;
            int CMD_VER=datas[2]&0xFF;
            byte CMD_VER2 = datas[3];
            // The trailer is read by UDPTooles.bytesToInt from the last four bytes and compared
            // with the CRC32 of everything before it, the same range getDatas checksums when
            // sending.
            int CRC = UDPTooles.bytesToInt(datas, datas.length - 4);
            CRC32 crc32 = new CRC32();
            crc32.update(datas, 0, datas.length - 4);
            long crcL = crc32.getValue();
            // A CRC mismatch posts 10 at once, with no delay, clears the Handler and returns, so
            // the 0xA7 handling below is skipped even for a corrupted 0xA7 reply.
            if (CRC != ((int)crcL) ) {
                //失败
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
                handler = null;
                return;
            }
            // The branches only log which command replied; whatever the command, the result
            // reaches the caller through the same what=9 message below.
            if(CMD==0xB9){
                //设备的用户注册
                L.i("设备的用户注册");
            }else if (CMD == 0xD3 && CMD_VER==0xD2){

                L.i("网络设置");
            }else if (CMD == 0xD3 && CMD_VER==0xD5){

                L.i("获取附近的wifi列表");
            }else if(CMD==0xD3&&CMD_VER==0xA3){
                //漏电检测
                L.i("漏电检测");
            }else if(CMD==0xD3&&CMD_VER==0xA5){
                //自动设置开关地址
                L.i("自动设置开关地址");
            }else if(CMD==0xD3&&(CMD_VER==0xA1||CMD_VER==0xA2)){
                //开关操作
                L.i("开关操作");
            }else if(CMD==0xD3&&CMD_VER==0xC1){
                //修改线路名称
                L.i("修改线路名称");
            }else if(CMD==0xD3&&CMD_VER==0xC6){
                //修改功率限额
                L.i("修改功率限额");
            }else if(CMD==0xD3&&CMD_VER==0xC8){
                //修改电流限额
                L.i("修改电流限额");
            }else if(CMD==0xD3&&CMD_VER==0xC5){
                //修改开关接线方式
                L.i("修改开关接线方式");
            }else if(CMD==0xD3&&CMD_VER==0xC3){
                //修改开关远程控制位
                L.i("修改开关远程控制位");
            }else if(CMD==0xD3&&CMD_VER==0xC4){
                //修改开关显示位
                L.i("修改开关显示位");
            }else if(CMD==0xD3&&CMD_VER==0xD4){
                //修改设备密码
                L.i("修改设备密码");
            }else if(CMD==0xD3&&CMD_VER==0xA6){
                //设定定时操作
                L.i("设定定时操作");
            }else if(CMD==0xA7){
                //查询定时操作
                L.i("查询定时操作");
            }else if(CMD==0xA3){
                //查询统计操作
                L.i("查询统计操作");
            }else if(CMD==0xD3&&CMD_VER==0xAD){
                //异常分闸解锁
                L.i("异常分闸解锁");
            }
            // The raw frame, header and CRC included, is passed in the message's Bundle under
            // "datas" and posted 2000 ms later, so the caller gets what=9 two seconds after the
            // reply arrived.
            if (handler != null) {
                Message message = new Message();
                //成功
                message.what = 9;
                Bundle bundle = new Bundle();
                bundle.putByteArray("datas", datas);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 2000);
            }
        } else {
            // Resetting CMD to 0 here makes the check below clear the Handler after a rejected
            // frame; the failure message is also delayed by 2000 ms.
            CMD = 0;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(10, 2000);
            }
        }
        // Every reply except 0xA7 ends the request by clearing the Handler. For 0xA7 the Handler
        // stays set, so more query reply frames can reach the same caller.
        if (CMD != 0xA7) {
            handler = null;
        } else {
            // Only the first 0xA7 reply after getInstance schedules the 300 ms clear. After that,
            // isFirst stays false until getInstance runs again, so later 0xA7 replies schedule
            // nothing new.
            if (isFirst) {
                isFirst = false;
                udpHandle.sendEmptyMessageDelayed(1, 300);
            }
        }

    }

    @Override
    public void onSended(XUdp client, UdpMsg msg) {
    }
}
