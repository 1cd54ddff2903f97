/*
 * Performs a blocking GET on the calling thread to the address given by setUrl, which has to be
 * called first, and reports to the callback given at construction. The body is read line by line
 * and joined with the line breaks dropped; a non-empty result goes to finish, while an empty one
 * or any IOException goes to error.
 */
package com.garsarel.common.Http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class syncHttpController {

	private HttpCallBack callback;
	private String urlString;
	/**
	 * This is a field so that the catch block can close a connection that was opened before the
	 * failure.
	 */
	private HttpURLConnection urlConn = null;

	public syncHttpController(HttpCallBack callBack) {
		this.callback = callBack;
	}

	public void setUrl(String Url) {
		urlString = Url;
	}

	public void HttpURLConnection_Get() {
		try {
			URL url = new URL(urlString);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setRequestMethod("GET");
			// 5000 ms limits connecting and each wait for more of the body.
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);
			urlConn.setUseCaches(false);
			urlConn.connect();

			// 读取内容
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream()));
			String strRead = null;
			String result = "";
			while ((strRead = bufferReader.readLine()) != null) {
				result += strRead;
			}
			
			// A body made only of blank lines joins to "" and is reported as error.
			if(result.length() > 0) {
				callback.finish(result);
			} else {
				callback.error();
			}
			
			bufferReader.close();

			urlConn.disconnect();
		} catch (IOException e) {
			this.callback.error();
			if (urlConn != null)
				urlConn.disconnect();

			e.printStackTrace();
		}
	}
}
