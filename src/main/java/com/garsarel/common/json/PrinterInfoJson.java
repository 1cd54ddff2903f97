/*
 * Message carrying only a printer id, extending the shared JsonObject base.
 */
package com.garsarel.common.json;

public class PrinterInfoJson extends JsonObject{
	public int printer_id;

}
