/*
 * Action strings for the app's own intents about login, logout, course data and the printer, model
 * and colour pickers. Each print SELECT action has a matching CLOSE action. Sender and receiver
 * must use the same constant for a message to match.
 */
package com.garsarel.common.contants;

public class ActivityContants {
	public static final String USER_LOGIN_ACTION 		= "android.intent.action.login";
	public static final String USER_LOGOUT_ACTION 		= "android.intent.action.logout";
	public static final String COUSER_RECEIVER_ACTION 	= "android.intent.action.course";
	public static final String COLOR_SELECT_ACTION 		= "android.intent.action.color";
	public static final String PRINT_PRINTER_SELECT_ACTION   = "android.intent.action.print.printer";
	public static final String PRINT_PRINTER_CLOSE_ACTION   = "android.intent.action.printer.close";
	public static final String PRINT_MODEL_SELECT_ACTION   = "android.intent.action.print.model";
	public static final String PRINT_MODEL_CLOSE_ACTION   = "android.intent.action.model.close";
	public static final String PRINT_COLOR_SELECT_ACTION   = "android.intent.action.print.color";
	public static final String PRINT_COLOR_CLOSE_ACTION   = "android.intent.action.color.close";
}
