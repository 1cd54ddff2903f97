/*
 * Integer codes for model types (system, custom, photo canvas, canvas mid and cube), numbered 0 to
 * 4.
 */
package com.talnovan.hiibotcube.application;

public class Contants {
	public static final int MODEL_TYPE_SYSTEM = 0x00;
	public static final int MODEL_TYPE_CUSTOM = 0x01;
	public static final int MODEL_TYPE_PHOTO_CANVAS= 0x02;
	public static final int MODEL_TYPE_CANVAS_MID= 0x03;
	public static final int MODEL_TYPE_CUBE = 0x04;
}
