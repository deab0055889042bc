/*
 * Sends statistics query packets to the device over UDP and passes the device's reply back to a
 * caller's Handler. A single shared instance wraps an XUdp client and registers itself as the
 * client's listener. getTongjiMsg stores the caller's handler, builds a framed packet with
 * getDatas and sends it. The listener callbacks then post message 9 with the raw bytes for a valid
 * reply, or message 10 on an error or an invalid reply. The handler is cleared after the first
 * callback, so each query gets at most one answer.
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

public class UDPElectricManager implements UdpClientListener {

    /**
     * The shared instance; stop() clears it, so the next getInstance creates and starts a new one.
     */
    private static UDPElectricManager instance = null;
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private Handler handler;
    private XUdp mXUdp;

    public static UDPElectricManager getInstance() {
        if (instance == null) {
            instance = new UDPElectricManager();
            instance.start();
        }
        return instance;
    }

    /**
     * Both branches stop the object, drop the shared instance and return null.
     */
    public static UDPElectricManager killInstance() {
        if (instance == null) {
            instance = new UDPElectricManager();
            instance.stop();
            instance = null;
        } else {
            instance.stop();
            instance = null;
        }
        return instance;
    }

    /**
     * Binds the receiver to a random local port from 18888 to 19887 with a 12-second receive
     * timeout; the XUdp client and listener are attached only once per object.
     */
    private void start() {
        if (mXUdp == null) {
            mXUdp = XUdp.getUdpClient();
            mXUdp.addUdpClientListener(this);
        }
        Random rand = new Random();
        int i = rand.nextInt(1000);
        UdpClientConfig config = new UdpClientConfig.Builder()
                .setLocalPort(18888 + i).setReceiveTimeout(12 * 1000).create();
        mXUdp.config(config);
        mXUdp.startUdpServer();

    }

    public void stop() {
        instance = null;
        if (mXUdp != null) {
            mXUdp.stopUdpServer();
            mXUdp.removeUdpClientListener(this);
        }
    }

    /**
     * Returns the MD5 hex string converted to bytes and cut to 8 bytes, or 8 zero bytes when the
     * password is null or blank or the conversion throws.
     */
    private byte[] getPasswordBytes(String passwordString) {
        if (passwordString == null || passwordString.trim().length() == 0) {
            return new byte[8];
        }
        try {
            String passwordmd5 = UDPTooles.md5(passwordString);
            return Arrays.copyOf(BytesHexStrTranslate.toBytes(passwordmd5), 8);
        } catch (Exception e) {
            return new byte[8];
        }
    }

    /**
     * Builds a frame of a 16-byte header, the payload and a 4-byte CRC. Bytes 0-3 hold version and
     * command fields, 4-5 the payload length, 6-7 a random packet number, 8-11 the Unix time in
     * seconds and 12-15 the UID. Example: Len 5 gives a 25-byte frame, with the CRC of bytes 0-20
     * stored in 21-24.
     */
    private byte[] getDatas(UDPSendData senDatas) {
        byte[] bytes = new byte[20 + senDatas.getLen()];
        bytes[0] = (byte) senDatas.getPVER();
        bytes[1] = (byte) senDatas.getCMD();
        bytes[2] = (byte) senDatas.getCMD_VER();
        bytes[3] = (byte) senDatas.getCMD_VER2();
        byte[] lenByets = UDPTooles.shortToBytes(senDatas.getLen());
        bytes[4] = lenByets[0];
        bytes[5] = lenByets[1];
        byte[] apduNoBytes = UDPTooles.shortToBytes(UDPTooles.getRandomNumber(1, 65535));
        bytes[6] = apduNoBytes[0];
        bytes[7] = apduNoBytes[1];
        byte[] ts = UDPTooles.intToBytes((int) (new Date().getTime() / 1000));
        bytes[8] = ts[0];
        bytes[9] = ts[1];
        bytes[10] = ts[2];
        bytes[11] = ts[3];
        byte[] uidBytes = UDPTooles.intToBytes(senDatas.getUID());
        bytes[12] = uidBytes[0];
        bytes[13] = uidBytes[1];
        bytes[14] = uidBytes[2];
        bytes[15] = uidBytes[3];
        // The payload must not be longer than getLen or arraycopy throws; a shorter payload leaves
        // the remaining bytes zero.
        if ((senDatas.getData() != null) && (senDatas.getData().length > 0))
            System.arraycopy(senDatas.getData(), 0, bytes, 16, senDatas.getData().length);
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, 0, 16 + senDatas.getLen());
        byte[] crc32Data = UDPTooles.intToBytes((int) crc32.getValue());
        bytes[(bytes.length - 4)] = crc32Data[0];
        bytes[(bytes.length - 3)] = crc32Data[1];
        bytes[(bytes.length - 2)] = crc32Data[2];
        bytes[(bytes.length - 1)] = crc32Data[3];
        return bytes;
    }

    public void getTongjiMsg(int cmd, int channel, Handler msgHadler) {
        // The handler is stored before the checks, so it stays registered even if nothing is sent.
        handler = msgHadler;
        if (StaticDatas.deviceData == null) {
            return;
        }
        DeviceData dv = StaticDatas.deviceData;
        String ip = dv.getIp();
        int isAlarmCmd = 0;
        try {
            // The device version is read as hexadecimal; a value that does not parse leaves 0.
            isAlarmCmd = Integer.valueOf(dv.getVER(), 16);
        } catch (Exception e) {
        }
        String nowUserId = StaticDatas.userId;
        if (nowUserId == null) {
            nowUserId = "";
        }
        // The port defaults to 5918 unless the device port is a numeric string, and the UID
        // likewise falls back to 0.
        int port = 5918;
        if (dv.getPort() != null && dv.getPort().length() > 0 && Tooles.isNumber(dv.getPort())) {
            port = Integer.parseInt(dv.getPort());
        }
        int nowId = 0;
        if (nowUserId != null && nowUserId.length() > 0 && Tooles.isNumber(nowUserId)) {
            nowId = Integer.parseInt(nowUserId);
        }
        byte[] channelBytes = UDPTooles.intToBytes(channel);
        // The payload is the channel as four bytes in UDPTooles.intToBytes order followed by a
        // zero byte, five bytes in all.
        byte[] bytesTemp = new byte[]{channelBytes[0], channelBytes[1], channelBytes[2], channelBytes[3], (byte) 0};
        UDPSendData sendData = new UDPSendData();
        // Example: VER "3F9" is 1017 and selects 0xA9, "3F8" is 1016 and selects 0xA3, and a
        // version of 0 also selects 0xA9.
        if (isAlarmCmd > 1016) {
            sendData.setCMD((short) 0xA9);// 查询统计操作
            L.i("A9");
        } else {
            if (isAlarmCmd > 0) {
                sendData.setCMD((short) 0xA3);// 查询统计操作
            } else {
                sendData.setCMD((short) 0xA9);// 查询统计操作
            }
            L.i("A3");
        }
        // Only 241, 242 and 244 set a command version; for any other cmd this method leaves it as
        // UDPSendData has it.
        if (cmd == 241) {
            sendData.setCMD_VER((short) 0xF1);
            L.i("F1");
        } else if (cmd == 242) {
            sendData.setCMD_VER((short) 0xF2);
            L.i("F2");
        } else if (cmd == 244) {
            sendData.setCMD_VER((short) 0xF4);
            L.i("F4");
        }
        sendData.setUID(nowId);
        sendData.setCMD_VER2((short) 0x1);
        sendData.setData(bytesTemp);
        sendData.setLen((short) bytesTemp.length);
        byte[] send = getDatas(sendData);
        if (ip != null && ip.length() > 0 && !ip.equals("0.0.0.0")) {
            if (Tooles.isValidIP(ip)) {
                TargetInfo targetInfo = new TargetInfo(ip, port);
                mXUdp.sendMsg(new UdpMsg(send, targetInfo, TcpMsg.MsgType.Send), false);
            }
        }
    }

    /**
     * Gives two uppercase hex characters per byte; negative bytes are shifted into 0-255 first, so
     * -1 becomes "FF" and 10 becomes "0A".
     */
    public static String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            int bt = b;
            if (bt < 0) {// 转为无符号值
                bt += 256;
            }

            buf[index++] = HEX_CHAR[bt / 16];
            buf[index++] = HEX_CHAR[bt % 16];
        }
        return new String(buf);
    }

    @Override
    public void onError(XUdp udp, String message, Exception e) {
        if (handler != null) {
            handler.sendEmptyMessage(10);
        }
        handler = null;
    }

    @Override
    public void onReceive(XUdp udp, UdpMsg msg) {
        byte[] datas = msg.getSourceDataBytes();
        // A reply must be at least 20 bytes long, start with 0xF1 and end with the CRC32 of all
        // its other bytes; any other reply reports message 10.
        if ((datas != null) && (datas.length > 19)) {
            int prCOM = datas[0] & 0xFF;
            if (prCOM == 0xF1) {
                int cmd = datas[1] & 0xFF;
                byte cmd_Ver = datas[2];
                byte cmd_Ver2 = datas[3];
                int data_crc32 = UDPTooles.bytesToInt(datas,
                        datas.length - 4);
                CRC32 crc32 = new CRC32();
                crc32.update(datas, 0, datas.length - 4);
                if (data_crc32 != (int) crc32.getValue()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(10);
                    }
                    handler = null;
                    return;
                }
                if (cmd == 0xA3) {
                    L.i("查询统计操作");
                } else if (cmd == 0xA9) {
                    L.i("查询统计操作");
                }
                // A valid reply goes whole, under the key "datas", as message 9; the command byte
                // is only logged.
                if (handler != null) {
                    Message msgData = new Message();
                    msgData.what = 9;
                    Bundle bd = new Bundle();
                    bd.putByteArray("datas", datas);
                    msgData.setData(bd);
                    L.i("msg====>" + msgData);
                    handler.sendMessage(msgData);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(10);
            }
        }
        // Cleared after every packet, so later packets for the same query reach no handler.
        handler = null;
    }

    @Override
    public void onSended(XUdp udp, UdpMsg msg) {

    }

    @Override
    public void onStarted(XUdp udp) {

    }

    @Override
    public void onStoped(XUdp udp) {

    }
}
