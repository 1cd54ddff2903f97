/*
 * Print command message carrying a command type and its PrintContentJSON parameters.
 */
package com.garsarel.common.json;

public class PrintCommandJSON extends JsonObject {
	public int commandType;
	public PrintContentJSON commandParams;
}
