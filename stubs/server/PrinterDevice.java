// Stands in for the Wi-Fi 3D printer (a device): UDP 6566 answers the app's scan (command 104) with
// IPInfoJson; TCP 6565 takes one JSON command per connection (5 query, 10 lamp, 7 start heat, 8 stop heat,
// 2 pause, 4 resume, 3 stop -> ReceiveInfoJson; a print command -> ResponseJson); TCP 6564 is its access
// point's setting port (101 Wi-Fi scan -> ApJson list, 104 -> PrinterMacJson, 102 join a network -> ResponseJson).
// Its status moves over time as a printer's does. JDK only. Run: java stubs/server/PrinterDevice.java
// currentTemperature is reported as the heating progress in percent (0..100), as the app reads it.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterDevice {
    public static final int IDLE = 200, PRINTING = 204, PAUSED = 205, STOPPING = 209, HEATING = 210;
    static final int E_WRONG_STATUS = 1, E_UNKNOWN_COMMAND = 2, E_BAD_NETWORK = 3;
    static final int TICK_MS = 200, STOP_TICKS = 10;   // a stop or a finished print takes 2 s to reset

    static final String NAME = "A0B1C2D3E4F5", IP = "127.0.0.1";   // its MAC-like name and the address it reports
    // the home networks its Wi-Fi scan finds: index, signal (dBm), encryption, SSID
    static final Object[][] NETWORKS = {
            {0, -42, "WPA2-PSK", "HomeNet-5F2A"}, {1, -58, "WPA2-PSK", "TP-LINK_3C9E"},
            {2, -71, "WPA-PSK", "Family_2.4G"}, {3, -83, "WPA2-PSK", "Neighbour-Guest"}};

    private static boolean started;
    private static int status = IDLE, progress, heat, stopTicks;
    private static String lastPrintCommand;
    private static String joinedSsid, joinedPassword;
    private static String garbled;   // tests: every TCP reply replaced by this text

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("PrinterDevice " + NAME + " at " + IP + ": UDP 6566, TCP 6565, access point TCP 6564");
        Thread.currentThread().join();
    }

    /** Starts the device once per JVM. */
    public static synchronized void start() {
        if (started) return;
        try {
            DatagramSocket udp = new DatagramSocket(6566);
            ServerSocket tcp = new ServerSocket(6565), ap = new ServerSocket(6564);
            daemon("printer-udp", () -> udpLoop(udp));
            daemon("printer-tcp", () -> acceptLoop(tcp, false));
            daemon("printer-ap", () -> acceptLoop(ap, true));
            daemon("printer-clock", PrinterDevice::clock);
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // accessors for tests
    public static String name() { return NAME; }
    public static synchronized int status() { return status; }
    public static synchronized String lastPrintCommand() { return lastPrintCommand; }
    public static synchronized String joinedSsid() { return joinedSsid; }
    public static synchronized String joinedPassword() { return joinedPassword; }

    /** Back to an idle, cold printer with nothing received (between tests). */
    public static synchronized void reset() {
        status = IDLE; progress = heat = stopTicks = 0;
        lastPrintCommand = joinedSsid = joinedPassword = garbled = null;
    }

    /** Tests: from now on every TCP reply is this unreadable text, as from a printer whose firmware is broken. */
    public static synchronized void garble() { garbled = "<garbled>"; }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** The printer's own time: heating, printing and resetting move on every tick. */
    static void clock() {
        while (true) {
            try { Thread.sleep(TICK_MS); } catch (InterruptedException e) { return; }
            synchronized (PrinterDevice.class) {
                switch (status) {
                    case HEATING: heat = Math.min(100, heat + 5); break;
                    case PRINTING:
                        heat = Math.min(100, heat + 10);
                        progress = Math.min(100, progress + 1);
                        if (progress == 100) { status = STOPPING; stopTicks = STOP_TICKS; }
                        break;
                    case STOPPING:
                        if (--stopTicks <= 0) { status = IDLE; progress = 0; }
                        break;
                    default:
                }
                if (status == IDLE || status == STOPPING) heat = Math.max(0, heat - 2);   // cooling down
            }
        }
    }

    static synchronized String info() {
        return "{\"statusCode\":" + status + ",\"errorCode\":0,\"printProgress\":" + progress
                + ",\"currentTemperature\":" + heat + ",\"IPAddr\":\"" + IP + "\",\"name\":\"" + NAME + "\"}";
    }

    static void udpLoop(DatagramSocket udp) {
        byte[] buf = new byte[1024];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String cmd = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (intField(cmd, "commandType") != 104) continue;
                byte[] reply = info().getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    static void acceptLoop(ServerSocket server, boolean accessPoint) {
        while (true) {
            try {
                Socket s = server.accept();
                daemon("printer-conn", () -> serve(s, accessPoint));
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    /** One command per connection: read one JSON text, reply with one write, keep the line until the client closes. */
    static void serve(Socket s, boolean accessPoint) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            InputStream in = sock.getInputStream();
            String cmd = readJson(in);
            if (cmd == null) return;
            String reply;
            synchronized (PrinterDevice.class) { reply = garbled != null ? garbled : accessPoint ? accessPoint(cmd) : command(cmd); }
            sock.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            sock.getOutputStream().flush();
            while (in.read() >= 0) { }   // until the client closes
        } catch (IOException ignored) {
        }
    }

    /** Reads bytes until the first JSON object or array is closed (brackets outside strings balance). */
    static String readJson(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int depth = 0, c;
        boolean inString = false, escaped = false, begun = false;
        while ((c = in.read()) >= 0) {
            b.write(c);
            if (inString) {
                if (escaped) escaped = false;
                else if (c == '\\') escaped = true;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{' || c == '[') { depth++; begun = true; }
            else if (c == '}' || c == ']') depth--;
            if (begun && depth == 0) return b.toString(StandardCharsets.UTF_8);
        }
        return null;
    }

    static synchronized String command(String cmd) {
        if (cmd.contains("\"commandParams\"") && cmd.contains("\"modelUrl\"")) {   // a print command
            if (status != IDLE) return "{\"errorCode\":" + E_WRONG_STATUS + "}";
            lastPrintCommand = cmd;
            status = PRINTING;
            progress = 0;
            return "{\"errorCode\":0}";
        }
        int error = 0;
        switch (intField(cmd, "commandType")) {
            case 5: break;                                   // query
            case 10: break;                                  // the lamp lights up for a while
            case 7: error = move(IDLE, HEATING); break;      // start heat (load/change material)
            case 8: error = move(HEATING, IDLE); break;      // stop heat
            case 2: error = move(PRINTING, PAUSED); break;   // pause
            case 4: error = move(PAUSED, PRINTING); break;   // resume
            case 3:                                          // stop the print
                if (status == PRINTING || status == PAUSED) { status = STOPPING; stopTicks = STOP_TICKS; }
                else error = E_WRONG_STATUS;
                break;
            default: error = E_UNKNOWN_COMMAND;
        }
        return "{\"statusCode\":" + status + ",\"errorCode\":" + error + ",\"printProgress\":" + progress
                + ",\"currentTemperature\":" + heat + "}";
    }

    static int move(int from, int to) {
        if (status != from) return E_WRONG_STATUS;
        status = to;
        return 0;
    }

    static synchronized String accessPoint(String cmd) {
        switch (intField(cmd, "commandType")) {
            case 101: {   // its Wi-Fi scan
                List<String> aps = new ArrayList<>();
                for (Object[] n : NETWORKS)
                    aps.add("{\"index\":" + n[0] + ",\"signal\":" + n[1] + ",\"encryption\":\"" + n[2] + "\",\"SSID\":\"" + n[3] + "\"}");
                return "[" + String.join(",", aps) + "]";
            }
            case 104:
                return "{\"name\":\"" + NAME + "\"}";
            case 102: {   // join one of the scanned networks
                int index = intField(cmd, "index");
                String password = stringField(cmd, "password");
                if (index < 0 || index >= NETWORKS.length || password == null || password.isEmpty())
                    return "{\"errorCode\":" + E_BAD_NETWORK + "}";
                joinedSsid = (String) NETWORKS[index][3];
                joinedPassword = password;
                return "{\"errorCode\":0}";
            }
            default:
                return "{\"errorCode\":" + E_UNKNOWN_COMMAND + "}";
        }
    }

    static int intField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    static String stringField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
