/*
 * TCP connections use this callback to report connecting, incoming data, disconnecting and connect
 * failure; the int constants name connection states.
 */
package com.garsarel.common.Tcp;

public interface TCPSocketCallback {
	public static final int TCP_DISCONNECTED = 0;
	public static final int TCP_CONNECTED = 1;
	public static final int TCP_DATA = 2;

	/** tcp连接建立 */
	void tcp_connected();

	/**
	 * tcp接收到数据
	 * @param data
	 */
	void tcp_receive(byte[] data);

	/** tcp连接断开 */
	void tcp_disconnect();
	
	/** 连接错误 */
	void tcp_connecterror();
}
