/*
 * Serializable state of one queried printer: online flag, color and material, print status,
 * progress and error code, version, start date and the model being printed.
 */
package com.garsarel.common.json;

import java.io.Serializable;

public class QueryPrinterJson implements Serializable{

	public String name;
	
	public int index;
	public boolean online;
	public long color;
	public String material;
	public int printStatus;
	public int printProgress;
	public int printErrorCode;
	public String lastVersion;
	public String startDate;
	public modelDataJson modelData;
	
	public int modelId;
	public int modelType;
	public int modelRate;
}
