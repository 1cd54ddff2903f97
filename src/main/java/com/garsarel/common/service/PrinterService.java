/*
 * Long-lived service that owns the printer-list and printer-setup controllers and exposes them to
 * bound clients through PrinterBinder and the PrinterServiceOperation methods. Most calls are thin
 * delegations to PrinterListController (user, scan, bind, commands, print, queries) or
 * PrinterSetController (Wi-Fi scan and provisioning, MAC lookup). Each is guarded against the list
 * controller having been nulled by serviceClose. Results flow back through listListener, which
 * fans each event out to every registered OperationListener and turns raw printer error codes into
 * user-facing ones. A receiver keeps the list controller's current user in step with the login and
 * logout broadcasts.
 */
package com.garsarel.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.contants.ActivityContants;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.ReceiveInfoJson;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.module.printer.channel.http.HttpPrinterInfoController;
import com.garsarel.common.module.printer.channel.http.HttpUpLoadStartInfoController;
import com.garsarel.common.module.printer.channel.tcp.GetPrinterMacController;
import com.garsarel.common.module.printer.channel.tcp.PostWifiInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.module.printer.channel.tcp.PrinterWifiScanController;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.module.printer.controller.PrinterListController;
import com.garsarel.common.module.printer.controller.PrinterSetController;
import com.garsarel.common.module.user.UserBean;
import com.garsarel.common.utils.FastJsonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机服务
 */

public class PrinterService extends Service implements PrinterServiceOperation{

    /**
     * Built at construction with the service as context; onCreate attaches the listener and starts
     * refreshing, and serviceClose later sets it to null, which is why every delegate checks for
     * null.
     */
    private PrinterListController printerListController = new PrinterListController(this);
    private PrinterBinder binder = new PrinterBinder();
    /**
     * No code in this class sets this field to null, so its null checks always pass.
     */
    private PrinterSetController printerSetController = new PrinterSetController();
    private Receiver receiver;


