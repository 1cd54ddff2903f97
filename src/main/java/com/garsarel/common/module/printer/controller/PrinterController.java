/*
 * Manages one printer described by a PrinterBean. TCP commands go to the bean's IP on the print
 * TCP port through two channel controllers created at construction, while bind, unbind and edits
 * go over HTTP keyed by the bean's name. Every public operation except startPrint reports through
 * a PrinterOperationListener: operationOk with an optional JsonObject, or operationFail with a
 * code. Status, lamp and other commands share one OperationController, so each call replaces the
 * command and listener set by the call before it.
 */
package com.garsarel.common.module.printer.controller;

import android.content.Context;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.bean.PrinterBean;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.JsonObject;
import com.garsarel.common.json.ReceiveInfoJson;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.json.UserPrinterJson;
import com.garsarel.common.module.printer.channel.http.HttpBindPrinterController;
import com.garsarel.common.module.printer.channel.http.HttpPrinterModifyController;
import com.garsarel.common.module.printer.channel.http.HttpUnbindPrinterController;
import com.garsarel.common.module.printer.channel.tcp.OperationController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.utils.FastJsonTools;

/**
 * 打印机管理类，负责打印机各项功能，例如打印，灯光控制，绑定等。
 */
public class PrinterController implements Cloneable {

    public interface PrinterOperationListener {
        void operationOk(JsonObject jsonObject);

        void operationFail(int ErrorCode);
    }

    /**
     * Both channels are built once in init and reused for every call on this instance. Its clones
     * share them as well.
     */
    private PrintController printController;
    private OperationController operationController;
    private PrinterBean printerBean;

    /**
     * Same as the no-argument constructor: the channels get whatever IP a fresh PrinterBean
     * reports.
     */
    public static PrinterController newInstance() {
        return new PrinterController();
    }

    public PrinterController() {
        printerBean = new PrinterBean();
        init();
    }

    public PrinterController(Context context) {
        printerBean = new PrinterBean();
        initPrinter(context);
        init();
    }

    /**
     * The given bean is kept, not copied, so later changes to its name affect bind, unbind, the
     * modify calls and equal.
     */
    public PrinterController(PrinterBean printerBean) {
        this.printerBean = printerBean;
        init();
    }

    private void initPrinter(Context context) {
    }

    /**
     * Each channel gets the IP and port once, at construction, so every constructor must have
     * printerBean set before calling init.
     */
    private void init() {
        operationController = new OperationController();
        operationController.setConnectIP(printerBean.getIP());
        operationController.setPort(Config.PRINT_TCP_PORT);

        printController = new PrintController();
        printController.setConnectIP(printerBean.getIP());
        printController.setPort(Config.PRINT_TCP_PORT);
    }

    //print=================================================================================

    public void startPrint(String strStartCMD, PrintController.OperationResultListener listener) {
        printController.setSendData(strStartCMD);
        printController.setListener(listener);
        printController.sendCmd();
    }

    /**
     * 获取打印机状态信息
     */
    public void query(final PrinterOperationListener callback) {
        // The parsed reply is passed on even when its errorCode is nonzero. Unlike sendOperation,
        // query leaves that check to the caller.
        operationController.setCmdType(Contants.CmdType.QUERY);
        operationController.setListener(new OperationController.CommandCallback() {
            @Override
            public void operationOk(Contants.CmdType cmdType, ReceiveInfoJson receiveInfoJson) {
                callback.operationOk(receiveInfoJson);
            }

            @Override
            public void operationError(int ErrorCode) {
                callback.operationFail(ErrorCode);
            }
        });
        operationController.sendCmd();
    }

    /**
     * 打印机灯照明
     */
    public void lampOn(final PrinterOperationListener callback) {
        operationController.setCmdType(Contants.CmdType.LAMP);
        operationController.setListener(new OperationController.CommandCallback() {
            @Override
            public void operationOk(Contants.CmdType cmdType, ReceiveInfoJson receiveInfoJson) {
                // The reply content is dropped: any parsed reply counts as success, whatever its
                // errorCode.
                callback.operationOk(null);
            }

            @Override
            public void operationError(int ErrorCode) {
                callback.operationFail(ErrorCode);
            }
        });
        operationController.sendCmd();
    }

    /**
     * 发送打印操作指令，命令为:停止，加热，停止加热，暂停，继续
     */
    public void operation(Contants.CmdType cmdType, PrinterOperationListener callback) {
        // Unlike query and lampOn, this path uses the reply's errorCode to decide success.
        sendOperation(cmdType, callback);
    }

