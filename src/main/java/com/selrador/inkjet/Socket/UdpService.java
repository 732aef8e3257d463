/*
 * Runs a started Android service that exchanges binary frames with one device over UDP: it binds
 * local port 12805, sends to AppConfig.deviceHost on port 12800, and bridges traffic to the rest
 * of the app through broadcasts. Other components send "com.selrador.inkjet.udpService" intents
 * with a numeric cmd, which WifiBroadcastReceiver turns into outgoing frames. Replies are parsed
 * on a dedicated receive thread and re-broadcast as "com.selrador.inkjet.udpService.receive"
 * intents. onStartCommand must run first to open the socket and start the receive thread and
 * heartbeat. stopConnection tears all of these down, and also runs on Wi-Fi loss or after 90 s of
 * silence.
 */
package com.selrador.inkjet.Socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import app.util.DebugLog;
import app.util.PrefsUtil;
import app.inkjet.core.ui.PaddingFormatter;
import app.dialog.wifi.WifiLinker;
import app.render.ByteUtils;
import app.render.PeriodicTimer;
import common.android.base.util.FileHelper;
import lib.util.CommonUtil;
import app.config.AppConfig;
import com.google.gson.Gson;

import com.selrador.inkjet.MyApplication;
import com.selrador.inkjet.mode.DeviceInfoData;
import com.shanghaiyihao.inkjet.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 连接UDP管理
 */
public class UdpService extends Service {

    /**
     * Sized to match the setLength(4096) reset after each packet; every receive reuses this one
     * array, so payloads are copied out before the next receive.
     */
    public byte[] receiveBuffer = new byte[4096];
    /**
     * Receive packet backed by receiveBuffer; openSocket creates it and stopConnection sets it to
     * null, which is why the receive loop checks it for null.
     */
    public DatagramPacket packet;
    /**
     * Static, so every instance shares it; set by startClientThread and cleared by
     * broadcastStopped or stopConnection, and the receive loop and every cmd handler test it.
     */
    public static boolean running;
    public Thread clientThread;
    public DatagramSocket socket;
    /**
     * Millisecond time of the last successful receive or reset; the heartbeat measures silence
     * against it, so each path that starts or restarts traffic resets it to now.
     */
    public long lastReceiveTime = 0;
    public ExecutorService executor;
    public WifiLinker wifiHelper;
    public WifiBroadcastReceiver wifiReceiver;
    public PeriodicTimer heartbeatTimer;
    /**
     * Cancelled and cleared when a 0x09 ack arrives and in stopConnection; sendNextChunk resets
     * lastReceiveTime only while this is null.
     */
    public PeriodicTimer timeoutTimer;
    /**
     * When true, startHeartbeat requests device info (frame 0B) two seconds after starting;
     * cleared only after saveDeviceInfo parses and stores the data, and set again when Wi-Fi
     * connects to an SSID containing "Mini".
     */
    public boolean deviceInfoPending = true;
    /**
     * Placed in front of the payload of 08 and 09 frames and used as the key of the "file_data"
     * preference map; saveReceivedFile parses it as a decimal integer.
     */
    public String fileNo = "01";
    public String fileName = "01";
    /**
     * Shared by both directions: during a download it is the total packet count (byte 2 of the
     * first packet plus one); during an upload it is the number of fileData entries not yet sent.
     */
    public int chunkCount = 0;
    /**
     * Upload total, set together with chunkCount by cmd 265 and used for the progress text and to
     * index fileData.
     */
    public int totalChunks = 0;
    public byte[] fileContent;
    public byte[][] chunks;
    public int fileLength;
    /**
     * True from cmd 264 until the next 0x08 or 0x0B packet is handled, marking that packet as the
     * first of a transfer so the buffers and counters are rebuilt from it.
     */
    public boolean receivingFile = false;
    public List<String> fileData;
    /**
     * Index of the download packet most recently requested; cmd 264 resets it to 0 and each
     * accepted packet advances it by one.
     */
    public int chunkIndex = 0;

