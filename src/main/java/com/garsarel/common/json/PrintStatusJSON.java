/*
 * Holds a single boolean print status flag as a JsonObject message.
 */
package com.garsarel.common.json;

public class PrintStatusJSON extends JsonObject {
	public boolean PrintStatus;
}
