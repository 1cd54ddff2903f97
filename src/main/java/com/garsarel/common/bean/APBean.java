/*
 * Holds one scanned Wi-Fi access point: its SSID, a signal level and an index, with plain getters
 * and setters.
 */
package com.garsarel.common.bean;

/**
 * wifi热点信息
 */
public class APBean {
	private int index;
	private int level;
	public String SSID;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}
}
