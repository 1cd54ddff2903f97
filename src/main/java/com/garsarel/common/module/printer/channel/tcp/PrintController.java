/*
 * Sends a print request over TCP and reports only success or failure: PrinterController.startPrint
 * sets the command text and listener and then sends. A reply succeeds only if it parses with
 * errorCode 0.
 */
package com.garsarel.common.module.printer.channel.tcp;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.utils.FastJsonTools;

public class PrintController extends TcpController {

    public interface OperationResultListener {
        void success();

        void fail();
    }

    private OperationResultListener listener;

    @Override
    public void setSendData(String sendData) {
        super.setSendData(sendData);
    }

    @Override
    protected void handleRecv(String recv) {
        ResponseJson responseJson = FastJsonTools.createJsonBean(recv, ResponseJson.class);
        // Only errorCode 0 counts as success, an unreadable reply fails; neither this code nor the one given to handleError
        // reaches the listener.
        if (responseJson != null && responseJson.errorCode == 0) {
            if (listener != null) {
                listener.success();
            }
        } else {
            if (listener != null) {
                listener.fail();
            }
        }
    }

    @Override
    protected void handleError(int errorCode) {
        if (listener != null) {
            listener.fail();
        }
    }

    /**
     * Set this before sending; with no listener the outcome of the request is dropped.
     */
    public void setListener(OperationResultListener listener) {
        this.listener = listener;
    }
}
