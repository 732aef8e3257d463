/*
 * Exercises UdpService through the same broadcasts the screens use. Requests go out on
 * com.selrador.inkjet.udpService with an int cmd extra. Replies come back on
 * com.selrador.inkjet.udpService.receive and are collected into received by a receiver registered
 * in setUp. The service is created in setUp but only started, and so linked to the printer, in
 * tests that call startCommand, which lets the first test see the unlinked case. await idles the
 * main looper so broadcasts are delivered, and drops replies for other commands.
 */
package com.selrador.inkjet.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import app.config.AppConfig;
import app.render.ByteUtils;
import app.util.PrefsUtil;

import com.google.gson.Gson;
import com.selrador.inkjet.mode.DeviceInfoData;
import com.shanghaiyihao.inkjet.R;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.PrinterStandIn;

/** The link to the printer stand-in on 127.0.0.1, driven by the broadcasts the screens send. */
@RunWith(RobolectricTestRunner.class)
public class UdpServiceTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    private final List<Intent> received = new ArrayList<>();
    private Application app;
    private ServiceController<UdpService> service;

    @Before
    public void setUp() throws Exception {
        // Set before the service is built, so it links to the local printer.
        AppConfig.deviceHost = "127.0.0.1";
        printer.start();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.selrador.inkjet.udpService.receive"));
        // Created but not started, so there is no link until a test calls startCommand.
        service = Robolectric.buildService(UdpService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        printer.stop();
    }

    private void send(Intent intent) {
        // Sets the action on the intent passed in and sends that same object.
        app.sendBroadcast(intent.setAction("com.selrador.inkjet.udpService"));
    }

    private Intent command(int cmd) {
        return new Intent().putExtra("cmd", cmd);
    }

    /** Waits (at most 5 s) for the next broadcast with this cmd (and, for 265, this data), dropping older ones. */
    private Intent await(int cmd, int data) throws InterruptedException {
        // 250 rounds of 20 ms, about 5 s.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            while (!received.isEmpty()) {
                // Every queued broadcast is consumed, matching or not. A 265 is matched on its
                // data extra as well, because its progress and result broadcasts differ only
                // there.
                Intent in = received.remove(0);
                if (in.getIntExtra("cmd", 0) == cmd && (cmd != 265 || in.getIntExtra("data", -1) == data)) {
                    return in;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast cmd " + cmd);
    }

    /**
     * Sends the request, then returns the byte data of the matching reply.
     */
    private byte[] await(int cmd, int data, Intent request) throws InterruptedException {
        send(request);
        return await(cmd, data).getByteArrayExtra("data");
    }

    @Test
    public void statusAndFileRequestsFailBeforeTheLinkAndStatusIsThePrintersOnceOpen() throws Exception {
        // Not started yet, so status reports false.
        send(command(257));
        assertFalse(await(257, 0).getBooleanExtra("status", true));
        // file requests fail at once instead of leaving the loading dialog open
        send(command(265).putExtra("file_no", "01").putStringArrayListExtra("file_data", new ArrayList<>()));
        // With no link, the file request is answered at once with data 7.
        await(265, 7);
        send(command(264).putExtra("file_no", "01"));
        // With no link, the file name comes back as "#".
        assertEquals("#", await(264, 0).getStringExtra("file_name"));

        printer.battery = 42;
        // Starting the service now makes the link.
        service.startCommand(0, 1);
        // Drops replies left from the unlinked requests, so the status read next is a fresh one.
        received.clear();
        send(command(257));
        Intent status = await(257, 0);
        assertTrue(status.getBooleanExtra("status", false));
        assertEquals(42, status.getIntExtra("battery", 0));
        assertEquals(printer.prints, status.getIntExtra("prints", 0));
        LocalDateTime date = LocalDateTime.parse(status.getStringExtra("date"), DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        // Within 5 s of the printer's own clock, which allows for the time the round trip takes.
        assertTrue(Math.abs(Duration.between(date, printer.clock()).getSeconds()) < 5);
    }

    @Test
    public void framesWithABadHeadOrTailAreDropped() throws Exception {
        service.startCommand(0, 1);
        // status frames: battery 7 with a bad head, then a bad tail, then battery 9 whole
        byte[] status = {(byte) 0xA5, 0x5A, 0, 16, 0, 1, 1, 7, 0, 0, 0, 0, (byte) 0xE8, 7, 1, 1, 0, 0, 0, (byte) 0xFF, (byte) 0xA8};
        byte[] head = status.clone();
        // Only byte 0 is changed, which breaks the head.
        head[0] = 0x55;
        byte[] tail = status.clone();
        // Only byte 20, the last, is changed, which breaks the tail.
        tail[20] = 0;
        status[7] = 9;
        try (DatagramSocket socket = new DatagramSocket()) {
            for (byte[] frame : new byte[][]{head, tail, status}) {
                // Sent straight to the service's UDP port 12805 from a separate socket, as if the
                // printer had sent them unasked.
                socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 12805));
            }
        }
        int battery;
        // Other status broadcasts may come in between, so loop until one carries 7 or 9. The first
        // such value must be 9, so neither damaged frame ever produced a broadcast.
        do {
            battery = await(257, 0).getIntExtra("battery", 0);
        } while (battery != 7 && battery != 9);
        assertEquals(9, battery);
    }

    @Test
    public void settingsRoundTripAndDeviceInfoLandsInPrefs() throws Exception {
        service.startCommand(0, 1);
        // Read requests are answered with the bytes the printer currently holds.
        assertArrayEquals(printer.printSettings(), await(258, 0, command(258)));
        assertArrayEquals(printer.counterSettings(), await(262, 0, command(262)));
        assertEquals(printer.sound, await(260, 0, command(260))[0]);

        String print = "0201e803050a010150010205";
        // A 259 write is answered on 258 with the bytes now held, which must equal the hex that
        // was sent.
        assertArrayEquals(ByteUtils.hexToBytes(print), await(258, 0, command(259).putExtra("data", print)));
        String counter = "04010a0000002a0000000f270000020000000100" + "0200630000003200000000000000010000000001";
        assertArrayEquals(ByteUtils.hexToBytes(counter), await(262, 0, command(263).putExtra("data", counter)));
        // The printer itself now holds the written counter bytes.
        assertArrayEquals(printer.counterSettings(), ByteUtils.hexToBytes(counter));
        // sound off, clock 2024/05/06 07:08:09
        byte[] system = await(260, 0, command(261).putExtra("data", "00e8070506070809"));
        // Only the first 7 of the 8 bytes are compared. The last one, the seconds, may already
        // have moved on as the printer's clock runs.
        assertArrayEquals(ByteUtils.hexToBytes("00e80705060708"), Arrays.copyOf(system, 7));
        send(command(257));
        // The status date shows the newly set clock, down to the minute.
        assertTrue(await(257, 0).getStringExtra("date").startsWith("2024/05/06 07:08:"));

        send(command(267));
        // No reply is awaited for 267. The device_info preference is polled for up to 5 s until
        // the service has written it.
        for (int i = 0; i < 250 && PrefsUtil.getString(app, "device_info").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(printer.sn, PrefsUtil.getString(app, "device_sn"));
        DeviceInfoData info = new Gson().fromJson(PrefsUtil.getString(app, "device_info"), DeviceInfoData.class);
        assertEquals(printer.exp, info.getExp());
        assertEquals("" + printer.prints, info.getPrint_count());
        assertEquals("1", info.getInk_number());
        // Index 0 and index 3 of the printer's first ink entry land in the first data item.
        assertEquals(printer.inks.get(0)[0], info.getData().get(0).getInk_sn());
        assertEquals(printer.inks.get(0)[3], info.getData().get(0).getCurrent_count());
    }

    @Test
    public void fileSentInChunksIsStoredAndFetchedBackIntoDeviceConfig() throws Exception {
        service.startCommand(0, 1);
        StringBuilder text = new StringBuilder();
        // At least 5500 bytes of text after a 3500-byte header make the file over 9000 bytes.
        // Split into 4000-byte chunks starting at 0, 4000 and 8000, that is three chunks.
        for (int i = 0; text.length() < 5500; i++) {
            text.append("item").append(i).append("=value").append(i).append('\n');
        }
        byte[] config = text.toString().getBytes(StandardCharsets.UTF_8);
        // header: total length, id = last 4 digits of the file name's ms, offset of the config text
        byte[] file = new byte[3500 + config.length];
        // Filler starts at 16, so the header fields in bytes 0 to 15 stay as written below.
        for (int i = 16; i < 3500; i++) {
            file[i] = (byte) (i * 7);
        }
        System.arraycopy(ByteUtils.uInt32ToBytesLe(file.length), 0, file, 0, 4);
        System.arraycopy(ByteUtils.uInt16ToBytesLe(7123), 0, file, 4, 2);
        System.arraycopy(ByteUtils.uInt32ToBytesLe(3500), 0, file, 12, 4);
        System.arraycopy(config, 0, file, 3500, config.length);
        ArrayList<String> chunks = new ArrayList<>();
        for (int at = 0; at < file.length; at += 4000) {
            chunks.add(ByteUtils.toHexString(Arrays.copyOfRange(file, at, Math.min(file.length, at + 4000))));
        }
        assertEquals(3, chunks.size());

        // The filename's digits end in 7123, the id written into the header.
        send(command(265).putExtra("file_no", "03").putExtra("filename", "3-1717171717123").putStringArrayListExtra("file_data", chunks));
        // The first progress broadcast, with data -5, reads file_distributed followed by (2/3).
        assertEquals(app.getString(R.string.file_distributed) + "(2/3)", await(265, -5).getStringExtra("data1"));
        // Data 0 marks the whole file as sent.
        await(265, 0);
        // The printer's slot 3 holds the exact bytes, header included.
        assertArrayEquals(file, printer.slot(3));

        send(command(264).putExtra("file_no", "03"));
        String name = await(264, 0).getStringExtra("file_name");
        assertTrue(name, name.startsWith("3-"));
        // Only the config text from offset 3500 on is saved, under DeviceConfig with the returned
        // name.
        File saved = new File(Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/" + name + ".config");
        assertArrayEquals(config, Files.readAllBytes(saved.toPath()));
        Map<?, ?> fileData = (Map<?, ?>) PrefsUtil.getObject(app, "file_data");
        assertNotNull(fileData);
        // The file_data map keys slot "03" to the name without its "3-" prefix.
        assertEquals(name.substring(2), fileData.get("03"));
        // a slot never filled: the printer's negative chunk counter is "no file"
        send(command(264).putExtra("file_no", "05"));
        assertEquals("#", await(264, 0).getStringExtra("file_name"));
    }
}
