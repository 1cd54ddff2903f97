/*
 * Serializable record of one scanned access point: its index, signal, encryption and SSID.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class ApJson implements Serializable {
	public int index;
	public int signal;
	public String encryption;
	public String SSID;
}
