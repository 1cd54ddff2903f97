/*
 * Keeps one shared list of printer controllers built from two sources: UDP broadcasts on the local
 * Wi-Fi subnet, and the user's printer list and live status fetched over HTTP. Printers are
 * matched by name throughout. A background thread started by startRefresh runs a full pass at once
 * and then on a tick timer, and hitRefresh forces an early full pass. Public operations look up a
 * printer by IP or name and forward to its PrinterController. On success they update the local
 * bean and report through the PrinterListListener, which must be set before refresh starts.
 * Callers get clones of the list, never the live entries.
 */
package com.garsarel.common.module.printer.controller;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.bean.PrinterBean;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.IPInfoJson;
import com.garsarel.common.json.JsonObject;
import com.garsarel.common.json.PrinterJson;
import com.garsarel.common.json.QueryPrinterJson;
import com.garsarel.common.json.ReceiveInfoJson;
import com.garsarel.common.json.UserPrinterJson;
import com.garsarel.common.module.printer.channel.http.HttpPrinterInfoController;
import com.garsarel.common.module.printer.channel.http.syncHttpPrinterListController;
import com.garsarel.common.module.printer.channel.http.syncHttpPrinterStatusController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.module.printer.channel.udp.Udp_Scan_Channel;
import com.garsarel.common.utils.FastJsonTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PrinterListController {
    /**
     * One UDP channel serves both the subnet broadcast and the per-IP queries in the scan.
     */
    private Udp_Scan_Channel udp_scan_channel;
    private Context context;
    private PrinterListListener listListener;
    /**
     * Sentinel for "no user". Both net refreshes are skipped while userId holds it, and bind and
     * nickname changes reject any id of zero or below.
     */
    private final static int INVALD_USERID = -1;
    /**
     * Shared by the caller-facing methods and the refresh thread. Lookups, clearUser and copies
     * lock on the list itself, while the merge methods below are synchronized on this controller.
     */
    private final List<PrinterController> allPrinterControllerList = Collections.synchronizedList(new ArrayList<PrinterController>());
    private refreshPrinterStatusThread refreshPrinterStatusThread;
    /**
     * Volatile so that the value cleared by the thread's stopRefresh is seen by its loop. The flag
     * lives in the outer class, so every refresh thread reads the same one.
     */
    private volatile boolean isRunning = false;
    private int userId = INVALD_USERID;
    /**
     * In PRINTER_SERVICE_WORK_TYPE_WIFISET mode, ScanLocalPrinter and both net refreshes return at
     * once.
     */
    private int workType = Config.PRINTER_SERVICE_WORK_TYPE_SCAN;  //1 normal  2:bytest

    /**
     * Number of printers in the last user list from the server. It stays -1 until the first fetch
     * that parses.
     */
    private int userPrinterSize = -1;
//--------------------------------------------------构造析构-----------------------------------------------------------------------

    public PrinterListController(Context context) {
        this.context = context;
        udp_scan_channel = new Udp_Scan_Channel();

    }

    /////////////////////////////////////////////外部控制函数///////////////////////////////////////////////////////////////////////
    public void startRefresh() {
        // Only one refresh thread exists at a time, so a second call while one is held does
        // nothing.
        if (null == refreshPrinterStatusThread) {
            refreshPrinterStatusThread = new refreshPrinterStatusThread();
            isRunning = true;
            refreshPrinterStatusThread.start();
        }
    }

    public void stopRefresh() {
        if (null != refreshPrinterStatusThread) {
            // Stopping only clears isRunning and does not interrupt the thread. The thread exits
            // after its current sleep and any pass already under way.
            refreshPrinterStatusThread.stopRefresh();
            refreshPrinterStatusThread = null;
        }
    }

    /////////////////////////////////////////////外部控制函数///////////////////////////////////////////////////////////////////////
    public void close() {
        // Does the same as stopRefresh. A second call returns at once because the reference is
        // already null.
        if (null == refreshPrinterStatusThread) {
            return;
        }
        refreshPrinterStatusThread.stopRefresh();
        refreshPrinterStatusThread = null;
    }

    public void setScanType(int ScanType) {
        // The interval choice lives on the running thread. A call made with no thread is dropped,
        // and a new thread starts again at the free interval.
        if (null == refreshPrinterStatusThread) {
            return;
        }
        refreshPrinterStatusThread.setScanType(ScanType);

    }

    public void setUser(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserPrinterSize() {
        return userPrinterSize;
    }

    public void clearUser() {
        // Clears the bound flag on every known printer before forgetting the user. A later scan
        // then removes any of these printers it no longer finds.
        synchronized (allPrinterControllerList) {
            for (int i = 0; i < allPrinterControllerList.size(); i++) {
                allPrinterControllerList.get(i).getPrinter().setbIsUser(false);
            }
        }
        userId = INVALD_USERID;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }


/////////////////////////////////////////////////外部调用接口////////////////////////////////////////////////////////////////////////

    public void printerQuery(String IP, final PrinterController.PrinterOperationListener listener) {
        // Both outcomes go to the caller's listener rather than listListener, and nothing happens
        // if the IP is unknown. IP must not be null because findPrinterByIP calls equals on it.
        PrinterController pCon = findPrinterByIP(IP);
        if (pCon == null) {
            return;
        }
        pCon.query(new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                if (listener != null) {
                    listener.operationOk(json);
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listener != null) {
                    listener.operationFail(ErrorType);
                }
            }
        });
    }

    public void printerLampOn(String IP) {
        final PrinterController pCon = findPrinterByIP(IP);
        if (null == pCon) {
            return;
        }
        // On success, the lamp flag and click time are recorded; checkLampFlag uses them to turn
        // the flag off after 60 seconds. A failure is reported as LAMP with error 0, so the error
        // type is dropped.
        pCon.lampOn(new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                pCon.getPrinter().setbTurnOnLamp(true);
                pCon.getPrinter().setLastClickTime(Calendar.getInstance().getTimeInMillis());
                if (listListener != null) {
                    listListener.callback_lamp_on();
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listListener != null) {
                    listListener.callback_operation_error(Contants.CmdType.LAMP, 0);
                }
            }
        });
    }

    public void printerOperation(String IP, final Contants.CmdType cmdType) {
        PrinterController pCon = findPrinterByIP(IP);
        if (null == pCon) {
            return;
        }
        // Any command type is forwarded, and unlike the lamp path, failures pass on the printer's
        // error type.
        pCon.operation(cmdType, new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                if (listListener != null) {
                    listListener.calback_operation_done(cmdType);
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listListener != null) {
                    listListener.callback_operation_error(cmdType, ErrorType);
                }
            }
        });
    }

    public void bindPrinter(String IP) {
        final PrinterController printerController = findPrinterByIP(IP);
        // The user check comes before the lookup result is used, so nothing happens without a user
        // id above zero.
        if (userId <= 0) {
            return;
        }
        if (printerController != null) {
            // For a known printer, the server reply, cast to UserPrinterJson, updates its bean in
            // place.
            printerController.bind(userId, new PrinterController.PrinterOperationListener() {
                @Override
                public void operationOk(JsonObject json) {
                    UserPrinterJson userPrinterJson = (UserPrinterJson) json;
                    printerController.getPrinter().modify(userPrinterJson);
                    if (listListener != null) {
                        listListener.callback_bind_done(printerController);
                    }
                }

                @Override
                public void operationFail(int ErrorType) {
                    if (listListener != null) {
                        listListener.callback_error(Contants.BIND_PRINTER_ERROR);
                    }
                }
            });
        } else {
            //devID 默认设置为IP
            final PrinterController newPrinterController = new PrinterController();
            newPrinterController.getPrinter().setName(IP);
            // For an unknown IP, a fresh controller named after the IP joins the shared list only
            // after the bind succeeds, so a failed bind leaves no entry behind.
            newPrinterController.bind(userId, new PrinterController.PrinterOperationListener() {
                @Override
                public void operationOk(JsonObject json) {
                    UserPrinterJson userPrinterJson = (UserPrinterJson) json;
                    newPrinterController.getPrinter().modify(userPrinterJson);
                    synchronized (allPrinterControllerList) {
                        allPrinterControllerList.add(newPrinterController);
                    }
                    if (listListener != null) {
                        listListener.callback_bind_done(newPrinterController);
                    }
                }

                @Override
                public void operationFail(int ErrorType) {
                    if (listListener != null) {
                        listListener.callback_error(Contants.BIND_PRINTER_ERROR);
                    }
                }
            });
        }
    }

    public void unbindPrinter(String printerName) {
        // Matches by name, not IP. A printer not marked as the user's is skipped silently, and the
        // current userId is passed on without a check here.
        final PrinterController pCon = findPrinterByName(printerName);
        if (null == pCon) {
            return;
        }
        if (!pCon.getPrinter().getbIsUser()) {
            return;
        }

        pCon.unbind(userId, new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                pCon.getPrinter().setbIsUser(false);
                if (listListener != null) {
                    listListener.callback_unbind_done();
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listListener != null) {
                    listListener.callback_error(Contants.UNBIND_PRINTER_ERROR);
                }
            }
        });
    }

    public void modifyPrinterNickName(final String nickName, String printerName) {
        final PrinterController pCon = findPrinterByName(printerName);
        if (null == pCon) {
            return;
        }
        // The local nickname changes only after the server confirms, so a failure leaves the bean
        // untouched.
        if (userId <= 0) {
            return;
        }
        pCon.modifyNickName(userId, nickName, new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                pCon.getPrinter().setNickName(nickName);
                if (listListener != null) {
                    listListener.callback_modify_nickname_done();
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listListener != null) {
                    listListener.callback_error(Contants.MODIFY_PRINTER_NICKNAME_ERROR);
                }
            }
        });
    }

    public void modifyPrinterZvalue(final float Zvalue, String printerName) {
        final PrinterController pCon = findPrinterByName(printerName);
        if (null == pCon) {
            return;
        }
        // No user id is needed, and the Z value is stored on the bean only after success.
        pCon.modifyZValue(Zvalue, new PrinterController.PrinterOperationListener() {
            @Override
            public void operationOk(JsonObject json) {
                pCon.getPrinter().setZvaule(Zvalue);
                if (listListener != null) {
                    listListener.callback_modify_zvalue_done();
                }
            }

            @Override
            public void operationFail(int ErrorType) {
                if (listListener != null) {
                    listListener.callback_error(Contants.MODIFY_PRINTER_ZVALUE_ERROR);
                }
            }
        });
    }

    public void startPrint(String printerIP, String printContent, PrintController.OperationResultListener listener) {
        PrinterController pCon = findPrinterByIP(printerIP);
        // When the IP is unknown, nothing is sent and the listener never hears back.
        if (null != pCon) {
            pCon.startPrint(printContent, listener);
        }
    }

    public void hitRefresh() {
        if (refreshPrinterStatusThread != null) {
            // Only sets a flag, so the full pass runs when the thread next wakes, not now.
            refreshPrinterStatusThread.setHitRefresh();
        }
    }

    public void getPrinterInfoByID(int printerID, final HttpPrinterInfoController.ResponseListener listener) {
        // Does not touch the shared list. A reply that does not parse reports fail just as a
        // transport error does, and listener must not be null.
        HttpPrinterInfoController httpPrinterInfoController = new HttpPrinterInfoController(new HttpCallBack() {
            @Override
            public void finish(String s) {
                PrinterJson printerJson = FastJsonTools.createJsonBean(s, PrinterJson.class);
                if (printerJson != null) {
                    listener.success(printerJson);
                } else {
                    listener.fail();
                }
            }

            @Override
            public void error() {
                listener.fail();
            }
        });
        httpPrinterInfoController.setData(printerID);
        httpPrinterInfoController.Get();
    }

    public PrinterController getPrinterByName(String name) {
        return findPrinterByName(name);
    }

    public PrinterController getPrinterByIP(String IP) {
        return findPrinterByIP(IP);
    }

    public List<PrinterController> getAllPrinterControllerList() {
        // The copy is made under the list lock and each controller is cloned, so callers can
        // iterate without racing the refresh thread. Changes made to the copies do not reach the
        // shared list.
        List<PrinterController> copy = new ArrayList<PrinterController>();
        synchronized (allPrinterControllerList){
            Iterator<PrinterController> iter =allPrinterControllerList.iterator();
            while (iter.hasNext()) {
                copy.add(iter.next().clone());
            }
        }
        return copy;
    }

    ////////////////////////////////////////////////////扫描函数///////////////////////////////////////////////////////////////////////
    private void refreshUserListFromNet() {
        // Transport errors are ignored, which leaves the list as it was.
        if (workType == Config.PRINTER_SERVICE_WORK_TYPE_WIFISET || userId == INVALD_USERID) {
            return;
        }
        syncHttpPrinterListController httpPrinterList = new syncHttpPrinterListController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                List<UserPrinterJson> userPrinterJsonList = FastJsonTools.createJsonToListBean(recStr, UserPrinterJson.class);
                // A reply that does not parse as a list changes nothing.
                if (null != userPrinterJsonList) {
                    PrinterListController.this.refreshAllListByUserJsonList(userPrinterJsonList);
                }
            }

            @Override
            public void error() {

            }
        });
        httpPrinterList.setUrl("http://www.cloudprint.example:8080/user/linkprinter/list/?user_id=" + userId);
        httpPrinterList.HttpURLConnection_Get();
    }

    /**
     * Two-pass merge by name. Pass one updates every local printer found in the server list and
     * clears the user flag of the rest, which stay in the list. Pass two appends server entries
     * not matched among the first L1 local printers. L1 is taken before appending, so two server
     * entries with the same new name are both added. Example: local [A, B] and server [B, C] leave
     * A unbound, update B, append C and set userPrinterSize to 2.
     */
    private synchronized void refreshAllListByUserJsonList(List<UserPrinterJson> userPrinterJsons) {
        int L1 = allPrinterControllerList.size();
        int L2 = userPrinterJsons.size();
        userPrinterSize = userPrinterJsons.size();
        for (int i = 0; i < L1; i++) {
            boolean isFind = false;
            for (int j = 0; j < L2; j++) {
                if (allPrinterControllerList.get(i).getPrinter().getName().equals(userPrinterJsons.get(j).name)) {
                    allPrinterControllerList.get(i).getPrinter().modify(userPrinterJsons.get(j));
                    isFind = true;
                }
            }
            if (!isFind) {
                allPrinterControllerList.get(i).getPrinter().setbIsUser(false);
            }
        }
        boolean isFind = false;
        for (int i = 0; i < L2; i++) {
            for (int j = 0; j < L1; j++) {
                if (userPrinterJsons.get(i).name.equals(allPrinterControllerList.get(j).getPrinter().getName())) {
                    isFind = true;
                }
            }

            if (!isFind) {
                PrinterBean printerBean = new PrinterBean();
                printerBean.modify(userPrinterJsons.get(i));
                PrinterController printerController = new PrinterController(printerBean);
                allPrinterControllerList.add(printerController);
            }
            // isFind is declared outside the loop, so it must be reset for each server entry.
            isFind = false;
        }
    }

    private synchronized void refreshUserListStatusFromNet() {
        // Uses the same guards as the list refresh. The parsed reply may be null, and
        // refreshUserPrinterStatusInAllList ignores that.
        if (workType == Config.PRINTER_SERVICE_WORK_TYPE_WIFISET || userId == INVALD_USERID) {
            return;
        }
        syncHttpPrinterStatusController httpPrinterStatus = new syncHttpPrinterStatusController(new HttpCallBack() {
            @Override
            public void finish(String s) {
                List<QueryPrinterJson> temp = FastJsonTools.createJsonToListBean(s, QueryPrinterJson.class);
                PrinterListController.this.refreshUserPrinterStatusInAllList(temp);
            }

            @Override
            public void error() {

            }
        });
        httpPrinterStatus.setUrl("http://www.cloudprint.example:8080/main/printer/controller/realdata/user/?user_id=" + userId);
        httpPrinterStatus.HttpURLConnection_Get();

    }


    /**
     * For each local printer, copies online state, model name and progress from the first status
     * entry with the same name, then stops searching for that printer.
     */
    private void refreshUserPrinterStatusInAllList(List<QueryPrinterJson> temp) {
        if (null != temp) {
            int L1 = allPrinterControllerList.size();
            int L2 = temp.size();
            for (int i = 0; i < L1; i++) {
                for (int j = 0; j < L2; j++) {
                    if (allPrinterControllerList.get(i).getPrinter().getName().equals(temp.get(j).name)) {
                        allPrinterControllerList.get(i).getPrinter().setbOnLine(temp.get(j).online);
                        // Print status comes from the server only for printers not marked local,
                        // because local ones get theirs from the scan.
                        if (!allPrinterControllerList.get(i).getPrinter().isbIsLocal()) {
                            allPrinterControllerList.get(i).getPrinter().setStatus(temp.get(j).printStatus);
                        }
                        allPrinterControllerList.get(i).getPrinter().setModelName(temp.get(j).modelData.name);
                        allPrinterControllerList.get(i).getPrinter().setPrintProgress(temp.get(j).printProgress);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on the refresh thread. It calls listListener without a null check, so a listener must
     * be set first.
     */
    private void ScanLocalPrinter() {
        if (workType == Config.PRINTER_SERVICE_WORK_TYPE_WIFISET) {
            return;
        }
        String strip = getIPAddress(this.context);
        Log.e("IP", "" + strip);
        // When the phone's address contains this prefix, the scan reports NET_ERROR_TO_PRINTER and
        // stops. The null guard lets this test run before the null check below.
        if (strip != null && strip.contains("192.168.48")) {
            listListener.callback_error(Contants.NET_ERROR_TO_PRINTER);
            return;
        }
        if (strip == null) {
            listListener.callback_error(Contants.NET_ERROR_NO_CONNECTION);
            return;
        }
        // Every printer's scan count is lowered before the broadcast. setScanPrinterList later
        // treats a count of zero as not found in this round.
        int L = allPrinterControllerList.size();
        for (int i = 0; i < L; i++) {
            allPrinterControllerList.get(i).getPrinter().ScanCountReduce();
        }

        // 用广播寻找局域网内的所有设备
        ArrayList<IPInfoJson> mIpList = new ArrayList<IPInfoJson>();
        ArrayList<IPInfoJson> mTemp_IpList = new ArrayList<IPInfoJson>();
        // The broadcast is sent three times and the replies are unioned by name, so a printer
        // missed in one round can still be caught in another. The first reply for each name is
        // kept.
        final int MaxTimes = 3;
        String strInfoCMD = "{\"commandType\":104,\"commandParams\":{}}";
        mIpList.clear();
        String boardIP = "";
        // Builds the broadcast address by replacing the last octet, so a.b.c.d becomes a.b.c.255.
        // The netmask is not read.
        int i = strip.lastIndexOf(".");
        boardIP = strip.substring(0, i + 1) + "255";
        for (int t = 0; t < MaxTimes; t++) {
            mTemp_IpList.clear();
            mTemp_IpList = udp_scan_channel.broadcast(boardIP, strInfoCMD);
            int size = mTemp_IpList.size();
            boolean isfind = false;
            for (int j = 0; j < size; j++) {
                isfind = false;
                int L2 = mIpList.size();
                for (int n = 0; n < L2; n++) {
                    if (mTemp_IpList.get(j).name.equals(mIpList.get(n).name)) {
                        isfind = true;
                    }
                }
                if (!isfind) {
                    mIpList.add(mTemp_IpList.get(j));
                }
            }
        }
        setScanPrinterList(mIpList);
    }

    /**
     * Merges scan replies by name: a match updates the bean, and a new name gets a new controller.
     * Entries with a null name never match, so each one is added as a new printer. The caller's
     * list is emptied at the end.
     */
    synchronized void setScanPrinterList(List<IPInfoJson> recvList) {
        int L1 = recvList.size();
        int L2 = allPrinterControllerList.size();
        boolean isFind = false;
        int i;
        for (i = 0; i < L1; i++) {
            for (int j = 0; j < L2; j++) {
                if (recvList.get(i).name != null && allPrinterControllerList.get(j).getPrinter().getName() != null) {
                    if (recvList.get(i).name.equals(allPrinterControllerList.get(j).getPrinter().getName())) {
                        allPrinterControllerList.get(j).getPrinter().modify(recvList.get(i));
                        isFind = true;
                    }
                }


            }

            if (!isFind) {
                PrinterBean printerBean = new PrinterBean();
                printerBean.modify(recvList.get(i));
                PrinterController printerController = new PrinterController(printerBean);
                allPrinterControllerList.add(printerController);
            }
            isFind = false;
        }
        recvList.clear();
        //--------------------------------------------------------广播扫不到的设备，按已知IP逐个查询----------------------------------------
        int L = allPrinterControllerList.size();
        Log.e("all", "" + L);
        String strInfoCMD = "{\"commandType\":104,\"commandParams\":{}}";
        ArrayList<IPInfoJson> mIpList = null;
        // Printers still at scan count zero that have an IP longer than Config.iMinIpLength are
        // queried directly with five unicast tries. Each non-empty reply updates the bean from its
        // first entry.
        for (i = 0; i < L; i++) {
            if (allPrinterControllerList.get(i).getPrinter().getScanCount() == 0) {
                if (allPrinterControllerList.get(i).getPrinter().getIP() != null && allPrinterControllerList.get(i).getPrinter().getIP().length() > Config.iMinIpLength) {
                    for (int m = 0; m < 5; m++) {
                        mIpList = udp_scan_channel.sendTo(allPrinterControllerList.get(i).getPrinter().getIP(), strInfoCMD);
                        if (mIpList.size() > 0) {
                            allPrinterControllerList.get(i).getPrinter().modify(mIpList.get(0));
                        }
                    }
                }
            }
        }
        // Printers still at zero are removed unless bound to the user. Bound ones are kept but
        // marked not local, so server status applies to them. i steps back after a removal so the
        // next entry is not skipped.
        for (i = 0; i < allPrinterControllerList.size(); i++) {
            if (allPrinterControllerList.get(i).getPrinter().getScanCount() == 0) {
                if (!allPrinterControllerList.get(i).getPrinter().getbIsUser()) {
                    allPrinterControllerList.remove(i);
                    i--;
                } else {
                    allPrinterControllerList.get(i).getPrinter().setbIsLocal(false);
                }
            }
        }

        // Sent after every completed scan, even when nothing changed.
        listListener.callback_scan_done();
    }

    synchronized void ScanLocalPrinterByTcp() {

    }

    /**
     * Clears lamp flags whose last click is more than 60000 ms old and returns true if any
     * changed. The listener therefore gets at most one callback_lamp_off per tick. Example: a
     * click at t is cleared when checked at t+60001 but not at t+60000.
     */
    private boolean checkLampFlag() {
        boolean bChange = false;
        int size = allPrinterControllerList.size();
        for (int i = 0; i < size; i++) {
            if (allPrinterControllerList.get(i).getPrinter().isbTurnOnLamp()) {
                long lastClickTime = allPrinterControllerList.get(i).getPrinter().getLastClickTime();
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 60000) {
                    bChange = true;
                    allPrinterControllerList.get(i).getPrinter().setbTurnOnLamp(false);
                }
            }
        }
        return bChange;
    }

    private void callbackLampFlagChange() {
        listListener.callback_lamp_off();
    }

    /**
     * Returns the Wi-Fi address in dotted form from DhcpInfo. It returns null when the raw address
     * is 0, which the scan reports as no connection.
     */
    private String getIPAddress(Context ctx) {
        String ip = "";
        WifiManager wifi_service = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
        // 0.0.0.0: Wi-Fi is off or not connected
        return dhcpInfo.ipAddress == 0 ? null : ip;
    }

    /**
     * The first match wins, and the live controller is returned, not a clone. IP must not be null.
     */
    private PrinterController findPrinterByIP(String IP) {
        synchronized (allPrinterControllerList) {
            for (int i = 0; i < allPrinterControllerList.size(); i++) {
                if (IP.equals(allPrinterControllerList.get(i).getPrinter().getIP())) {
                    return allPrinterControllerList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as by IP but on the name, and Name must not be null.
     */
    private PrinterController findPrinterByName(String Name) {
        synchronized (allPrinterControllerList) {
            for (int i = 0; i < allPrinterControllerList.size(); i++) {
                if (Name.equals(allPrinterControllerList.get(i).getPrinter().getName())) {
                    return allPrinterControllerList.get(i);
                }
            }
            return null;
        }

    }


    /**
     * Timer loop in which each tick sleeps scan_interval_max times Config.SCAN_PRINTER_INTERVAL.
     * Counting ticks spaces out the scan and the status fetch.
     */
    private class refreshPrinterStatusThread extends Thread {
        /**
         * Tick multiplier set by setScanType, starting at the free value.
         */
        private int scan_interval_max = Config.SCAN_PRINTER_FREE_INTERVAL_COUNT;
        private int iCount = 0;
        private int iGetStatusFromNetCount = 0;
        private volatile boolean isHitRefresh = false;

        public refreshPrinterStatusThread() {
        }

        public void setHitRefresh() {
            isHitRefresh = true;
        }

        /**
         * Unknown scan types leave the multiplier unchanged. A new value applies from the next
         * sleep.
         */
        public void setScanType(int ScanType) {
            switch (ScanType) {
                case Contants.SCAN_PRINTER_FREE:
                    scan_interval_max = Config.SCAN_PRINTER_FREE_INTERVAL_COUNT;
                    break;
                case Contants.SCAN_PRINTER_WORK:
                    scan_interval_max = Config.SCAN_PRINTER_WORK_INTERVAL_COUNT;
                    break;
            }
        }

        public void stopRefresh() {
            isRunning = false;
        }

        public void run() {
            // The first full pass runs before any sleep, so startRefresh triggers an immediate
            // scan.
            ScanLocalPrinter();
            refreshUserListFromNet();
            refreshUserListStatusFromNet();

            while (isRunning) {
                try {
                    sleep(scan_interval_max * Config.SCAN_PRINTER_INTERVAL);
                    // A hit refresh replaces the normal tick. The counters do not advance and the
                    // lamp check is skipped for that tick.
                    if (isHitRefresh) {
                        ScanLocalPrinter();
                        refreshUserListFromNet();
                        refreshUserListStatusFromNet();
                        isHitRefresh = false;
                    } else {
                        // iCount is tested before it is incremented. The first periodic pass
                        // therefore comes on tick 62, and later ones every 61 ticks; this path
                        // fetches the user list before scanning.
                        if (iCount > 60) {
                            refreshUserListFromNet();
                            ScanLocalPrinter();
                            iCount = 0;
                        }
                        // Counts the same way as iCount: the first status fetch comes on tick
                        // 1802, then one every 1801 ticks.
                        if (iGetStatusFromNetCount > 30 * 60) {
                            refreshUserListStatusFromNet();
                            iGetStatusFromNetCount = 0;
                        }
                        if (checkLampFlag()) {
                            callbackLampFlagChange();
                        }
                        iCount++;
                        iGetStatusFromNetCount++;
                    }


                } catch (InterruptedException e) {
                    // An interrupt only cuts short this tick. The loop goes on while isRunning is
                    // true.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Must be called before startRefresh, because the scan and lamp-off paths call the listener
     * without a null check.
     */
    public void setListListener(PrinterListListener listListener) {
        this.listListener = listListener;
    }


    /**
     * Scan-done, lamp-off and scan error callbacks arrive on the refresh thread, not on the
     * caller's thread.
     */
    public interface PrinterListListener {
        void callback_error(int errorType);

        void callback_scan_done();

        void callback_bind_done(PrinterController printerController);

        void callback_unbind_done();

        void callback_lamp_on();

        void callback_lamp_off();

        void callback_query_error(int ErrorType);

        void callback_operation_error(Contants.CmdType cmdType, int ErrorType);

        void callback_query_done(ReceiveInfoJson json);

        void calback_operation_done(Contants.CmdType cmdType);

        void callback_modify_nickname_done();

        void callback_modify_zvalue_done();
    }

}