    /**
     * Accepts only frames of at least 10 bytes with two fixed leading and two fixed trailing
     * bytes, 0x01 in byte 6, and a little-endian 16-bit value in bytes 3-4 equal to the frame
     * length minus 5; a 12-byte frame must carry 0x07, 0x00 there. The minimum length keeps the
     * payload slices of length-9 and length-10 in receiveLoop non-negative.
     */
    public final boolean isValidPacket(byte[] packet) {
        int length = packet.length;
        if (length < 10) {
            DebugLog.e("\u6570\u636e\u957f\u5ea6\u5f02\u5e38  " + length);
            return false;
        }
        if (!(packet[0] == (byte) 0xA5 && packet[1] == 0x5A && packet[length - 2] == (byte) 0xFF && packet[length - 1] == (byte) 0xA8)) {
            DebugLog.e("\u5305\u5934\u5305\u5c3e\u5f02\u5e38");
            return false;
        }
        if (packet[6] != 0x01) {
            DebugLog.e("\u89d2\u8272\u5f02\u5e38");
            return false;
        }
        if (ByteUtils.readUInt16Le(new byte[]{packet[3], packet[4]}) != (length - 5)) {
            DebugLog.e("\u6570\u636e\u6709\u6548\u957f\u5ea6\u5f02\u5e38");
            return false;
        }
        return true;
    }

