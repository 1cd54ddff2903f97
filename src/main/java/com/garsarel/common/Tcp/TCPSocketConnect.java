/*
 * Opens a TCP connection to the address given by setAddress and then, on the thread that runs it,
 * reads until the stream ends, handing each chunk to the callback. Callbacks come in a fixed
 * order: tcp_connecterror alone when the connect fails, otherwise tcp_connected, any number of
 * tcp_receive, then tcp_disconnect. write and disconnect use the socket and stream that run
 * creates, so they belong after tcp_connected.
 */
package com.garsarel.common.Tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import com.garsarel.common.contants.Config;

/**
 * tcp连接：连接、写数据，并在本线程中读取数据交给回调
 */
public class TCPSocketConnect implements Runnable {
	/**
	 * Volatile because run sets it on its own thread while other threads read it.
	 */
	public volatile boolean isConnect = false;
	private TCPSocketCallback callback;
	private String ip;
	private int port;
	private Socket socket;
	private OutputStream out;

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		InputStream in;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), Config.TCP_CONNECT_TIMEOUT);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			callback.tcp_connecterror();
			return;
		}
		isConnect = true;
		callback.tcp_connected();
		byte[] buffer = new byte[Config.TCP_BUFFER_MAX];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Each chunk is copied to exactly len bytes, so the callback may keep it while the
				// buffer is reused by the next read.
				callback.tcp_receive(Arrays.copyOf(buffer, len));
			}
		} catch (IOException e) {
			// 连接被关闭
		}
		// Reached on end of stream or on a read error, including the one a disconnect from another
		// thread causes by closing the socket.
		disconnect();
		callback.tcp_disconnect();
	}

	public void write(byte[] data) {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		isConnect = false;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
