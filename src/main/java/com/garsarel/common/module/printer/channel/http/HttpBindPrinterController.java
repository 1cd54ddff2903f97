/*
 * Request to bind a printer to a user. setData stores the printer name and user id, createParams
 * sends them as form fields, and getUrl supplies the bind endpoint.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.loopj.android.http.RequestParams;

public class HttpBindPrinterController extends HttpController {
	private String printerName;
	private int userId;

	public HttpBindPrinterController(HttpCallBack callBack) {
		super(callBack);
	}

	public void setData(String printerName, int userId) {
		this.printerName = printerName;
		this.userId = userId;
	}

	@Override
	public void Post() {
		super.Post();
	}

	@Override
	public RequestParams createParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("printerName", printerName);
		return params;
	}

	@Override
	public String getUrl() {
		return "http://www.printcloud.example:8080/user/linkprinter/bind/";
	}

}