    /**
     * Writes the bytes verbatim to Inkjet/Temp/device_info.csv under external storage, then reads
     * the file back as text. The first line is skipped. The next line, if it has exactly four
     * comma-separated fields, becomes the DeviceInfoData header and its first field becomes the
     * "device_sn" preference. The line after that is ignored, and every later four-field line
     * becomes a DataBean. The result is stored as JSON under "device_info" and clears
     * deviceInfoPending. A write failure returns early and leaves the flag set.
     */
    public final void saveDeviceInfo(byte[] packet) {
        String path = Environment.getExternalStorageDirectory() + "/Inkjet/Temp/";
        String path1 = path + "device_info.csv";
        FileHelper.makeDirs(Environment.getExternalStorageDirectory() + "/Inkjet/Temp/");
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path1);
            outputStream.write(packet, 0, packet.length);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        FileInputStream fis;
        try {
            fis = new FileInputStream(path1);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            DeviceInfoData data = new DeviceInfoData();
            List<DeviceInfoData.DataBean> list = new ArrayList<>();
            int key = 0;
            br.readLine();
            while ((line = br.readLine()) != null) {
                DebugLog.e(line);
                if (key == 0) {
                    String[] row = line.split(",");
                    // Any other field count leaves data as the empty DeviceInfoData created above
                    // and does not update the serial number.
                    if (row.length == 4) {
                        data = new DeviceInfoData(row[0], row[1], row[2], row[3]);
                        // 设置sn
                        PrefsUtil.putString(MyApplication.getApp(), "device_sn", row[0]);
                    }
                }
                if (key >= 2) {
                    String[] row = line.split(",");
                    if (row.length == 4) {
                        list.add(new DeviceInfoData.DataBean(row[0], row[1], row[2], row[3]));
                    }
                }
                key++;
            }
            br.close();
            // The list is attached even when empty, and the JSON replaces any earlier
            // "device_info" value instead of merging with it.
            data.setData(list);
            String json = new Gson().toJson(data);
            PrefsUtil.putString(MyApplication.getApp(), "device_info", json);
            deviceInfoPending = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles a downloaded file from its packet payloads and writes it to
     * Inkjet/DeviceConfig/<fileNo>-<millis>.config. It then broadcasts cmd 264 with the file name,
     * or with "#" when the chunks are inconsistent or writing fails. The first chunk carries a
     * 32-bit little-endian value at offset 12 that gives how many leading bytes to skip, counted
     * in 4000-byte chunks. totalLength is how many bytes of the last chunk are written.
     */
    public final void saveReceivedFile(byte[][] bytes, int totalLength) {
        long time = System.currentTimeMillis();
        Map<String, String> map = (Map<String, String>) PrefsUtil.getObject(MyApplication.getApp(), "file_data");
        if (map == null) {
            map = new HashMap<>();
        }
        // The time is recorded against fileNo before the write is attempted, so the map changes
        // even when the save later fails.
        map.put(fileNo, "" + time);
        // Integer.valueOf drops leading zeros, so fileNo "01" with time T gives the name "1-T".
        String fileName = "" + Integer.valueOf(fileNo) + "-" + time;
        PrefsUtil.putObject(MyApplication.getApp(), "file_data", map);

        String cong = Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/";
        String path = cong + fileName + ".config";
        FileHelper.makeDirs(Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/");
        Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
        receiverIntent.putExtra("cmd", 264);
        OutputStream outputStream = null;
        try {
            if (bytes.length == 0 || bytes[0] == null || bytes[0].length < 16) {
                throw new IOException("file header incomplete");
            }
            int length = ByteUtils.readUInt32LeAt(bytes[0], 12);
            if (length < 0) {
                throw new IOException("file length out of range: " + length);
            }
            int difference;
            int sub;
            // Splits the skip count into whole chunks and a remainder. Length 9000 gives
            // difference 2 and sub 1000, so output starts at byte 1000 of chunks[2]. Length 8000
            // gives difference 2 and sub 0. Both branches compute length / 4000 and length % 4000.
            if (length % 4000 == 0) {
                difference = length / 4000;
                sub = 0;
            } else {
                difference = length / 4000;
                sub = length % 4000;
            }
            // Rejects a skip point beyond the received chunks, a remainder past the end of its
            // chunk, or a totalLength larger than the last chunk, so the copyRange calls below
            // cannot throw.
            if (difference >= bytes.length || bytes[difference] == null || sub > bytes[difference].length
                    || bytes[bytes.length - 1] == null || totalLength < 0 || totalLength > bytes[bytes.length - 1].length) {
                throw new IOException("file length out of range: " + length);
            }
            for (int i = difference; i < bytes.length; i++) {
                if (bytes[i] == null) {
                    throw new IOException("file chunk missing: " + i);
                }
            }
            byte[] firstSp = copyRange(bytes[difference], sub, (bytes[difference].length - sub));
            byte[] lastSp = copyRange(bytes[bytes.length - 1], 0, (totalLength));
            outputStream = new FileOutputStream(path);
            // Writes the tail of the start chunk, every middle chunk whole, then the first
            // totalLength bytes of the last chunk. With chunks 0 to 4 and difference 2, that is
            // firstSp, chunks[3], lastSp. When the start chunk is also the last, the i == 0 branch
            // wins and only firstSp is written.
            for (int i = 0; i < (bytes.length - difference); i++) {
                if (i == 0) {
                    outputStream.write(firstSp, 0, firstSp.length);
                } else if (i == (bytes.length - difference - 1)) {
                    outputStream.write(lastSp, 0, lastSp.length);
                } else {
                    outputStream.write(bytes[i + difference], 0, bytes[i + difference].length);
                }
            }
            outputStream.flush();
            outputStream.close();
            DebugLog.e("\u6587\u4ef6\u4fdd\u5b58\u6210\u529f");
            receiverIntent.putExtra("file_name", fileName);
        } catch (IOException e) {
            e.printStackTrace();
            receiverIntent.putExtra("file_name", "#");
        }
        sendBroadcast(receiverIntent);
    }

    /**
     * Runs on clientThread until running is cleared: it blocks in socket.receive, stamps
     * lastReceiveTime, validates the frame and dispatches on the command code in byte 5. Most
     * codes are forwarded as a receive broadcast and some are answered with a reply frame. 0x08
     * and 0x0B drive multi-packet transfers through the shared transfer fields. A receive failure
     * ends the loop and broadcasts the stopped state; this includes the SocketException raised
     * when stopConnection closes the socket.
     */
    public final void receiveLoop() {
        // 如果线程正在运行
        while (running) {
            try {
                //正在接收UDP数据...
                if (socket != null) {
                    socket.receive(packet);
                }
                lastReceiveTime = System.currentTimeMillis();
                DebugLog.d("receive packet success...");
            } catch (IOException e) {
                DebugLog.e("UDP\u6570\u636e\u5305\u63a5\u6536\u5931\u8d25\uff01\u7ebf\u7a0b\u505c\u6b62");
                running = false;
                broadcastStopped();
                e.printStackTrace();
                return;
            }
            if (packet != null && packet.getLength() != 0) {
                // Copied out of receiveBuffer because the next receive overwrites it, while slices
                // of this data outlive the iteration.
                byte[] receiveData = copyRange(packet.getData(), 0, packet.getLength());
                String receiveMessage = ByteUtils.toHexString(receiveData);
                DebugLog.d("receiveMessage: dataLength" + packet.getLength());
                if (isValidPacket(receiveData)) {
                    DebugLog.d("code:" + receiveData[5] + "    " + receiveMessage + " from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                    //接收广播
                    Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
                    // An intent is broadcast after every valid frame, including codes that only
                    // send a reply or match no case; those broadcasts carry no cmd extra.
                    switch (receiveData[5]) {
                        case 0x01:
                            receiverIntent.putExtra("cmd", 257);
                            // Fixed layout: battery is byte 7 read as a signed byte, and the print
                            // count is 32-bit little-endian at offset 8. A 16-bit value at 12 is
                            // followed by bytes 14-18, each zero-padded to two digits, forming an
                            // "N/NN/NN NN:NN:NN" string.
                            int battery = receiveData[7];
                            int prints = ByteUtils.readUInt32LeAt(receiveData, 8);
                            String time = ByteUtils.readUInt16LeAt(receiveData, 12) + "/" + PaddingFormatter.pad(receiveData[14], 2) + "/" + PaddingFormatter.pad(receiveData[15], 2) + " " + PaddingFormatter.pad(receiveData[16], 2) + ":" + PaddingFormatter.pad(receiveData[17], 2) + ":" + PaddingFormatter.pad(receiveData[18], 2);
                            receiverIntent.putExtra("battery", battery);
                            receiverIntent.putExtra("prints", prints);
                            receiverIntent.putExtra("date", time);
                            receiverIntent.putExtra("status", running);
                            break;
                        case 0x02:
                            receiverIntent.putExtra("cmd", 258);
                            // The payload is bytes 7 through length-3, dropping the header fields
                            // and the two trailing bytes.
                            receiverIntent.putExtra("data", copyRange(receiveData, 7, (receiveData.length - 9)));
                            break;
                        case 0x03:
                            sendPacket(ByteUtils.buildFrame("02")); // 回复
                            break;
                        case 0x04:
                            receiverIntent.putExtra("cmd", 260);
                            receiverIntent.putExtra("data", copyRange(receiveData, 7, (receiveData.length - 9)));
                            break;
                        case 0x05:
                            sendPacket(ByteUtils.buildFrame("04")); // 回复
                            break;
                        case 0x06:
                            receiverIntent.putExtra("cmd", 262);
                            receiverIntent.putExtra("data", copyRange(receiveData, 7, (receiveData.length - 9)));
                            break;
                        case 0x07:
                            sendPacket(ByteUtils.buildFrame("06")); // 回复
                            break;
                        case 0x08:
                            // Byte 2 is a signed countdown of packets still to come after this
                            // one; a negative value is reported as a failed download, cmd 264 with
                            // "#".
                            if (receiveData[2] < 0) {
                                receiverIntent.putExtra("cmd", 264);
                                receiverIntent.putExtra("file_name", "#");
                            } else {
                                if (receivingFile) {
                                    Map<String, String> map = (Map<String, String>) PrefsUtil.getObject(MyApplication.getApp(), "file_data");
                                    if (map == null) {
                                        map = new HashMap<>();
                                    }
                                    // The stored entry's last four characters are parsed as an
                                    // integer; if they equal the 16-bit value at offset 12, the
                                    // transfer ends here with cmd 409. No chunk is stored or
                                    // requested, and receivingFile stays true.
                                    if (map.containsKey(fileNo)) {
                                        String old = map.get(fileNo);
                                        String crc = old.substring(old.length() - 4);
                                        int receivedCrc = ByteUtils.readUInt16LeAt(receiveData, 12);
                                        if (receivedCrc == Integer.parseInt(crc)) {
                                            receiverIntent.putExtra("cmd", 409);
                                            receiverIntent.putExtra("file_name", fileName);
                                            DebugLog.e("\u6587\u4ef6\u6821\u9a8c\u4e00\u6837");
                                            break;
                                        }
                                    }
                                    // Download payloads start at byte 8, skipping byte 7, and end
                                    // before the two trailing bytes. The first packet fixes
                                    // chunkCount: byte 2 of 3 gives 4 packets, so progress reads
                                    // 1/4, 2/4, 3/4, 4/4 as byte 2 counts down 3, 2, 1, 0.
                                    fileContent = copyRange(receiveData, 8, (receiveData.length - 10));
                                    DebugLog.e(ByteUtils.toHexString(new byte[]{receiveData[7]}));
                                    receivingFile = false;
                                    chunkCount = receiveData[2] + 1;
                                    chunks = new byte[chunkCount][fileContent.length];
                                } else {
                                    fileContent = CommonUtil.concat(fileContent, copyRange(packet.getData(), 8, (packet.getLength() - 10)));
                                }

                                int pi = receiveData[2];
                                receiverIntent.putExtra("cmd", 265);
                                receiverIntent.putExtra("data", -5);
                                receiverIntent.putExtra("data1", getResources().getString(R.string.file_synchronization) + "(" + (chunkCount - pi) + "/" + chunkCount + ")");
                                // Stored by the requested index, not by byte 2, so packets are
                                // placed in the order they were requested.
                                chunks[chunkIndex] = copyRange(receiveData, 8, (receiveData.length - 10));
                                // A countdown of 0 marks the final packet; its payload length
                                // becomes the totalLength passed to saveReceivedFile.
                                if (receiveData[2] == 0) {
                                    fileContent = copyRange(packet.getData(), 8, (packet.getLength() - 10));
                                    fileLength = fileContent.length;
                                    saveReceivedFile(chunks, fileLength);

                                } else if (chunkCount <= 0xC7 && (chunkIndex + 1) < chunkCount) {
                                    // Reached while more packets are expected (chunkIndex + 1 <
                                    // chunkCount); the advanced index goes out as one hex byte
                                    // after fileNo in an 08 request, so each packet is fetched on
                                    // demand.
                                    chunkIndex += chunkIndex <= 0xC7 ? 1 : 0;
                                    sendPacket(ByteUtils.buildFrame("08", fileNo + ByteUtils.toHexString(new byte[]{(byte) chunkIndex})));
                                } else {
                                    receiverIntent.putExtra("cmd", 409);
                                    receiverIntent.putExtra("file_name", fileName);
                                    DebugLog.e("\u5305\u5f02\u5e38");
                                }

                            }
                            break;
                        case 0x09:
                            // 0x09 acknowledges an uploaded entry, so any pending timeoutTimer is
                            // cancelled before deciding what to send next.
                            if (timeoutTimer != null) {
                                timeoutTimer.cancelAll();
                                timeoutTimer = null;
                            }
                            receiverIntent.putExtra("cmd", 265);
                            // Byte 7 of 0 means accepted. With totalChunks 3, cmd 265 sends entry
                            // 0 and leaves chunkCount at 2. The next two acks send the remaining
                            // entries and report 2/3, then 3/3. The ack arriving at chunkCount 0
                            // reports data 0. Any non-zero byte 7 reports data 7.
                            if (receiveData[7] == 0) {
                                if ((chunkCount - 1) >= 0) {
                                    sendNextChunk();
                                    receiverIntent.putExtra("data", -5);
                                    receiverIntent.putExtra("data1", getResources().getString(R.string.file_distributed) + "(" + (totalChunks - chunkCount) + "/" + totalChunks + ")");
                                } else {
                                    receiverIntent.putExtra("data", 0);
                                }
                            } else {
                                receiverIntent.putExtra("data", 7);
                            }
                            break;
                        case 0x0B: // 设备信息接收
                            // A negative countdown is ignored here, and the broadcast that follows
                            // carries no cmd.
                            if (receiveData[2] < 0) {
                            } else {
                                if (receivingFile) {
                                    fileContent = copyRange(receiveData, 8, (receiveData.length - 10));
                                    DebugLog.e(ByteUtils.toHexString(new byte[]{receiveData[7]}));
                                    receivingFile = false;
                                }
                                // Only the payload of the packet with countdown 0 reaches
                                // saveDeviceInfo. It runs from byte 7 to before the two trailing
                                // bytes, and earlier packets of the same transfer are not combined
                                // with it.
                                if (receiveData[2] == 0) {
                                    fileContent = copyRange(packet.getData(), 7, (packet.getLength() - 9));
                                    fileLength = fileContent.length;
                                    saveDeviceInfo(fileContent);
                                }
                            }
                            break;
                    }

                    sendBroadcast(receiverIntent);
                    // 每次接收完UDP数据后，重置长度。否则可能会导致下次收到数据包被截断。
                    if (packet != null) {
                        packet.setLength(4096);
                    }
                } else {
                    // Invalid frames are reported as cmd 409 with no detail, and the packet length
                    // is reset so the next receive can use the whole buffer.
                    DebugLog.d(receiveMessage + " from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                    //接收异常广播
                    Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
                    receiverIntent.putExtra("cmd", 409);
                    sendBroadcast(receiverIntent);
                    if (packet != null) {
                        packet.setLength(4096);
                    }
                }
            } else {
                DebugLog.e("\u65e0\u6cd5\u63a5\u6536UDP\u6570\u636e\u6216\u8005\u63a5\u6536\u5230\u7684UDP\u6570\u636e\u4e3a\u7a7a");
            }
        }
    }

    /**
     * Clears running, so receiveLoop exits after its current iteration, and broadcasts cmd 257
     * with status false; the socket, thread and timers are left as they are.
     */
    public void broadcastStopped() {
        running = false;
        Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
        receiverIntent.putExtra("cmd", 257);
        receiverIntent.putExtra("status", running);
        sendBroadcast(receiverIntent);
    }

    /**
     * 发送下一个文件
     */
    public final void sendNextChunk() {
        // Decrements first, so the entry sent is fileData[totalChunks - chunkCount - 1] and the
        // trailing byte is the count still left. With 3 entries, the calls send index 0 with 02,
        // index 1 with 01, then index 2 with 00.
        chunkCount--;
        sendPacket(ByteUtils.buildFrame("09", fileNo + fileData.get(totalChunks - chunkCount - 1), ByteUtils.toHexString(new byte[]{(byte) chunkCount})));
        // Restarts the heartbeat's silence window for each sent entry while no timeoutTimer is
        // active.
        if (timeoutTimer == null) {
            lastReceiveTime = System.currentTimeMillis();
        }
    }

    /**
     * @param bytes 要发送的数据（bytes 不能为null，但可以是 new byte[0]）
     */
    public void sendPacket(final byte[] bytes) {
        StackTraceElement st = new Exception().getStackTrace()[1];

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append(st.getFileName()).append(" | ");
        buffer.append(st.getLineNumber()).append(" | ");
        buffer.append(st.getMethodName()).append("()");
        buffer.append("]");
        // Sending runs on the executor because callers include onReceive on the main thread, where
        // Android forbids network I/O; the host lookup also happens on the worker.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(AppConfig.deviceHost);
                    // 发送udp数据包
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 12800);
                    // The socket field is read when the task runs, so a send queued just before
                    // stopConnection is dropped without error; every exception is only logged.
                    if (socket != null) {
                        socket.send(packet);
                    }
                    DebugLog.d("\u6570\u636e\u53d1\u9001\u6210\u529f");


                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each timer tick checks the time since the last receive. Above 90 s the link is declared lost
     * and torn down; above 21 s a 01 ping is sent. For example, 25 s of silence triggers a ping
     * and 95 s triggers a stop. One ping also goes out at once, and while deviceInfoPending is set
     * a 0B request follows 2 s later.
     */
    public final void startHeartbeat() {
        heartbeatTimer = new PeriodicTimer();
        /** 设置调度监听器 */
        heartbeatTimer.setOnScheduleListener(new PeriodicTimer.ScheduleListener() {
            @Override
            public void onTick() {
                long difference = System.currentTimeMillis() - lastReceiveTime;
                if (difference > 90 * 1000) {
                    DebugLog.d("\u8d85\u65f6\uff0c\u5bf9\u65b9\u5df2\u7ecf\u4e0b\u7ebf");
                    // Reset so that ticks arriving after the teardown do not see the same stale
                    // gap again.
                    lastReceiveTime = System.currentTimeMillis();
                    broadcastStopped();
                    stopConnection();
                } else if (difference > 21 * 1000) {
                    sendPacket(ByteUtils.buildFrame("01"));
                }
            }
        });
        heartbeatTimer.schedule(0, 10 * 1000);
        sendPacket(ByteUtils.buildFrame("01"));
        if (deviceInfoPending) {
            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a Looper thread, such as the main thread that calls onStartCommand.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPacket(ByteUtils.buildFrame("0B"));
                }
            }, 2 * 1000);
        }
    }

    /**
     * 启动UDP接收线程并开始心跳
     */
    public final void startClientThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.d("clientThread is running...");
                receiveLoop();
            }

        });
        /* 启动工作线程 */
        running = true;
        // running is set before start so the loop's first check passes, and the heartbeat starts
        // only after the receive thread exists, so a reply to its first ping can be received.
        clientThread.start();
        startHeartbeat();
    }

    // 创建一个WIFI广播接收者
    public class WifiBroadcastReceiver extends BroadcastReceiver {  //自定义WIFI广播接收者
        /**
         * Runs on the main thread for Wi-Fi system broadcasts and for the app's own
         * "com.selrador.inkjet.udpService" commands. Loss of Wi-Fi tears the link down. Commands
         * are keyed by the cmd extra: for example, 259, 261 and 263 forward their "data" string as
         * the payload of frames 03, 05 and 07. Commands are dropped while running is false unless
         * a case replies otherwise.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        DebugLog.d("\u5df2\u7ecf\u5173\u95ed");
                        // Only the disabled state stops the connection; the transitional states
                        // are just logged.
                        stopConnection();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        DebugLog.d("\u6b63\u5728\u5173\u95ed");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        DebugLog.d("\u5df2\u7ecf\u6253\u5f00");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        DebugLog.d("\u6b63\u5728\u6253\u5f00");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        DebugLog.d("\u672a\u77e5\u72b6\u6001");
                        break;

                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                DebugLog.d("wifi\u8fde\u63a5\u7f51\u7edc\u72b6\u6001\u53d8\u5316\uff1a" + networkInfo.toString());
                // A disconnect stops the link, and so does connecting to an SSID without "Mini";
                // connecting to one with "Mini" only re-arms the device-info request. Neither case
                // reopens the socket: within this class only onStartCommand calls openSocket.
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    stopConnection();
                    wifiHelper.getConnectionInfo();
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    DebugLog.info("wifi\u5df2\u8fde\u63a5");
                    WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                    DebugLog.d(wifiInfo.getSSID());
                    if (wifiInfo.getSSID().contains("Mini")) {
                        DebugLog.e("1");
                        deviceInfoPending = true; // 判断包含Mini再获取设备信息
                    } else {
                        DebugLog.e("2");
                        stopConnection();
                    }
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    DebugLog.info("wifi\u6b63\u5728\u8fde\u63a5");
                    wifiHelper.getConnectionInfo();
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                DebugLog.info("\u7f51\u7edc\u5217\u8868\u53d8\u5316\u4e86");
            } else if (intent.getAction().equals("com.selrador.inkjet.udpService")) {
                // A missing cmd defaults to 0, which matches no case.
                int cmd = intent.getIntExtra("cmd", 0);
                String data;
                switch (cmd) {
                    case 257:
                        // Pings when connected; otherwise it answers at once with status false, so
                        // the caller still receives a status reply.
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("01"));
                        } else {
                            Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
                            receiverIntent.putExtra("cmd", 257);
                            receiverIntent.putExtra("status", running);
                            sendBroadcast(receiverIntent);
                        }
                        break;
                    case 258:
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("02"));
                        }
                        break;
                    case 259:
                        data = intent.getStringExtra("data");
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("03", data));
                        }
                        break;
                    case 260:
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("04"));
                        }
                        break;
                    case 261:
                        data = intent.getStringExtra("data");
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("05", data));
                        }
                        break;
                    case 262:
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("06"));
                        }
                        break;
                    case 263:
                        data = intent.getStringExtra("data");
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("07", data));
                        }
                        break;
                    case 264:
                        if (running) {
                            // Starts a download: chunkIndex and receivingFile are reset before
                            // requesting packet 0, so the first 0x08 reply rebuilds the chunk
                            // buffers.
                            chunkIndex = 0;
                            fileNo = intent.getStringExtra("file_no");
                            receivingFile = true;
                            sendPacket(ByteUtils.buildFrame("08", fileNo + ByteUtils.toHexString(new byte[]{(byte) chunkIndex})));
                        } else {
                            // 未连接: 立即回复失败, 否则加载框不会关闭
                            Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
                            receiverIntent.putExtra("cmd", 264);
                            receiverIntent.putExtra("file_name", "#");
                            sendBroadcast(receiverIntent);
                        }

                        break;

                    case 265:
                        if (running) {
                            // Starts an upload: both counters take the list size, and
                            // sendNextChunk sends the first entry; each later entry goes out on a
                            // 0x09 ack. Without a connection it answers cmd 265 with data 7.
                            fileNo = intent.getStringExtra("file_no");
                            fileName = intent.getStringExtra("filename");
                            fileData = intent.getStringArrayListExtra("file_data");
                            chunkCount = totalChunks = fileData.size();
                            sendNextChunk();

                        } else {
                            Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
                            receiverIntent.putExtra("cmd", 265);
                            receiverIntent.putExtra("data", 7);
                            sendBroadcast(receiverIntent);
                        }
                        break;
                    case 267:
                        if (running) {
                            sendPacket(ByteUtils.buildFrame("0B"));
                        }
                        break;

                }

            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands and
        // broadcasts.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (wifiReceiver == null) {
            wifiReceiver = new WifiBroadcastReceiver();
            IntentFilter mWiFiFilter = new IntentFilter();
            mWiFiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi是打开还是关闭
            mWiFiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//监听wifi是否连接
            mWiFiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//监听扫描到的网络列表是否变化了
            mWiFiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mWiFiFilter.addAction("com.selrador.inkjet.udpService");
            // Only senders holding the app's signature permission (the app itself, the system) reach it
            registerReceiver(wifiReceiver, mWiFiFilter, "com.shanghaiyihao.inkjet.permission.UDP_SERVICE", null);
        }
        // Pool size scales with the core count; each sendPacket is one short task, and shutdown in
        // onDestroy lets sends already queued finish.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 5);
        // Initialised so that the heartbeat does not count the time before the first start as
        // silence.
        lastReceiveTime = System.currentTimeMillis();
        wifiHelper = new WifiLinker(this);
        wifiHelper.start();

    }

    @Override
    public void onDestroy() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        // The connection is stopped before the executor shuts down, so no new sends are queued by
        // the heartbeat afterwards.
        stopConnection();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start so that a restart after a long gap does not hit the 90 s limit on
        // the first tick.
        lastReceiveTime = System.currentTimeMillis();
        openSocket();
        DebugLog.e("ssss");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing while a socket exists, so repeated start commands do not spawn extra receive
     * threads. If binding port 12805 fails, the error is logged and neither the thread nor the
     * heartbeat starts. After stopConnection has cleared the packet, it is rebuilt over the same
     * receiveBuffer.
     */
    public void openSocket() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket(12805);
            if (packet == null) {
                packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            }
            startClientThread();

        } catch (SocketException e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears running and broadcasts cmd 257 with status false, then drops the packet, interrupts
     * the thread, closes the socket and cancels both timers. Interrupting does not unblock
     * DatagramSocket.receive, but closing the socket does: the loop then throws and calls
     * broadcastStopped, so listeners may see a second stopped broadcast. Afterwards openSocket can
     * connect again.
     */
    public void stopConnection() {
        running = false;
        Intent receiverIntent = new Intent("com.selrador.inkjet.udpService.receive");
        receiverIntent.putExtra("cmd", 257);
        receiverIntent.putExtra("status", running);
        sendBroadcast(receiverIntent);
        packet = null;
        if (clientThread != null) {
            clientThread.interrupt();
            clientThread = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancelAll();
            heartbeatTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancelAll();
            timeoutTimer = null;
        }
    }

    /**
     * 字节拷贝
     */
    public static byte[] copyRange(byte[] source, int start, int maxLength) {
        // Returns a new array of exactly maxLength bytes copied from start. A negative maxLength
        // throws NegativeArraySizeException, and a range past the end throws
        // IndexOutOfBoundsException, so callers bound both first. For a 10-byte frame,
        // copyRange(data, 8, 0) returns an empty array.
        byte[] target = new byte[maxLength];
        System.arraycopy(source, start, target, 0, maxLength);
        return target;
    }
}
