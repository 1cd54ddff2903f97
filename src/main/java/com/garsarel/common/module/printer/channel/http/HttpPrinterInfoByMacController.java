/*
 * Looks up printer details by name: setData stores the name, and getUrl places it as the name
 * query value of the printer info endpoint.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

public class HttpPrinterInfoByMacController extends HttpController {
	private String printerName;

	public HttpPrinterInfoByMacController(HttpCallBack callBack) {
		super(callBack);
	}

	public void setData(String printerName) {
		this.printerName = printerName;
	}

	@Override
	protected String getUrl() {
	return "http://www.printcloud.example:8080/main/printer/controller/info/?name=" + printerName;

	}

}
