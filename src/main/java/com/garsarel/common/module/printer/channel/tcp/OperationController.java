/*
 * Sends one of a fixed set of JSON printer commands over TCP and hands the parsed reply, tagged
 * with its command type, to a callback. setCmdType must run before sending, because it both fills
 * the send data and records the type echoed back in operationOk. One instance can be reused for
 * several commands, and the type and callback used for a reply are whichever were set last.
 */
package com.garsarel.common.module.printer.channel.tcp;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.ReceiveInfoJson;
import com.garsarel.common.utils.FastJsonTools;

public class OperationController extends TcpController {

    public interface CommandCallback {
        void operationOk(Contants.CmdType cmdType, ReceiveInfoJson receiveInfoJson);

        void operationError(int ErrorCode);
    }

    private CommandCallback callback;

    /**
     * Each command is a JSON object whose commandType number selects the action; in all eight
     * strings the params object is empty.
     */
    String strStopCMD = "{\"commandType\":3,\"commandParams\":{}}";
    String strPauseCMD = "{\"commandType\":2,\"commandParams\":{}}";
    String strResumeCMD = "{\"commandType\":4,\"commandParams\":{}}";
    String strStartHeatCMD = "{\"commandType\":7,\"commandParams\":{}}";
    String strStopHeatCMD = "{\"commandType\":8,\"commandParams\":{}}";
    String strQueryCMD = "{\"commandType\":5,\"commandParams\":{}}";
    String strLampCMD = "{\"commandType\":10,\"commandParams\":{}}";
    String strScanCMD = "{\"commandType\":101,\"commandParams\":{}}";


    private Contants.CmdType cmdType;

    public void setCmdType(Contants.CmdType cmdType) {
        this.cmdType = cmdType;
        setSendData(getCmdString(cmdType));
    }

    @Override
    public void setSendData(String sendData) {
        super.setSendData(sendData);
    }

    @Override
    protected void handleRecv(String recv) {
        // operationOk only means the reply parsed, and the reply's own errorCode is left for the
        // callback to check. An unreadable reply is reported as
        // OPERATION_PRINTER_ERROR_RECEIVE_EMPTY instead.
        ReceiveInfoJson receiveInfoJson = FastJsonTools.createJsonBean(recv, ReceiveInfoJson.class);
        if (receiveInfoJson != null) {
            if (callback != null)
                callback.operationOk(cmdType, receiveInfoJson);
        } else {
            if (callback != null)
                callback.operationError(Contants.OPERATION_PRINTER_ERROR_RECEIVE_EMPTY);
        }
    }

    @Override
    protected void handleError(int errorCode) {
        if (callback != null)
            callback.operationError(errorCode);
    }

    /**
     * Maps each supported CmdType to its command string, for example QUERY to commandType 5 and
     * SCAN to 101.
     */
    private String getCmdString(Contants.CmdType cmdType) {
        String strCmd;
        switch (cmdType) {
            case STOP:
                strCmd = strStopCMD;
                break;
            case LAMP:
                strCmd = strLampCMD;
                break;
            case PAUSE:
                strCmd = strPauseCMD;
                break;
            case RESUME:
                strCmd = strResumeCMD;
                break;
            case STARTHEAT:
                strCmd = strStartHeatCMD;
                break;
            case STOPHEAT:
                strCmd = strStopHeatCMD;
                break;
            case QUERY:
                strCmd = strQueryCMD;
                break;
            case SCAN:
                strCmd = strScanCMD;
                break;
            default:
                strCmd = "";
                break;
        }
        return strCmd;
    }

    public void setListener(CommandCallback callback) {
        this.callback = callback;
    }
}
