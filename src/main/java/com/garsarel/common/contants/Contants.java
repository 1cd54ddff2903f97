/*
 * Shared result codes, command types, printer status codes and server endpoint paths. Result codes
 * are plain ints. 0 means success, the 6000 range covers printer and network outcomes, and the
 * 7000 range covers login and HTTP outcomes. Status codes 200 to 210 follow the printer's reported
 * states, and PrinterBean copies them from a local reply.
 */
package com.garsarel.common.contants;

public class Contants {

	/**
	 * Success value; every failure code below is nonzero.
	 */
	public static final int DONE = 0;
	public static final int NET_ERROR_NO_CONNECTION = 6007;
	public static final int NET_ERROR_TO_PRINTER = 6008;
	public static final int SCAN_PRINTER_FREE = 6009;
	public static final int SCAN_PRINTER_WORK = 6010;
	public static final int BIND_PRINTER_ERROR = 6011;
	public static final int UNBIND_PRINTER_ERROR = 6012;
	public static final int MODIFY_PRINTER_NICKNAME_ERROR = 6013;
	public static final int MODIFY_PRINTER_ZVALUE_ERROR = 6014;
	/**
	 * Lamp on and off are passed as operation values, not as results.
	 */
	public static final int OPERATION_LAMP_ON = 6015;
	public static final int OPERATION_LAMP_OFF = 6016;
	public static final int OPERATION_PRINTER_ERROR_CONNECT_ERROR = 6016;
	public static final int OPERATION_PRINTER_ERROR_RECEIVE_EMPTY = 6017;
	public static final int OPERATION_PRINTER_ERROR_TIMEOUT = 6018;
	public static final int OPERATION_PRINTER_ERROR_WRONG_STATUS = 6019;
	public static final int SCAN_PRINTER_WIFI_ERROR = 6020;
	/**
	 * Codes from the 7001 upward cover input and login failures rather than printer failures.
	 */
	public static final int PSW_LENGTH_ERROR = 7001;
	public static final int USER_NAME_ERROR = 7002; 
	public static final int LOGIN_HTTP_ERROR = 7003;
	public static final int HTTP_RESPONSE_ERROR = 7004;
	public static final int OPERATION_MODIFY_NICKNAME = 6013;
	public static final int OPERATION_MODIFY_ZVALUE = 6014;
	/**
	 * Operation identifiers from 6100 upward name the action being run, separate from the error
	 * codes above.
	 */
	public static final int OPERATION_SCAN = 6100;
	public static final int OPERATION_BIND = 6101;
	public static final int OPERATION_UNBIND = 6102;
	public static final int PRINTER_CONNECT_FAIL = 6109;
	/**
	 * One wrong-status code per command, used when the printer's current state does not allow that
	 * command.
	 */
	public static final int OPERATION_ERROR_WRONG_STATUS_STARTHEAT = 6110;
	public static final int OPERATION_ERROR_WRONG_STATUS_STOPHEAT = 6111;
	public static final int OPERATION_ERROR_WRONG_STATUS_STOP = 6112;
	public static final int OPERATION_ERROR_WRONG_STATUS_PAUSE = 6113;
	public static final int OPERATION_ERROR_WRONG_STATUS_RESUME = 6114;
	public static final int OPERATION_ERROR_WRONG_STATUS_START = 6115;
	
	/**
	 * Commands that can be sent to a printer, from lamp control and status query to print control
	 * and scanning.
	 */
	public enum CmdType{
		LAMP,
		QUERY,
		RESUME,
		PAUSE,
		STOP,
		STARTHEAT,
		STOPHEAT,
		START,
		SCAN
	}
	
	/**
	 * 自己定义一个状态
	 */
	public static final int STATUS_MY = 800;	
	/**
	 * Status 800 (STATUS_MY) lies outside the 200 to 210 range, so the default in PrinterBean
	 * never matches a reported state until a reply overwrites it.
	 */
	public static final int STATUS_IDLE = 200;			//运动系统空闲
	public static final int STATUS_PREPARE = 201;		//准备分层程序
	public static final int STATUS_WAITMAKING = 202;	//准备分层完毕，待热床预热，入料预热
	public static final int STATUS_HEATING = 203;		//热床和喷头正在预热
	public static final int STATUS_WORKING = 204;		//正在打印
	public static final int STATUS_MANUALPAUSE = 205;	//用户手动暂停状态
	public static final int STATUS_AUTOPAUSE = 206;		//自动暂停
	public static final int STATUS_LONGPAUSE = 207; 	//短时间停料操作之后，机器的发出声音暂停指令，指示用户休息
	public static final int STATUS_REHEATING = 208; 	//正在加热
	public static final int STATUS_STOPING = 209; 		//打印完毕，等待设备喷头平台复位完毕，外界可以操作
	public static final int STATUS_CHANGEMATERAIL = 210; //进料/换料打印
		
	/**
	 * Every endpoint path below is relative and is appended to this prefix.
	 */
	public static final String HttpBaseUrl = "http://api.printer-service.example:8080/";					//基本前缀
	public static final String Http_Post_Login_Url = "user/login/";								//用户登录后台接口
	/**
	 * Ends with "=" so the user id is appended directly after it; the other paths ending in "="
	 * take their id or value the same way.
	 */
	public static final String Http_Get_RefreshPrinterList_Url = "user/linkprinter/list/?user_id="; //根据用户信息刷新打印机列表
	public static final String Http_Get_RefreshPrinterStatus_Url = "main/printer/controller/realdata/user/?user_id=";	//刷新打印机状态
	public static final String Http_Get_UserCourseList_Url = "course/list/?user_id=";					//获取用户下载当前课程列表
	public static final String Http_Get_CourseDetail_Url = "course/detail/?course_id=";				//获取课程详细
	public static final String Http_Get_GcodeFile_Url = "getinfo/?info=";						//gcode下载链接
	public static final String Http_Post_BindPrinter_Url = "user/linkprinter/bind/";					//绑定打印机
	public static final String Http_Post_UnbindPrinter_Url = "user/linkprinter/unbind/";				//解绑打印机
	public static final String Http_Post_SumbitPrinterModify_Url = "user/linkprinter/update/";				//更改打印机信息
	public static final String Http_Post_Logout_Url = "user/logout/";									//退出登录
	public static final String Http_Post_UploadCourseInfo_Url = "course/select/";						//上传点击课程信息
	public static final String Http_Post_UploadStartInfo_Url = "user/linkprinter/start/";				//上传打印开始数据
	public static final String Http_Post_User_Check = "user/checkusername/";							//向服务器发送验证用户请求
	public static final String Http_Post_Register = "user/register/";								// 向服务器发送注册请求
	public static final String Http_Post_ResetPsw = "user/resetpwd/";	//重新设置密码
	/**
	 * The printer name goes right after "name=" to look up that printer's details.
	 */
	public static final String Http_Get_PrinterInfo_By_Mac = "main/printer/controller/info/?name=";	//通过物理地址获取打印机信息
	public static final String Http_Get_PrinterInfo = "main/printer/";									//获取打印机信息
	
}
