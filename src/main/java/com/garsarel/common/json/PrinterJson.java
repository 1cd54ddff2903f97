/*
 * Serializable printer description with name, serial, index, maximum X, Y and Z extents, a
 * centering flag and a remark, plus its list of configurations.
 */
package com.garsarel.common.json;

import java.io.Serializable;
import java.util.List;

public class PrinterJson implements Serializable {
	public String name;
	public String SNR;
	public int index;
	public float maxX;
	public float maxY;
	public float maxZ;
	public boolean center;
	public String remark;

	public List<PrinterConfigJson> printerConfig;

}
