/*
 * Command message that pairs a numeric command type with its string payload.
 */
package com.garsarel.common.json;

public class CommandJSON extends JsonObject {
	public int commandType;
	public String commandString;
}
