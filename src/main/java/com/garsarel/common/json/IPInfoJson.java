/*
 * Device status report with progress, temperature and error codes, plus the device's IP address
 * and name.
 */
package com.garsarel.common.json;

public class IPInfoJson extends JsonObject {
	public int statusCode;
	public int errorCode;
	public int printProgress;
	public int currentTemperature;
	public String IPAddr;
	public String name;
}
