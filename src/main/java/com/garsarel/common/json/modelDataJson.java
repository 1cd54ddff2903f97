/*
 * Serializable model summary of name, id and icon path, nested in QueryPrinterJson.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class modelDataJson implements Serializable {
	public String name;
	public int modelId;
	public String iconPath;
}
