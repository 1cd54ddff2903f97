/*
 * Asks a printer over the TCP channel for its identity and reports the parsed PrinterMacJson to a
 * listener. A reply without a name, an unparseable reply and any channel error all end in fail().
 */
package com.garsarel.common.module.printer.channel.tcp;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.json.PrinterMacJson;
import com.garsarel.common.utils.FastJsonTools;

public class GetPrinterMacController extends TcpController {

    public interface GetPrinterMacListener{
        void success(PrinterMacJson printerMacJson);
        void fail();
    }

    private GetPrinterMacListener listener;

    @Override
    protected void handleRecv(String recv) {
        PrinterMacJson macJson = FastJsonTools.createJsonBean(recv, PrinterMacJson.class);
        // A reply counts only if it parses and carries a name. No error code reaches the listener
        // in either case.
        if (macJson != null && macJson.name != null) {
            if (listener != null) {
                listener.success(macJson);
            }
        }else {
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

    public void setListener(GetPrinterMacListener listener) {
        this.listener = listener;
    }
}
