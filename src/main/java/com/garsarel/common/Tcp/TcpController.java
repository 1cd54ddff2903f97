package com.garsarel.common.Tcp;

import com.garsarel.common.contants.Contants;

/**
 * tcp控制类
 */
public class TcpController {
	private String IP;
	private int port;
	private String sendData;
	private String strRecString;
	private TCPSocketConnect connect;
	private volatile int commands;

	public void setPort(int port) {
		this.port = port;
	}

	public void setConnectIP(String IP) {
		this.IP = IP;
	}

	public void setSendData(String data) {
		this.sendData = data;
	}

	protected void handleRecv(String strRec) {

	}

	protected void handleError(int errCode) {

	}

	/**
	 * Fifteen seconds after sending, it reports 6018 if no reply has arrived. Otherwise it closes
	 * a connection that is still open. Once a newer command has been sent, that one's timeout
	 * does this instead.
	 */
	private class TimeOutThread extends Thread {
		private final int command;

		TimeOutThread(int command) {
			this.command = command;
		}

		@Override
		public void run() {
			try {
				sleep(15 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (command != commands) {
					// a newer command has been sent
				} else if (strRecString == null) {
					// 超时
					handleError(Contants.OPERATION_PRINTER_ERROR_TIMEOUT);
				} else {
					if (connect != null && connect.isConnect) {
						connect.disconnect();
						connect = null;
					}
				}
			}
		}
	}

	public void sendCmd() {
		// A new command has no reply yet, so its timeout can report 6018.
		strRecString = null;
		final int command = ++commands;
		// Closes any open connection first, so each controller has at most one.
		if (connect != null && connect.isConnect) {
			connect.disconnect();
			connect = null;
		}

		// This command's own connection: a previous one may still be closing when this one starts.
		final TCPSocketConnect[] own = new TCPSocketConnect[1];
		connect = own[0] = new TCPSocketConnect(new TCPSocketCallback() {
			@Override
			public void tcp_connected() {
				// The timeout starts only after data is written. With no send data, nothing is
				// sent and no timeout runs.
				if (sendData != null) {
					own[0].write(sendData.getBytes());
					TimeOutThread timeoutThread = new TimeOutThread(command);
					timeoutThread.start();
				}
			}

			@Override
			public void tcp_receive(byte[] data) {
				strRecString = new String(data);
				handleRecv(strRecString);
				// Set to empty, not null, so the timeout thread counts the request as answered.
				strRecString = "";
				own[0].disconnect();
			}

			@Override
			public void tcp_disconnect() {
				if (connect == own[0]) {
					connect = null;
				}
			}

			@Override
			public void tcp_connecterror() {
				if (connect == own[0]) {
					connect = null;
				}
				// 连接失败
				handleError(Contants.OPERATION_PRINTER_ERROR_CONNECT_ERROR);
			}
		});
		connect.setAddress(IP, port);

		Thread thread = new Thread(connect);
		thread.start();
	}
}
