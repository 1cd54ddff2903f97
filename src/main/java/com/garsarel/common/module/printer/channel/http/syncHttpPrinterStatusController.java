/*
 * Printer status controller that inherits everything unchanged from the printer list controller.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;

public class syncHttpPrinterStatusController extends syncHttpPrinterListController {
	public syncHttpPrinterStatusController(HttpCallBack callback) {
		super(callback);
	}
	
}
