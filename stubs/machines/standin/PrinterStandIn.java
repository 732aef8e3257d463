package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the handheld inkjet printer (an outside machine): a UDP program on 127.0.0.1 (port 12800 by
 * default) that answers the frames UdpService sends, laid out as answer and frame below describe. It keeps its
 * state (battery, print count, clock, sound, print / counter settings, ten file slots, ink cartridges) and
 * computes every reply from it, replying to the sender's address and port.
 * In-process: {@code new PrinterStandIn().start()} ... {@code stop()}; alone: {@code main([port])}.
 */
public class PrinterStandIn {
    public static final int CHUNK = 4000;

    public int battery = 85;
    public int prints = 12345;
    public int sound = 1;
    public String sn = "SN0001";
    public String exp = "2026-12-31";
    /** ink rows: ink_sn, ink_exp, total_count, current_count */
    public List<String[]> inks = new ArrayList<>();

    private final int port;
    private Duration clockOffset = Duration.ZERO;
    private byte[] printSettings = {1, 0, (byte) 0xE8, 3, 2, 10, 3, 0, 50, 0, 0, 3};
    private byte[] counterSettings = new byte[40];
    private final byte[][] slots = new byte[11][];
    private ByteArrayOutputStream upload;
    private int uploadSlot = -1;
    private DatagramSocket socket;
    private Thread thread;

    public PrinterStandIn() {
        this(12800);
    }

    public PrinterStandIn(int port) {
        this.port = port;
        inks.add(new String[]{"INK0001", "2026-06-30", "1000", "250"});
        // counter 1: 3 digits, increasing, 1..999 step 1, fill zero; counter 2: 6 digits, 0..999999
        counterSettings[0] = 3;
        counterSettings[1] = 1;
        putInt(counterSettings, 2, 1);
        putInt(counterSettings, 6, 1);
        putInt(counterSettings, 10, 999);
        putInt(counterSettings, 14, 1);
        counterSettings[19] = 1;
        counterSettings[20] = 6;
        putInt(counterSettings, 30, 999999);
        putInt(counterSettings, 34, 1);
    }

