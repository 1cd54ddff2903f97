package com.garsarel.common.Tcp;

/**
 * tcp控制类
 */
public class TcpController {
	private String IP;
	private int port;
	private String sendData;
	private String strRecString;
	private TCPSocketConnect connect;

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
	 * a connection that is still open.
	 */
	private class TimeOutThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(15 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (strRecString == null) {
					// 超时
					handleError(6018);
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
		// Closes any open connection first, so each controller has at most one.
		if (connect != null && connect.isConnect) {
			connect.disconnect();
			connect = null;
		}

		connect = new TCPSocketConnect(new TCPSocketCallback() {
			@Override
			public void tcp_connected() {
				// The timeout starts only after data is written. With no send data, nothing is
				// sent and no timeout runs.
				if (sendData != null) {
					connect.write(sendData.getBytes());
					TimeOutThread timeoutThread = new TimeOutThread();
					timeoutThread.start();
				}
			}

			@Override
			public void tcp_receive(byte[] data) {
				strRecString = new String(data);
				handleRecv(strRecString);
				// Set to empty, not null, so the timeout thread counts the request as answered.
				strRecString = "";
				connect.disconnect();
			}

			@Override
			public void tcp_disconnect() {
				connect = null;
			}

			@Override
			public void tcp_connecterror() {
				connect = null;
				// 连接失败
				handleError(6016);
			}
		});
		connect.setAddress(IP, port);

		Thread thread = new Thread(connect);
		thread.start();
	}
}
