/*
 * Static wrappers sending GET and POST requests through one shared AsyncHttpClient; results arrive
 * only through the handler passed in.
 */
package com.garsarel.common.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求工具，全部请求共用一个AsyncHttpClient
 */
public class HttpUtil {
	/**
	 * Created once when the class loads; any setting made on it applies to every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
