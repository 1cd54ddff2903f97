/*
 * Serializable printer configuration entry: version, color with icon path and description,
 * material and parameter file path.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class PrinterConfigJson implements Serializable{
	public int version;
	public int color;
	public String colorIconPath;
	public String colorInfo;
	public String material;
	public String paramsFilePath;
}