    /**
     * 绑定打印机
     */
    public void bind(int userId, final PrinterOperationListener callback) {
        // The HTTP request identifies the printer by the bean's name, not by its IP.
        final HttpBindPrinterController bindPrinterController =
                new HttpBindPrinterController(new HttpCallBack() {
                    @Override
                    public void finish(String recStr) {
                        UserPrinterJson userPrinterJson = FastJsonTools.createJsonBean(recStr, UserPrinterJson.class);
                        // Binding succeeds only with a positive printer_id; a rejected bind, an
                        // unreadable answer and a request error all report code 0.
                        if(userPrinterJson != null && userPrinterJson.printer_id > 0)
                        {
                            callback.operationOk(userPrinterJson);
                        }
                        else {
                            callback.operationFail(0);
                        }
                    }

                    @Override
                    public void error() {
                        callback.operationFail(0);
                    }
                });
        bindPrinterController.setData(printerBean.getName(), userId);
        bindPrinterController.Post();
    }

    /**
     * 解绑打印机
     */
    public void unbind(int userId, final PrinterOperationListener callback) {
        // Success requires a parsed reply with errorCode 0. Every failure, including a request
        // error, reports code 0, so callers cannot tell the causes apart.
        final HttpUnbindPrinterController unbindPrinterController =new HttpUnbindPrinterController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                ResponseJson responseJson=FastJsonTools.createJsonBean(recStr, ResponseJson.class);
                if (responseJson != null && responseJson.errorCode == 0){
                    callback.operationOk(null);
                }else{
                    callback.operationFail(0);
                }
            }

            @Override
            public void error() {
                callback.operationFail(0);
            }
        });
        unbindPrinterController.setData(printerBean.getName(),userId);
        unbindPrinterController.Post();
    }

    /**
     * 修改打印机昵称
     */
    public void modifyNickName(int userId, String NickName, final PrinterOperationListener callback) {
        //修改昵称以及修改Z轴分别调用修改的接口
        HttpPrinterModifyController modifyController = new HttpPrinterModifyController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                ResponseJson responseJson = FastJsonTools.createJsonBean(recStr, ResponseJson.class);
                if (responseJson != null && responseJson.errorCode == 0) {
                    callback.operationOk(null);
                } else {
                    callback.operationFail(0);
                }
            }

            @Override
            public void error() {
                callback.operationFail(0);
            }
        });
        // Sends the new nickname with the user id, and 0 as the Z value.
        modifyController.setData(printerBean.getName(), NickName, userId, 0);
        modifyController.Post();
    }

    /**
     * 修改ZValue
     */
    public void modifyZValue(float ZValue, final PrinterOperationListener callback) {
        //修改Z值以及修改昵称分别调用修改的接口
        HttpPrinterModifyController modifyController = new HttpPrinterModifyController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                ResponseJson responseJson = FastJsonTools.createJsonBean(recStr, ResponseJson.class);
                if (responseJson != null && responseJson.errorCode == 0) {
                    callback.operationOk(null);
                } else {
                    callback.operationFail(0);
                }
            }

            @Override
            public void error() {
                callback.operationFail(0);
            }
        });
        // Sends the Z value with no nickname and -1 as the user id. As in the other HTTP calls,
        // any failure reports code 0.
        modifyController.setData(printerBean.getName(), null, -1, ZValue);
        modifyController.Post();
    }


    //=========================================================================================
    //发送指令
    private void sendOperation(Contants.CmdType cmdType, final PrinterOperationListener callback) {
        operationController.setCmdType(cmdType);
        operationController.setListener(new OperationController.CommandCallback() {
            // receiveInfoJson is never null here, because OperationController calls operationOk
            // only after a successful parse.
            @Override
            public void operationOk(Contants.CmdType cmdType, ReceiveInfoJson receiveInfoJson) {
                // A parsed reply with a nonzero errorCode is the printer refusing the command in its
                // current status (6019); channel errors keep their codes.
                if (receiveInfoJson.errorCode == 0) {
                    callback.operationOk(null);
                } else {
                    callback.operationFail(Contants.OPERATION_PRINTER_ERROR_WRONG_STATUS);
                }
            }

            @Override
            public void operationError(int ErrorCode) {
                callback.operationFail(ErrorCode);
            }
        });
        operationController.sendCmd();
    }

    @Override
    public PrinterController clone() {
        // Returns a shallow copy: the clone shares printerBean and both channel controllers with
        // the original, so setting a listener through one affects the other. Since the class
        // implements Cloneable, the null fallback is not reached.
        PrinterController clone = null;
        try {
            clone = (PrinterController) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public PrinterBean getPrinter(){
        return printerBean;
    }


    /**
     * Two controllers match when their printers have the same name; IPs and channels are not
     * compared. compare and both printer names must be non-null, since they are dereferenced.
     */
    public boolean equal(PrinterController compare){
        return compare.getPrinter().getName().equals(printerBean.getName());
    }
}
