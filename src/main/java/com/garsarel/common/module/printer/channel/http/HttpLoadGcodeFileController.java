/*
 * Fetch request for a G-code file: setData stores its path, which getUrl appends as the info query
 * value of the same endpoint the parameter download uses.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

public class HttpLoadGcodeFileController extends HttpController {
	private String GcodeFilePath;

	public HttpLoadGcodeFileController(HttpCallBack callBack) {
		super(callBack);
	}

	@Override
	protected String getUrl() {
		return "http://www.printcloud.example:8080/getinfo/?info=" + GcodeFilePath;
	}

	public void setData(String gcodeFilePath) {
		GcodeFilePath = gcodeFilePath;
	}

}
