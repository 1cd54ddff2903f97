/*
 * Lists what PrinterService offers bound clients: user and work-mode settings, printer binding and
 * lookup, direct printer commands, Wi-Fi provisioning, MAC lookup and upload of start info.
 * Asynchronous outcomes come back either through a listener passed to the call or through the
 * OperationListeners registered here. In PrinterService, lookups return null once the list
 * controller has been closed.
 */
package com.garsarel.common.service;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.channel.http.HttpPrinterInfoController;
import com.garsarel.common.module.printer.channel.http.HttpUpLoadStartInfoController;
import com.garsarel.common.module.printer.channel.tcp.GetPrinterMacController;
import com.garsarel.common.module.printer.channel.tcp.PostWifiInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.module.printer.channel.tcp.PrinterWifiScanController;
import com.garsarel.common.module.printer.controller.PrinterController;

import java.util.List;

/**
 * 打印服务操作接口
 */

public interface PrinterServiceOperation {

    /**
     * PrinterService also calls this with the index from a login broadcast.
     */
    void setUser(int userId);

    /**
     * Handled by PrinterListController.hitRefresh.
     */
    void hitRefresh();

    //设置工作模式
    void setWorkType(int workType);

    //绑定打印机
    void bindPrinter(String IP);

    //解绑打印机
    void unbindPrinter(String printerName);

    //获取服务器打印机信息
    void getPrinterInfoById(int printerId,HttpPrinterInfoController.ResponseListener listener);

    //获取打印机列表
    List<PrinterController> getPrinterList();

    //通过昵称获取PrinterController
    PrinterController getPrinterByName(String name);

    /**
     * Returns null when no printer matches or the service has closed.
     */
    PrinterController getPrinterByIP(String IP);

    /**
     * The outcome goes to the given listener, not to the registered OperationListeners.
     */
    void PrinterStartPrint(String printerIP, String content, PrintController.OperationResultListener listener);

    void PrinterLampOn(String IP);

    /**
     * Failures reach OperationListeners as mapped error codes; success produces no event.
     */
    void operatePrinter(String IP, Contants.CmdType cmdType);

    void queryPrinter(String IP, PrinterController.PrinterOperationListener listener);

    /**
     * The printer name selects the printer, and nickName is the new value.
     */
    void modifyPrinterNickName(String printerName, String nickName);

    void modifyPrinterZvalue(String printerName, float Zvalue);

    //扫描Wifi
    void scanWifi(PrinterWifiScanController.PrinterWifiScanListener scanListener);

    //发送Wi-Fi信息到打印机
    void postWifiInfoToPrinter(String wifiInfoStr, PostWifiInfoController.PostWifiInfoListener listener);

    //获取Mac地址
    void getPrinterMac(GetPrinterMacController.GetPrinterMacListener listener);

    /**
     * PrinterService reports success only for a parsed reply with errorCode 0.
     */
    void uploadStartInfo(HttpUpLoadStartInfoController.Builder builder, PrintController.OperationResultListener listener);

    //添加服务监听
    void addPrinterServiceListener(PrinterService.OperationListener listener);

    //移除服务监听
    void removePrinterServiceListener(PrinterService.OperationListener listener);


}
