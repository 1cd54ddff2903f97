/*
 * Same layout as the STL history page, but its items are print records; the public fields are
 * named like the JSON keys.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.json.JsonObject;

import java.util.List;

/**
 * A page of a model's print records: count is the total, start and stop the range of this page.
 */
public class PrintHistoryResponseJson extends JsonObject {
	public int errorCode;
	public int count;
	public int start;
	public int stop;
	public List<PrintModelJson> items;
}
