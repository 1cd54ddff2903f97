/*
 * Holds a printer name; unlike its neighbours it extends no base type and is not Serializable.
 */
package com.garsarel.common.json;

public class PrinterMacJson {
	public String name;
	
}