    @Override
    public void onCreate() {
        // The listener is attached before startRefresh, so events from the first refresh have
        // somewhere to go.
        printerListController.setListListener(listListener);
        printerListController.startRefresh();
        printerSetController.init();
        InitReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first so no login or logout broadcast reaches a list controller
        // that serviceClose has closed.
        unregisterReceiver(receiver);
        serviceClose();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Init Receiver
     */
    private void InitReceiver(){
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        // Only these two actions reach Receiver, and its switch handles exactly them.
        filter.addAction(ActivityContants.USER_LOGOUT_ACTION);
        filter.addAction(ActivityContants.USER_LOGIN_ACTION);
        // only senders holding the app's own signature permission (UserController) reach it
        registerReceiver(receiver, filter, getPackageName() + ".permission.USER", null);
    }


    /**
     * 设置扫描模式
     */
    public void setScanWorkType(int Type){
        // Not part of PrinterServiceOperation; callers reach it through the object returned by
        // PrinterBinder.getServie.
        if(printerListController != null){
            printerListController.setScanType(Type);
        }
    }

    @Override
    public void setUser(int userId){
        // Also called by Receiver with the index from a login broadcast.
        if(printerListController != null){
            printerListController.setUser(userId);
        }
    }

    public int getUserIndex(){
        return printerListController.getUserId();
    }

    @Override
    public void hitRefresh() {
        if(printerListController != null){
            printerListController.hitRefresh();
        }
    }

    /**
     * 扫描Wifi
     */
    @Override
    public void scanWifi(PrinterWifiScanController.PrinterWifiScanListener scanListener) {
        if(printerSetController != null){
            // The scan result is delivered to the given scanListener, not to the registered
            // OperationListeners.
            printerSetController.startScanWifi(scanListener);
        }
    }

    @Override
    public void postWifiInfoToPrinter(String wifiInfoStr, PostWifiInfoController.PostWifiInfoListener listener) {
        if(printerSetController != null){
            printerSetController.postWifiInfo(wifiInfoStr,listener);
        }
    }

    @Override
    public void getPrinterMac(GetPrinterMacController.GetPrinterMacListener listener) {
        if(printerSetController != null){
            printerSetController.getPrinterMac(listener);
        }
    }

    /**
     * 绑定打印机
     */
    public void bindPrinter(String IP){
        if(printerListController != null){
            // Completion comes back as callback_bind_done and reaches every OperationListener as
            // bindDone.
            printerListController.bindPrinter(IP);
        }
    }

    /**
     * 解绑定打印机
     */
    public void unbindPrinter(String printerName){
        if(printerListController != null){
            // Completion is broadcast to listeners as OPERATION_UNBIND.
            printerListController.unbindPrinter(printerName);
        }
    }

    @Override
    public void operatePrinter(String IP, Contants.CmdType cmdType) {
        if(printerListController != null){
            // Success is not forwarded, because calback_operation_done is empty; only failures
            // reach listeners, through handleOperationError.
            printerListController.printerOperation(IP,cmdType);
        }
    }

    @Override
    public void queryPrinter(String IP, PrinterController.PrinterOperationListener listener) {
        if(printerListController != null){
            // The result goes to the listener passed in; callback_query_done in listListener does
            // nothing.
            printerListController.printerQuery(IP,listener);
        }
    }

    @Override
    public void modifyPrinterNickName(String printerName, String nickName) {
        if(printerListController != null){
            // PrinterListController takes the new nickname first and the printer name second, the
            // reverse of this method's parameters.
            printerListController.modifyPrinterNickName(nickName,printerName);
        }
    }

    @Override
    public void modifyPrinterZvalue(String printerName, float Zvalue) {
        if(printerListController != null){
            // Same swap as the nickname call: value first, then the printer name.
            printerListController.modifyPrinterZvalue(Zvalue,printerName);
        }
    }

    @Override
    public void PrinterLampOn(String IP) {
        // Reported back as OPERATION_LAMP_ON, or OPERATION_LAMP_OFF through callback_lamp_off.
        if(printerListController != null){
            printerListController.printerLampOn(IP);
        }
    }

    @Override
    public void PrinterStartPrint(String printerIP, String content, PrintController.OperationResultListener listener) {
        if(printerListController != null){
            // The print result goes only to the listener passed in.
            printerListController.startPrint(printerIP,content,listener);
        }
    }

    @Override
    public void uploadStartInfo(HttpUpLoadStartInfoController.Builder builder, final PrintController.OperationResultListener listener) {

        // A new HTTP controller is made per call. Success requires a parsed reply whose errorCode
        // is 0; an error code, a reply that can't be parsed or a transport error all call fail.
        HttpUpLoadStartInfoController httpUpLoadStartInfoController = new HttpUpLoadStartInfoController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                ResponseJson responseJson = FastJsonTools.createJsonBean(recStr, ResponseJson.class);
                if(responseJson != null && responseJson.errorCode == 0){
                    listener.success();
                }else {
                    listener.fail();
                }
            }

            @Override
            public void error() {
                listener.fail();
            }
        });

        // The builder's data is attached before Post sends the request.
        httpUpLoadStartInfoController.setData(builder);

        httpUpLoadStartInfoController.Post();
    }

    /**
     * 设置工作模式
     */
    @Override
    public void setWorkType(int workType){
        if(printerListController != null){
            // The work mode is stored by the list controller; this service keeps no copy.
            printerListController.setWorkType(workType);
        }
    }

    @Override
    public void getPrinterInfoById(int printerId, HttpPrinterInfoController.ResponseListener listener) {
        if(printerListController != null){
            printerListController.getPrinterInfoByID(printerId,listener);
        }
    }

    @Override
    public List<PrinterController> getPrinterList() {
        // Returns null once serviceClose has run, so callers must handle a null list.
        return printerListController != null ? printerListController.getAllPrinterControllerList() : null;
    }

    /**
     * 通过昵称获取PrinterController
     */
    @Override
    public PrinterController getPrinterByName(String name){
        return printerListController != null ? printerListController.getPrinterByName(name) : null;
    }

    /**
     * 通过IP获取PrinterController
     */
    @Override
    public PrinterController getPrinterByIP(String IP){
        return printerListController != null ? printerListController.getPrinterByIP(IP) : null;
    }

    public int getUserPrinterSize(){
        // Reports 0 after the service has closed rather than failing.
        return printerListController != null ? printerListController.getUserPrinterSize() : 0;
    }

    /**
     * ArrayList allows duplicates, so a listener added twice receives every event twice, and each
     * remove call takes away only one of the copies.
     */
    private List<OperationListener> operationListenerList = new ArrayList<>();


    @Override
    public void addPrinterServiceListener(OperationListener listener){
        operationListenerList.add(listener);
        Log.e("size",""+operationListenerList.size());
    }

    @Override
    public void removePrinterServiceListener(OperationListener listener){
        operationListenerList.remove(listener);
        Log.e("size",""+operationListenerList.size());
    }


    /**
     * operationDone gets one of the Contants.OPERATION_* codes; operationError gets either a raw
     * error code or one mapped by handleOperationError.
     */
    public interface OperationListener{
        void operationDone(int code);
        void operationError(int errorCode);
        void bindDone(PrinterController printerController);
    }


    /**
     * Receives every event from PrinterListController and relays it to all registered
     * OperationListeners in the order they were added.
     */
    PrinterListController.PrinterListListener listListener = new PrinterListController.PrinterListListener() {
        @Override
        public void callback_scan_done() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_SCAN);
            }
        }

        @Override
        public void callback_bind_done(PrinterController printer) {
            for (OperationListener listener : operationListenerList){
                listener.bindDone(printer);
            }
        }

        @Override
        public void callback_unbind_done() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_UNBIND);
            }
        }

        @Override
        public void callback_modify_nickname_done() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_MODIFY_NICKNAME);
            }
        }

        @Override
        public void callback_modify_zvalue_done() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_MODIFY_ZVALUE);
            }
        }

        @Override
        public void calback_operation_done(Contants.CmdType cmdType) {

        }

        @Override
        public void callback_query_done(ReceiveInfoJson receiveInfoJson) {

        }

        @Override
        public void callback_lamp_on() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_LAMP_ON);
            }
        }

        @Override
        public void callback_lamp_off() {
            for (OperationListener listener : operationListenerList){
                listener.operationDone(Contants.OPERATION_LAMP_OFF);
            }
        }

        @Override
        public void callback_operation_error(Contants.CmdType cmdType, int errorCode) {
            // Command failures are translated before reaching listeners, unlike general and query
            // errors, which pass the raw code.
            handleOperationError(cmdType,errorCode);
        }

        @Override
        public void callback_error(int errorCode) {
            // The raw errorCode is passed on unchanged.
            for (OperationListener listener : operationListenerList){
                listener.operationError(errorCode);
            }
        }

        @Override
        public void callback_query_error(int errorCode) {
            for (OperationListener listener : operationListenerList){
                listener.operationError(errorCode);
            }
        }
    };

    /**
     * 处理操作失败提示语
     */
    private void handleOperationError(Contants.CmdType cmdType,int errorCode){
        // A timeout on PAUSE becomes PRINTER_CONNECT_FAIL, while a wrong-status error on PAUSE
        // becomes OPERATION_ERROR_WRONG_STATUS_PAUSE. Any other error code is dropped without
        // notifying anyone.
        switch (errorCode){
            case Contants.OPERATION_PRINTER_ERROR_CONNECT_ERROR:
            case Contants.OPERATION_PRINTER_ERROR_RECEIVE_EMPTY:
            case Contants.OPERATION_PRINTER_ERROR_TIMEOUT:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.PRINTER_CONNECT_FAIL);
                }
                break;
            case Contants.OPERATION_PRINTER_ERROR_WRONG_STATUS:
                handleOperationErrorWithCmdType(cmdType);
                break;
            default:break;
        }
    }

    private void handleOperationErrorWithCmdType(Contants.CmdType cmdType){
        // Commands outside these six produce no notification for a wrong-status error.
        switch (cmdType){
            case START:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_START);
                }
                break;
            case PAUSE:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_PAUSE);
                }
                break;
            case RESUME:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_RESUME);
                }
                break;
            case STOPHEAT:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_STOPHEAT);
                }
                break;
            case STARTHEAT:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_STARTHEAT);
                }
                break;
            case STOP:
                for (OperationListener listener : operationListenerList){
                    listener.operationError(Contants.OPERATION_ERROR_WRONG_STATUS_STOP);
                }
                break;
            default:break;
        }
    }


    /**
     * 关闭
     */
    private void serviceClose(){
        // After close the field is nulled, so later delegate calls do nothing and lookups return
        // null or 0.
        if(printerListController != null){
            printerListController.close();
            printerListController = null;
        }
    }


    private class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout clears the current user; login sets it from the serialized UserBean.
            switch (intent.getAction()){
                case ActivityContants.USER_LOGOUT_ACTION:
                    if (printerListController != null){
                        printerListController.clearUser();
                    }
                    break;
                case ActivityContants.USER_LOGIN_ACTION:
                   // The user arrives as a serializable extra named user; if it is missing, the
                   // broadcast is ignored.
                   UserBean userBean = (UserBean) intent.getSerializableExtra("user");
                   if (userBean != null && printerListController != null){
                       setUser(userBean.getIndex());
                   }
                   break;
                default:break;
            }
        }
    }

    /**
     * 下面是服务绑定接口
     */
    public class PrinterBinder extends Binder{
       /**
        * Returns the service object itself, giving clients access to public methods outside
        * PrinterServiceOperation such as setScanWorkType.
        */
       public PrinterService getServie(){
           return PrinterService.this;
       }
    }


}
