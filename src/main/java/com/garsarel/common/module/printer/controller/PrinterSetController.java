/*
 * Drives printer setup over TCP through the printer's access point. It asks which Wi-Fi networks
 * the printer sees, posts Wi-Fi settings to it and reads its info through the MAC controller. init
 * builds the three channel controllers, all aimed at AP_IP on Config.PRINT_WIFI_TCP_PORT. init
 * must run before any other method, because the fields stay null until then.
 */
package com.garsarel.common.module.printer.controller;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.contants.Config;
import com.garsarel.common.module.printer.channel.tcp.GetPrinterMacController;
import com.garsarel.common.module.printer.channel.tcp.PostWifiInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrinterWifiScanController;

public class PrinterSetController extends TcpController {
    private PrinterWifiScanController wifiScanController;
    private GetPrinterMacController getPrinterMacController;

    private PostWifiInfoController postWifiInfoController;
    String strScanCMD = "{\"commandType\":101,\"commandParams\":{}}";
    String strInfoCMD = "{\"commandType\":104,\"commandParams\":{}}";
    // The printer's access point; the system property printer.ap.host points it elsewhere (runs and tests: 127.0.0.1).
    private static final String AP_IP = System.getProperty("printer.ap.host", "192.168.48.1");


    public void init(){
        // The scan and info commands are fixed here, so only the Wi-Fi post takes its payload per
        // call.
        wifiScanController = new PrinterWifiScanController();
        wifiScanController.setSendData(strScanCMD);
        wifiScanController.setConnectIP(AP_IP);
        wifiScanController.setPort(Config.PRINT_WIFI_TCP_PORT);

        postWifiInfoController = new PostWifiInfoController();
        postWifiInfoController.setConnectIP(AP_IP);
        postWifiInfoController.setPort(Config.PRINT_WIFI_TCP_PORT);


        getPrinterMacController = new GetPrinterMacController();
        getPrinterMacController.setConnectIP(AP_IP);
        getPrinterMacController.setPort(Config.PRINT_WIFI_TCP_PORT);
        getPrinterMacController.setSendData(strInfoCMD);

    }


  public  void postWifiInfo(String InfoStr, PostWifiInfoController.PostWifiInfoListener listener){
        // The payload is set per call and sent as given. The listener passed here replaces any
        // earlier one on the shared controller.
        postWifiInfoController.setListener(listener);
        postWifiInfoController.setSendData(InfoStr);
        postWifiInfoController.sendCmd();

    }

    public void startScanWifi( PrinterWifiScanController.PrinterWifiScanListener listener) {
        // Sends the scan command fixed in init.
        wifiScanController.setListener(listener);
        wifiScanController.sendCmd();
    }

    public void getPrinterMac(GetPrinterMacController.GetPrinterMacListener listener){
        // Sends the info command fixed in init.
        getPrinterMacController.setListener(listener);
        getPrinterMacController.sendCmd();
    }
}
