/*
 * Synchronous HTTP controller for the printer list that adds nothing beyond the syncHttpController
 * constructor.
 */
package com.garsarel.common.module.printer.channel.http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.syncHttpController;

public class syncHttpPrinterListController extends syncHttpController {
	public syncHttpPrinterListController(HttpCallBack callback) {
		super(callback);
	}
	
}
