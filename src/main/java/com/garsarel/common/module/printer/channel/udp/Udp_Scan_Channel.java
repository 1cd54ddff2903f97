/*
 * Discovers printers over UDP: a datagram goes to the given address, broadcast or single IP, on
 * the printer UDP port, and then replies are gathered until the socket times out. Send opens a
 * fresh socket in wifiSocket, and recvForIPList reads from and closes that same socket, so the two
 * must run in that order within one call. Both public methods block the calling thread for at
 * least one timeout period.
 */
package com.garsarel.common.module.printer.channel.udp;

import com.garsarel.common.contants.Config;
import com.garsarel.common.json.IPInfoJson;
import com.garsarel.common.utils.FastJsonTools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class Udp_Scan_Channel {

    private DatagramSocket wifiSocket;
    int remotePort = Config.PRINT_UDP_PORT;
    private static final int MAX_DATA_PACKET_LENGTH = Config.UDP_BUFFER_MAX;
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];

    int iTimeOut = Config.UDP_TIMEOUT;

    /**
     * Returns each reply that parsed with both an IP address and a name, in arrival order. A
     * printer that answers twice appears twice.
     */
    public ArrayList<IPInfoJson> broadcast(String host, String dataString) {
        Send(host, dataString);
        return recvForIPList();
    }

    public ArrayList<IPInfoJson> sendTo(String IP, String dataString) {
        Send(IP, dataString);
        return recvForIPList();

    }

    /**
     * The text is encoded with the platform default charset. If socket creation, address lookup or
     * sending fails, the socket is closed and nulled, so the following receive fails at once and
     * an empty list comes back.
     */
    private void Send(String host, String dataString) {
        try {
            wifiSocket = new DatagramSocket();
            wifiSocket.setSoTimeout(iTimeOut);
            DatagramPacket dataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
            byte[] data;

            data = dataString.getBytes();
            dataPacket.setData(data);

            dataPacket.setLength(data.length);
            dataPacket.setPort(remotePort);
            InetAddress broadcastAddr;
            broadcastAddr = InetAddress.getByName(host);
            dataPacket.setAddress(broadcastAddr);
            wifiSocket.send(dataPacket);
        } catch (Exception e) {
            if (wifiSocket != null) {
                wifiSocket.close();
                wifiSocket = null;
            }
            e.printStackTrace();
        }
    }


    // Collects replies until the socket times out; the timeout ends the loop
    private ArrayList<IPInfoJson> recvForIPList() {

        byte[] message = new byte[MAX_DATA_PACKET_LENGTH];
        ArrayList<IPInfoJson> mIpList = new ArrayList<IPInfoJson>();

        try {
            DatagramPacket datagramPacket = new DatagramPacket(message,
                    message.length);

            // The timeout applies to each receive separately, so every reply restarts the wait. A
            // call therefore lasts until no reply has arrived for one full timeout period.
            while (true) {
                wifiSocket.receive(datagramPacket);
                // Only the received length is read; the buffer still holds older, longer replies.
                String JsonString = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
                if (JsonString.length() > 0) {
                    IPInfoJson iPInfoJson = FastJsonTools.createJsonBean(
                            JsonString, IPInfoJson.class);
                    if (iPInfoJson != null && iPInfoJson.IPAddr != null
                            && iPInfoJson.name != null) {
                        mIpList.add(iPInfoJson);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (wifiSocket != null) {
                wifiSocket.close();
                wifiSocket = null;
            }
            return mIpList;
        }
    }
}