    public static void main(String[] args) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 12800);
        printer.start();
        System.out.println("printer stand-in on 127.0.0.1:" + printer.port);
    }

    public synchronized void start() throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "printer-stand-in");
        thread.start();
    }

    public void stop() {
        if (socket != null) {
            socket.close();
        }
        try {
            if (thread != null) {
                thread.join(2000);
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** The printer's clock: the host's time moved by what a system-settings set gave it. */
    public synchronized LocalDateTime clock() {
        return LocalDateTime.now().plus(clockOffset);
    }

    public synchronized byte[] printSettings() {
        return printSettings.clone();
    }

    public synchronized byte[] counterSettings() {
        return counterSettings.clone();
    }

    /** [sound][year LE][month][day][hour][minute][second], as the 04 reply carries it. */
    public synchronized byte[] systemSettings() {
        LocalDateTime t = clock();
        return new byte[]{(byte) sound, (byte) t.getYear(), (byte) (t.getYear() >> 8), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
    }

    /** The file stored in slot 1..10, or null when empty. */
    public synchronized byte[] slot(int no) {
        return slots[no] == null ? null : slots[no].clone();
    }

    private void serve() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
                byte[] frame = Arrays.copyOf(in.getData(), in.getLength());
                for (byte[] reply : answer(frame)) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The replies to one app frame: 55 AA, counter, length LE, code, role 00, data, FF A8. */
    synchronized List<byte[]> answer(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int n = f.length;
        if (n < 10 || (f[0] & 0xFF) != 0x55 || (f[1] & 0xFF) != 0xAA || f[6] != 0
                || ((f[3] & 0xFF) | (f[4] & 0xFF) << 8) != n - 5) {
            return out;
        }
        int code = f[5];
        byte[] data = Arrays.copyOfRange(f, 7, n - 2);
        switch (code) {
            case 0x01: {
                byte[] d = new byte[12];
                d[0] = (byte) battery;
                putInt(d, 1, prints);
                System.arraycopy(systemSettings(), 1, d, 5, 7);
                out.add(frame(code, 0, d));
                break;
            }
            case 0x02:
                out.add(frame(code, 0, printSettings));
                break;
            case 0x03:
                printSettings = Arrays.copyOf(data, 12);
                out.add(frame(code, 0, new byte[]{0}));
                break;
            case 0x04:
                out.add(frame(code, 0, systemSettings()));
                break;
            case 0x05:
                if (data.length >= 8) {
                    sound = data[0];
                    LocalDateTime set = LocalDateTime.of((data[1] & 0xFF) | (data[2] & 0xFF) << 8, data[3], data[4],
                            data[5], data[6], data[7]);
                    clockOffset = Duration.between(LocalDateTime.now(), set);
                }
                out.add(frame(code, 0, new byte[]{0}));
                break;
            case 0x06:
                out.add(frame(code, 0, counterSettings));
                break;
            case 0x07:
                counterSettings = Arrays.copyOf(data, 40);
                out.add(frame(code, 0, new byte[]{0}));
                break;
            case 0x08: {
                int no = slotIndex(data[0]);
                byte[] file = no < 0 || slots[no] == null ? new byte[0] : slots[no];
                int total = (file.length + CHUNK - 1) / CHUNK;
                int idx = data.length > 1 ? data[1] & 0xFF : 0;
                byte[] chunk = idx < total ? Arrays.copyOfRange(file, idx * CHUNK, Math.min(file.length, (idx + 1) * CHUNK))
                        : new byte[0];
                // counter = chunks still to come; an empty slot or a chunk past the end gives a negative one
                out.add(frame(code, total - 1 - idx, concat(new byte[]{data[0]}, chunk)));
                break;
            }
            case 0x09: {
                int no = slotIndex(data[0]);
                if (no < 0) {
                    out.add(frame(code, 0, new byte[]{1}));
                    break;
                }
                if (upload == null || uploadSlot != no) {
                    upload = new ByteArrayOutputStream();
                    uploadSlot = no;
                }
                upload.write(data, 1, data.length - 1);
                if (f[2] == 0) {
                    slots[no] = upload.toByteArray();
                    upload = null;
                    uploadSlot = -1;
                }
                out.add(frame(code, 0, new byte[]{0}));
                break;
            }
            case 0x0B:
                out.add(frame(code, 0, deviceInfo().getBytes(StandardCharsets.UTF_8)));
                break;
            default:
                break;
        }
        return out;
    }

    /** Device info CSV: header, sn/exp/print_count/ink_number, header, one row per ink cartridge. */
    public synchronized String deviceInfo() {
        StringBuilder sb = new StringBuilder("sn,exp,print_count,ink_number\n");
        sb.append(sn).append(',').append(exp).append(',').append(prints).append(',').append(inks.size()).append('\n');
        sb.append("ink_sn,ink_exp,total_count,current_count\n");
        for (String[] ink : inks) {
            sb.append(String.join(",", ink)).append('\n');
        }
        return sb.toString();
    }

    /** Slots 1..9 go on the wire as 0x01..0x09, slot 10 as 0x10 (the app writes "10" as hex). */
    private static int slotIndex(byte b) {
        int v = b & 0xFF;
        return v >= 1 && v <= 9 ? v : v == 0x10 ? 10 : -1;
    }

    /** A reply frame as the app reads it: A5 5A, counter, length LE, code, role 01, data, FF A8. */
    private static byte[] frame(int code, int counter, byte[] data) {
        byte[] f = new byte[data.length + 9];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) counter;
        f[3] = (byte) (data.length + 4);
        f[4] = (byte) ((data.length + 4) >> 8);
        f[5] = (byte) code;
        f[6] = 1;
        System.arraycopy(data, 0, f, 7, data.length);
        f[f.length - 2] = (byte) 0xFF;
        f[f.length - 1] = (byte) 0xA8;
        return f;
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
