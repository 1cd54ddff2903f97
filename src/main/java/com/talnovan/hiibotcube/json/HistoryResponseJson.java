/*
 * One page of the STL model history as parsed from JSON, with public fields named like the keys
 * they are filled from.
 */
package com.talnovan.hiibotcube.json;

import com.garsarel.common.json.JsonObject;

import java.util.List;

/**
 * A page of the STL history: count is the total, start and stop the range of this page.
 */
public class HistoryResponseJson extends JsonObject {
	public int errorCode;
	public int count;
	public int start;
	public int stop;
	public List<StlInfoJson> items;
}
