/*
 * Runs the printer channels against local sockets playing the printer: a UDP socket that answers a
 * scan with two replies, and a TCP server that reads each connection and answers it or leaves it
 * open. PrintController and PostWifiInfoController report on their own threads, so the listeners
 * push results into a blocking queue that each test polls with a timeout. A poll returns null when
 * time runs out, which fails the assertion.
 */
package com.garsarel.common.module.printer.channel.udp;

import static org.junit.Assert.assertEquals;

import com.garsarel.common.json.IPInfoJson;
import com.garsarel.common.module.printer.channel.tcp.PostWifiInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;

import org.junit.Test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The printer channels' rules: scan replies of any length, a timeout for each unanswered command, unreadable replies fail. */
public class PrinterChannelsTest {

    /**
     * JUnit makes a new instance for each test method, so the queue starts empty in every test.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /** Both channels' listeners: each result goes to the queue. */
    private class Results implements PrintController.OperationResultListener, PostWifiInfoController.PostWifiInfoListener {
        @Override
        public void success() {
            results.add("success");
        }

        @Override
        public void fail() {
            results.add("fail");
        }
    }

    @Test
    public void aShortReplyAfterALongOneInTheSameScanIsRead() throws Exception {
        // Port 0 takes a free port, and the loopback address keeps the traffic on the machine.
        try (DatagramSocket printers = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    // Waits for the scan request first, so the replies go back to the sender's
                    // address.
                    DatagramPacket asked = new DatagramPacket(new byte[1024], 1024);
                    printers.receive(asked);
                    // A longer reply first and then a shorter one; the test expects the second to
                    // be read with its own length, with nothing left from the first.
                    for (String name : new String[] {"A0B1C2D3E4F5-WORKSHOP", "B1C2D3E4F5A0"}) {
                        byte[] reply = ("{\"IPAddr\":\"127.0.0.1\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                        printers.send(new DatagramPacket(reply, reply.length, asked.getSocketAddress()));
                    }
                } catch (IOException ignored) {
                }
            }).start();
            Udp_Scan_Channel channel = new Udp_Scan_Channel();
            channel.remotePort = printers.getLocalPort();
            List<IPInfoJson> found = channel.sendTo("127.0.0.1", "{\"commandType\":104,\"commandParams\":{}}");
            // Both replies must come back, parsed in the order sent.
            assertEquals(2, found.size());
            assertEquals("B1C2D3E4F5A0", found.get(1).name);
        }
    }

    /** The first command is answered, the second is read and never answered: it times out (15 s). */
    @Test
    public void aCommandAfterAnAnsweredOneTimesOut() throws Exception {
        try (ServerSocket printer = printer("{\"errorCode\":0}", null)) {
            PostWifiInfoController post = post(printer);
            post.sendCmd();
            assertEquals("success", results.poll(5, TimeUnit.SECONDS));
            // Gives the first exchange time to finish before the second command goes out.
            Thread.sleep(200);                       // the answered command has closed its connection
            post.sendCmd();
            // The 20 s wait covers the 15 s command timeout with some margin.
            assertEquals("fail", results.poll(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void unreadableRepliesFailAPrintAndAWifiSetting() throws Exception {
        // Both connections get a reply that is not JSON.
        try (ServerSocket printer = printer("<html>busy</html>", "<html>busy</html>")) {
            PrintController print = new PrintController();
            print.setListener(new Results());
            print.setConnectIP("127.0.0.1");
            print.setPort(printer.getLocalPort());
            print.setSendData("{\"commandType\":1,\"commandParams\":{\"modelUrl\":\"\"}}");
            print.sendCmd();
            assertEquals("fail", results.poll(5, TimeUnit.SECONDS));
            post(printer).sendCmd();
            assertEquals("fail", results.poll(5, TimeUnit.SECONDS));
        }
    }

    /** A printer on a free port: the first two connections get these replies (null: read, never answered). */
    private static ServerSocket printer(String first, String second) throws IOException {
        // A backlog of 2 matches the two connections the thread serves.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            for (String reply : new String[] {first, second}) {
                try {
                    Socket s = server.accept();
                    // Reads once before replying, so the command is received first; a null reply
                    // leaves the connection open and unanswered.
                    s.getInputStream().read(new byte[1024]);
                    if (reply != null) {
                        s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // Ends the thread when the try-with-resources closes the server and accept
                    // throws.
                    return;
                }
            }
        }).start();
        return server;
    }

    private PostWifiInfoController post(ServerSocket printer) {
        PostWifiInfoController post = new PostWifiInfoController();
        post.setListener(new Results());
        post.setConnectIP("127.0.0.1");
        post.setPort(printer.getLocalPort());
        // The same Wi-Fi command for every call, sent to the printer's port on loopback.
        post.setSendData("{\"commandParams\":{\"index\": 0,\"password\":\"ab\"},\"commandType\":102}");
        return post;
    }
}
