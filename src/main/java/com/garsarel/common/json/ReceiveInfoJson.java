/*
 * Device status report: status code, error code, print progress and current temperature.
 */
package com.garsarel.common.json;

public class ReceiveInfoJson extends JsonObject {
	public int statusCode;
	public int errorCode;
	public int printProgress;
	public int currentTemperature;
}
