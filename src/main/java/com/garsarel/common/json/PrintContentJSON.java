/*
 * Parameters for a print job: model URL, encoding mode, two start command lists each with a line
 * count, stop commands with a length, extruder target temperature and pause position.
 */
package com.garsarel.common.json;

import java.util.List;

public class PrintContentJSON extends JsonObject {
	public String modelUrl;
	public int encodeMode;
	public int iStartPart1RealLineCount;
	public List<String> arrayStartPart1CMD;
	public int iStartPart2RealLineCount;
	public List<String> arrayStartPart2CMD;
	public String arrayStopCMD;
	public int iStopCMDRealLength;
	
	public int iTargetTemperatureOfExtruder;
	public int iXPausePos;
	public int iYPausePos;
}
