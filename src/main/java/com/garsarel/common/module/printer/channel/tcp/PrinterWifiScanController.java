/*
 * Parses a printer's TCP reply as a JSON list of access points and passes it to a listener, or
 * reports a failure code instead.
 */
package com.garsarel.common.module.printer.channel.tcp;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.ApJson;
import com.garsarel.common.utils.FastJsonTools;

import java.util.List;

public class PrinterWifiScanController extends TcpController {

    public interface PrinterWifiScanListener {
        void scan_success(List<ApJson> ApJsonList);

        void scan_fail(int errorCode);
    }

    private PrinterWifiScanListener listener;

    @Override
    protected void handleError(int errorCode) {
        if (listener != null) {
            listener.scan_fail(errorCode);
        }
    }

    @Override
    protected void handleRecv(String recv) {
        List<ApJson> ApJsonList = FastJsonTools.createJsonToListBean(recv, ApJson.class);
        // An empty list counts as failure, so scan_success always gets at least one entry. Empty
        // and unparseable replies both report SCAN_PRINTER_WIFI_ERROR, while channel errors pass
        // their own code.
        if (ApJsonList != null && ApJsonList.size() > 0) {
            if (listener != null) {
                listener.scan_success(ApJsonList);
            }
        } else {
            if (listener != null) {
                listener.scan_fail(Contants.SCAN_PRINTER_WIFI_ERROR);
            }
        }
    }

    public void setListener(PrinterWifiScanListener listener) {
        this.listener = listener;
    }
}
