/*
 * Subclasses supply the URL through getUrl and, for posts, the parameters through createParams;
 * Post and Get pass them to HttpUtil with an async handler. The handler's onSuccess decodes the
 * body as UTF-8 into its recStr field, and onFinish then calls the callback given at construction:
 * finish with the text, or error when the request failed or decoding failed. A
 * FileNotFoundException from createParams reports error and sends nothing.
 */
package com.garsarel.common.Http;

import com.garsarel.common.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * http请求管理类
 */
public abstract class HttpController {
	private HttpCallBack callBack;

	public HttpController(HttpCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 发送post请求
	 */
	public void Post() {
		final String Url = getUrl();
		RequestParams params = null;
		try {
			// If createParams throws, the request is not posted and error() is reported.
			params = createParams();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			callBack.error();
			return;
		}

		// Each call builds its own handler, so each request's recStr is kept apart from other
		// requests still in flight.
		HttpUtil.post(Url, params, new AsyncHttpResponseHandler() {
			/**
			 * Holds this request's decoded body from onSuccess until onFinish reads it. Null here
			 * makes onFinish report error() instead of finish().
			 */
			String recStr = null;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					recStr = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					recStr = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The status code and any error body are ignored, and onFinish reports error.
				recStr  = null; 
			}

			@Override
			public void onFinish() {
				if(recStr != null) {
					callBack.finish(recStr);
				} else {
					callBack.error();
				}
				// Runs the library's own finish handling after the callback has been told the
				// outcome.
				super.onFinish();
			}
		});
	}
	
	/**
	 * 提交get请求
	 */
	public void Get() {
		final String Url = getUrl();
		// Same decode-then-report flow as Post, but no request parameters are sent.
		HttpUtil.get(Url, new AsyncHttpResponseHandler() {
			String recStr = null;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					recStr = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					recStr = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				recStr  = null;
			}

			@Override
			public void onFinish() {
				if(recStr != null) {
					callBack.finish(recStr);
				} else {
					callBack.error();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * The default sends no parameters; an override may throw FileNotFoundException, which makes
	 * Post report error.
	 */
	protected RequestParams createParams() throws FileNotFoundException {
		return null;
	}

	/**
	 * Subclasses override this to give the address used by both Post and Get.
	 */
	protected String getUrl() {
		return null;
	}
}
