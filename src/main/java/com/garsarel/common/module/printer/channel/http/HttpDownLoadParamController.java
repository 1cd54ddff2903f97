/*
 * Fetch request for a printer parameter file: setData stores the file path, and getUrl appends it
 * as the info query value of the fetch endpoint.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

public class HttpDownLoadParamController extends HttpController {
	private String paramFilePath;

	public HttpDownLoadParamController(HttpCallBack callBack) {
		super(callBack);
	}

	public void setData(String paramFilePath) {
		this.paramFilePath = paramFilePath;
	}

	@Override
	protected String getUrl() {
		return "http://www.printcloud.example:8080/getinfo/?info=" + paramFilePath;
	}

}
