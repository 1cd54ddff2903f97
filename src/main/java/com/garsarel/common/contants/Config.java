/*
 * Tuning values for printer discovery and control: scan timing, retry limits, socket ports,
 * timeouts and buffer sizes. The idle and working scan periods are multiples of
 * SCAN_PRINTER_INTERVAL, namely 3 × 100 and 1 × 100. SCAN_PRINTER_FREE_INTERVAL_COUNT also caps
 * the scan counter in PrinterBean.ScanCountAdd.
 */
package com.garsarel.common.contants;

/**
 * UDP replies arrive on port 6566. TCP uses 6565, and 6564 is the local TCP port. Receive buffers
 * hold 1024 bytes for UDP and 10240 bytes for TCP.
 */
public class Config {
	
	/**
	 * 打印机测试扫描间隔
	 */
	public static final int SCAN_PRINTER_INTERVAL = 100;
	
	/**
	 * 空闲扫描过程时间间隔。SCAN_PRINTER_FREE_INTERVAL_COUNT*SCAN_PRINTER_INTERVAL
	 */
	public static final int SCAN_PRINTER_FREE_INTERVAL_COUNT = 3;
	
	/**
	 * 其他前台扫描时间间隔。SCAN_PRINTER_WORK_INTERVAL_COUNT*SCAN_PRINTER_INTERVAL
	 */
	public static final int SCAN_PRINTER_WORK_INTERVAL_COUNT = 1;
	
	/**
	 * 本地连接列表中打印机，扫描未找到的最大次数，超过后删除
	 */
	public static final int PRINTER_SCAN_LOCAL_MAX_COUNT = 60;	
	
	/**
	 * 打印机网络状态更新最大尝试次数
	 */
	public static final int PRINTER_NET_STATUS_MAX_COUNT = 1800;
	
	/****************UDP服务设置参数*****************/
	
	/**
	 * UDP接收端口号
	 */
	public static final int PRINT_UDP_PORT = 6566;
	
/****************TCP服务设置参数*****************/
	/**
	 * TCP本地端口号
	 */
	public static final int PRINT_WIFI_TCP_PORT = 6564;
	
	/**
	 * TCP端口号
	 */
	public static final int PRINT_TCP_PORT = 6565;
	
	/**
	 * 检测IP地址接收的最小字符串长度
	 */
	public static final int iMinIpLength = 5;
	
	/**
	 * 检测打印机连接状态后等待打印机返回结果的最大尝试次数
	 */
	public static final int CHECK_ERROR_MAX = 3;
	
	/**
	 * 检测打印机连接状态间隔
	 */
	public static final int CHECK_INTERVAL = 3000;
	
	/**
	 * UDP连接发送超时时间
	 */
	public static final int UDP_TIMEOUT = 1000;
	
	/**
	 * UDP连接接收缓冲区长度
	 */
	public static final int UDP_BUFFER_MAX = 1024;
	
	/**
	 * TCP连接接收缓冲区长度
	 */
	public static final int TCP_BUFFER_MAX = 10240;
	
	/**
	 * TCP连接超时时间
	 */
	public static final int TCP_CONNECT_TIMEOUT = 1000;
	
	/**
	 * wifi配置服务工作类型 →　扫描打印机
	 */
	public static final int PRINTER_SERVICE_WORK_TYPE_SCAN = 1;	
	
	/**
	 * wifi配置服务工作类型 → wifi配置
	 */
	public static final int PRINTER_SERVICE_WORK_TYPE_WIFISET = 2;	
}
