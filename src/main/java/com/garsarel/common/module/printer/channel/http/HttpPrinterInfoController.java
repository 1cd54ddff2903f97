/*
 * Requests one printer's details by numeric id, which getUrl inserts as a path segment; before
 * setData is called the id is 0. ResponseListener describes a callback that gets a PrinterJson on
 * success, or a bare fail call.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;
import com.garsarel.common.json.PrinterJson;

public class HttpPrinterInfoController extends HttpController{
	public HttpPrinterInfoController(HttpCallBack callBack) {
		super(callBack);
		
	}

	int printerId;
	
	public void setData(int printerIndex) {
		printerId = printerIndex;
	}

	@Override
	protected String getUrl() {
		return "http://www.printcloud.example:8080/main/printer/"+printerId+"/";
	}
	
public interface ResponseListener {
		
		public void success(PrinterJson printerJson);
		
		public void fail();
	}
}
