/*
 * Walks the user through putting a printer onto a Wi-Fi network. Nearby hotspots whose SSID
 * contains "HiiBot" fill the first list; picking one sends the user to the system Wi-Fi settings.
 * Once the phone is joined to that hotspot, the printer's MAC and the networks the printer sees
 * fill the second list. The chosen network's password then goes to the printer as a JSON command,
 * and a polling thread waits for the phone to reach a non-printer network before the printer is
 * bound to the logged-in user. Callbacks from PrinterService and the thread post codes to
 * MyHandler, which calls back into the fragment on the main thread.
 */
package com.talnovan.hiibotcube.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsarel.common.bean.APBean;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.ApJson;
import com.garsarel.common.json.PrinterMacJson;
import com.garsarel.common.module.printer.channel.tcp.GetPrinterMacController;
import com.garsarel.common.module.printer.channel.tcp.PostWifiInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrinterWifiScanController;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.widget.CustomDialog;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.WifiInfolistAdapter;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.widget.InfoInputDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The panel rv_new_printer is shown first. The panel rv_net replaces it once the phone is on the
 * chosen printer's hotspot. Fields such as selectPrinter, selectNet and selectMac carry state
 * between steps, so later steps depend on earlier ones having set them.
 */
public class NewPrinterListFragment extends Fragment {

    /**
     * Message codes for myHandler. REFRESH_LIST_VIEW and the codes below (2 to 8) each match one
     * case in MyHandler.handleMessage.
     */
    private static final int REFRESH_LIST_VIEW = 1;

    private static final int SHOW_PRINTER = 1;
    private static final int SHOW_NET = 2;

    private static final int TYPE_Wait_ForNetWork_OK = 2;
    private static final int TYPE_Wait_ForNetWork_Error = 3;
    private static final int GET_PRINTER_MAC_OK = 4;
    private static final int GET_PRINTER_MAC_FAIL = 5;
    private static final int BIND_OK = 6;
    private static final int BIND_FAIL = 7;
    private static final int POST_SUCCESS = 8;

    private WifiManager mWifiManager;
    MyHandler myHandler;

    RelativeLayout rv_new_printer;
    RelativeLayout rv_net;

    PullToRefreshListView lv_new_printer;
    PullToRefreshListView lv_net;

    WifiInfolistAdapter netListAdapter;
    WifiInfolistAdapter newPrinterListAdapter;

    /**
     * Both lists are shared with their adapters. newPrinterList is rebuilt by the scan receiver.
     * netList is refilled from the printer's scan callback before the handler asks the adapter to
     * redraw.
     */
    private List<APBean> newPrinterList = Collections
            .synchronizedList(new ArrayList<APBean>());
    private List<APBean> netList= Collections
            .synchronizedList(new ArrayList<APBean>());
    /**
     * Each flag is set only by a pull-to-refresh gesture, so onRefreshComplete is called only when
     * a pull started the refresh.
     */
    private boolean isPrinterRefresh = false;
    private boolean isNetRefresh =false;
    /**
     * Set by handlePrinterSelect. The settings result, the password step, the toasts and the bind
     * progress text all read its SSID, so a printer must be picked before any of them run.
     */
    private APBean selectPrinter;
    private APBean selectNet;//需要设置的wifi
    private CustomDialog dialog;
    /**
     * Stays null until GET_PRINTER_MAC_OK arrives. handleNetRefresh uses it to choose between
     * asking for the MAC or scanning, and checkNeedBind matches printer names against it.
     */
    private String selectMac;//获取到的设备Mac地址

    private AppApplication globalApp;
    InfoInputDialog inputDialog;
    private PrinterService printerService;
    private MyProgressDialog progressDialog;

    private int iShowType = SHOW_PRINTER;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler is created here on the main thread, so messages posted from service
        // callbacks and NetWaitThread are handled on the main thread.
        myHandler = new MyHandler(this);
        progressDialog = new MyProgressDialog(getActivity());
        globalApp = (AppApplication)getActivity().getApplication();
        inputDialog = new InfoInputDialog(getActivity(), R.style.Dialog_Fullscreen,
                inputListener);
        View view = inflater.inflate(R.layout.fragment_new_printer, container, false);
        // Views and adapters are built before the receiver is registered, because mReceiver
        // touches lv_new_printer and newPrinterListAdapter.
        initView(view);
        initRecev();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);   // registered again by the next onCreateView
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first scan starts here, so the printer list fills without a pull; its results arrive
        // in mReceiver.
        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        ScanWifiBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is bound on every resume, matching the unbind in onPause.
        initService();
    }

    @Override
    public void onPause() {

        // printerService is non-null only after onServiceConnected has run, and only then is the
        // listener registered and removed.
        if(printerService != null) {
            getActivity().unbindService(printerConn);
            printerService.removePrinterServiceListener(operationListener);
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否连接到打印机
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // getSSID on Android usually returns the SSID wrapped in double quotes, so contains is
        // used rather than equals. For example, "\"HiiBot_1\"" contains "HiiBot_1".
        if(wifiInfo.getSSID().contains(selectPrinter.getSSID())) {

            dialog.dismiss();
            skipToNetSelect();


        }
    }

    /**
     * Only the printer panel is visible at first. The net panel appears after skipToNetSelect.
     */
    private void initView(View view) {

        rv_new_printer = (RelativeLayout)view.findViewById(R.id.rv_new_printer);
        rv_new_printer.setVisibility(View.VISIBLE);
        rv_net = (RelativeLayout)view.findViewById(R.id.rv_net);
        rv_net.setVisibility(View.GONE);

        lv_new_printer = (PullToRefreshListView)view.findViewById(R.id.lv_new_printer);
        initNewPrinterListView();

        lv_net = (PullToRefreshListView)view.findViewById(R.id.lv_net);
        initNetListView();
    }

    //描述：初始化打印机列表视图
    private void initNewPrinterListView(){
        newPrinterListAdapter = new WifiInfolistAdapter(getActivity(), newPrinterList, WifiInfolistAdapter.LABALTYPE_PRINTER);
        newPrinterListAdapter.setImageSize(120);
        lv_new_printer.setAdapter(newPrinterListAdapter);
        lv_new_printer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_new_printer.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {

                    //进行刷新打印机列表
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                        isPrinterRefresh = true;
                        ScanWifiBroadcast();
                    }
                }
        );

        lv_new_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions in this list are one higher than list indices, so position 1 maps
                // to element 0 of newPrinterList.
                handlePrinterSelect(newPrinterList.get(position-1));
            }
        });


        // Text for the pull header: shown while pulling, while refreshing, and once the pull
        // passes the release point.
        ILoadingLayout startLabels = lv_new_printer.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
        startLabels.setRefreshingLabel(getString(R.string.layout_progress_refreshing));
        startLabels.setReleaseLabel(getString(R.string.layout_progress_release));
    }

    //描述：初始化网络设备列表
    private void initNetListView(){
        netListAdapter = new WifiInfolistAdapter(getActivity(), netList, WifiInfolistAdapter.LABALTYPE_NET);
        netListAdapter.setImageSize(120);
        lv_net.setAdapter(netListAdapter);
        lv_net.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_net.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {

                    //进行网络设备列表刷新
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        isNetRefresh = true;
                        // The printer must already be reachable. The MAC is fetched first if it is
                        // not known yet, and a successful MAC fetch then triggers the scan.
                        handleNetRefresh();
                    }
                }
        );

        lv_net.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same one-offset applies. The chosen network is kept for the confirm dialog
                // and the command index, then the password dialog opens. Its result comes back
                // through inputListener.
                selectNet = netList.get(position-1);
                inputDialog.show(null, getActivity().getString(R.string.dialot_hint_input_wifi_psw),
                        getActivity().getString(R.string.dialog_title_wifiset));
            }
        });


        ILoadingLayout startLabels = lv_net.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
        startLabels.setRefreshingLabel(getString(R.string.layout_progress_refreshing));
        startLabels.setReleaseLabel(getString(R.string.layout_progress_release));
    }

    //描述：绑定打印机服务
    private void initService(){
        getActivity().bindService(new Intent(getActivity(), PrinterService.class),
                printerConn, Context.BIND_AUTO_CREATE);
    }

    private void initRecev(){
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }

    //进行打印机列表的刷新
    private void ScanWifiBroadcast() {
        // Only starts the scan. Results come back asynchronously as SCAN_RESULTS_AVAILABLE_ACTION
        // to mReceiver.
        mWifiManager.startScan();
    }

    //描述：进行附近网络设备的搜索，向打印机请求wifi列表
    private void searchNetAroundPrinter() {

        // Asks the printer, through the service, for the access points it can see. It is used once
        // the phone is on the printer's hotspot and the MAC is known.
        printerService.scanWifi(new PrinterWifiScanController.PrinterWifiScanListener() {

            @Override
            public void scan_success(List<ApJson> apJsonList) {

                // The list is rebuilt and redrawn on success. On either outcome the pull spinner
                // stops, but only if a pull started it.
                refreshListView(apJsonList);
                if(isNetRefresh) {
                    lv_net.onRefreshComplete();
                }
            }

            @Override
            public void scan_fail(int errorCode) {

                if(isNetRefresh) {
                    lv_net.onRefreshComplete();
                }
            }
        });
    }

    //描述：使用打印机返回的网络设备信息进行更新列表视图
    private void refreshListView(List<ApJson> apJsonList){

        // The list is replaced, not merged. The printer's own index for each network is kept,
        // because the password command refers to a network by that index, not by SSID.
        netList.clear();

        for(int i = 0; i < apJsonList.size(); i++){
            APBean apBean = new APBean();
            apBean.setIndex(apJsonList.get(i).index);
            apBean.setLevel(apJsonList.get(i).signal);
            apBean.setSSID(apJsonList.get(i).SSID);
            netList.add(apBean);
        }

        // The adapter is told to redraw through the handler (REFRESH_LIST_VIEW → refreshlistview),
        // not directly from this callback.
        Message message = new Message();
        message.what = REFRESH_LIST_VIEW;
        myHandler.sendMessage(message);
    }

    //描述：关闭Dialog，切到网络设置界面
    private void skipToNetSelect(){
        dialog.dismiss();
        rv_new_printer.setVisibility(View.GONE);
        rv_net.setVisibility(View.VISIBLE);
        // Switches panels before the MAC request. A successful reply goes through
        // GET_PRINTER_MAC_OK to GetPrinterMacOk, which starts the printer's network scan.
        getSelectPrinterMac();
    }

    //描述：向打印机获取MAC地址
    private void getSelectPrinterMac(){

        printerService.getPrinterMac(new GetPrinterMacController.GetPrinterMacListener() {
            @Override
            public void fail() {
                Message message = new Message();
                message.what = GET_PRINTER_MAC_FAIL;
                myHandler.sendMessage(message);
            }
            @Override
            public void success(PrinterMacJson printerMacJson) {

                Message message = new Message();
                message.what = GET_PRINTER_MAC_OK;
                // The name field of the reply is what is stored as selectMac.
                message.obj = printerMacJson.name;
                myHandler.sendMessage(message);
            }
        });
    }

    //描述：wifi配置信息发送成功后的处理
    private void AfterSetWifi() {

        // Reached through POST_SUCCESS after the printer accepts the Wi-Fi command. The progress
        // dialog stays up until NetWaitThread reports success or a timeout.
        rv_net.setVisibility(View.INVISIBLE);

        globalApp.showToast(getActivity().getString(R.string.toast_wifiset_finish_1)
                +selectPrinter.getSSID()+getActivity().getString(R.string.toast_wifiset_finish_2)
                +selectNet.getSSID()+getActivity().getString(R.string.toast_wifiset_finishi_3));

        progressDialog.setText(getActivity().getString(R.string.progress_wait_net_reconn));
        progressDialog.show();

        //wifi配置信息发送完成，启动等待线程，检测是否网络连接OK
        NetWaitThread netWaitThread = new NetWaitThread();
        netWaitThread.start();
    }

    //检查是否需要绑定
    private boolean checkNeedBind() {

        boolean bIsInclude = true;

        boolean bHasInclude = false;
        if(printerService != null) {
            List<PrinterController> printerList = printerService.getPrinterList();

            for (int i = 0; i < printerList.size(); i++) {

                String name = printerList.get(i).getPrinter().getName();
                if (name.equals(selectMac)) {

                    if(printerList.get(i).getPrinter().getbIsUser())
                        bHasInclude = true;

                    // Stops at the first printer whose name matches, so only that entry's user
                    // flag counts.
                    break;
                }
            }

            bIsInclude = bHasInclude ? false:true;
        } else
            bIsInclude = true;

        return bIsInclude;
    }

    /**
     * 进行打印机的绑定
     */
    private void bindPrinter() {

        progressDialog.setText(getActivity().getString(R.string.progress_bind)+
                selectPrinter.getSSID()+
                getActivity().getString(R.string.progress_bind_1));
        progressDialog.show();
        // The outcome is not returned here. It arrives through operationListener as BIND_OK or
        // BIND_FAIL, and handleBindResult closes the progress dialog.
        if(printerService != null)
            printerService.bindPrinter(selectMac);
    }


    /**
     * 描述：处理点击某一个打印机之后的操作
     */
    private void handlePrinterSelect(APBean printerAP) {

        // The instruction dialog and the system Wi-Fi settings open together. When the user comes
        // back, onActivityResult checks whether the phone joined this printer's hotspot.
        selectPrinter = printerAP;
        showPrinterSelectDialog(selectPrinter.SSID);

        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
    }

    /**
     * 描述：刷新打印机网络设备列表
     */
    private void handleNetRefresh(){
        // A known MAC means the printer was already reached, so only the scan is repeated.
        if(selectMac != null)
            searchNetAroundPrinter();
        else
            getSelectPrinterMac();
    }

    /**
     * 进行输入wifi密码后的操作
     */
    private void handelWifiSetBefore(String input){

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Confirms the phone is still on the printer's hotspot before confirming and sending the
        // password. Otherwise only a centered toast naming the printer is shown.
        if(selectPrinter.getSSID() != null && wifiInfo.getSSID().contains(selectPrinter.getSSID())) {

            ShowAddTipDlg(input);
        } else {
            globalApp.showToast(getActivity().getString(R.string.toast_error_net_not_to_printer)+
                    selectPrinter.getSSID()+
                    getActivity().getString(R.string.toast_error_net_not_to_printer_2),
                    Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 进行wifi设置完成后的处理:等待网络连接OK
     */
    private void handleWaitNetOk() {

        // Binding happens only when checkNeedBind says it is needed and a user is logged in.
        // Otherwise the flow ends once the progress dialog closes.
        progressDialog.dismiss();
        if(checkNeedBind() && globalApp!=null && globalApp.userController.isLogin()){
            bindPrinter();
        }
    }

    /**
     * 进行wifi设置完成后的处理:等待网络超时
     */
    private void handleWaitNetError() {

        // Shown when NetWaitThread times out. The dialog cannot be cancelled by back press, so the
        // user must choose a button.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getActivity().getString(R.string.dialog_net_reconn_error));
        builder.setTitle(getString(R.string.dialog_title));

        builder.setPositiveButton(getActivity().getString(R.string.dialog_btn_reconn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens Wi-Fi settings again. On return, onActivityResult runs its
                        // printer-hotspot check once more.
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                    }
                });

        builder.setNegativeButton(getString(R.string.dialog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * 进行打印机绑定结果的处理
     */
    private void handleBindResult(boolean isDone){
        // The dismissal comes first, so the progress dialog from bindPrinter closes on both
        // success and failure.
        progressDialog.dismiss();
        if(isDone){

            globalApp.showToast(getActivity().getString(R.string.toast_bind_done));

        }else if(getActivity() != null) {

            globalApp.showToast(getActivity().getString(R.string.toast_bind_fail));
        }
    }

    /**
     * 向打印机获取Mac地址成功后的操作
     */
    private void GetPrinterMacOk(String selectMac){
        // The MAC is stored before scanning, so later pulls on the net list go straight to
        // searchNetAroundPrinter.
        this.selectMac = selectMac;
        searchNetAroundPrinter();
    }

    /**
     * 向打印机获取Mac地址失败后的操作
     */
    private void GetPrinterMacFail(){
        // Stops the pull spinner if a pull started this request, then shows a centered toast
        // naming the printer.
        if(isNetRefresh) {
            lv_net.onRefreshComplete();
        }
        globalApp.showToast(getActivity().getString(R.string.toast_getMac_fail_1)+
                selectPrinter.getSSID()+
                getActivity().getString(R.string.toast_getMac_fail_2),
                Gravity.CENTER, 0, 0);
    }

    /**
     * 刷新视图
     */
    private void refreshlistview(){
        netListAdapter.notifyDataSetChanged();
    }

    /**
     * 描述：打印机服务的连接，连接后设置工作模式并注册监听
     */
    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            printerService = ((PrinterService.PrinterBinder)service).getServie();
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_WIFISET);
            printerService.addPrinterServiceListener(operationListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Puts the service back into scan mode with the printer scan type.
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
            printerService.setScanWorkType(Contants.SCAN_PRINTER_WORK);
        }
    };

    /**
     * 进行Wifi连接密码设置的Dialog
     */
    InfoInputDialog.InputListener inputListener = new InfoInputDialog.InputListener(){

        @Override
        public void inputBack(String txt) {

            handelWifiSetBefore(txt);
        }

        @Override
        public void outOfLength() {

        }

        // Uses the application's toast helper when it is available, and falls back to a plain
        // centered Toast otherwise.
        @Override
        public void inputNull() {

            if(globalApp != null)
                globalApp.showToast(getActivity().getString(R.string.input_error_psw_null), Gravity.CENTER, 0, 0);
            else{
                Toast toast = Toast.makeText(getActivity(),
                        getActivity().getString(R.string.input_error_psw_null), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    /**
     * 描述：对PrinterService提供的打印机事件的监听，转发给Handler处理
     */
    PrinterService.OperationListener operationListener = new PrinterService.OperationListener() {

        @Override
        public void operationDone(int what) {

        }

        @Override
        public void operationError(int what) {

            // The service's code is attached as obj, but MyHandler only passes false on to
            // handleBindResult.
            Message message = new Message();
            message.what = BIND_FAIL;
            message.obj = what;
            myHandler.sendMessage(message);
        }

        @Override
        public void bindDone(PrinterController controller) {

            // Only a non-null controller counts as a successful bind.
            if(controller != null){
                Message message = new Message();
                message.what = BIND_OK;
                myHandler.sendMessage(message);
            }
        }
    };


    /**
     * 描述：接收wifi扫描结果的推送，更新打印机列表
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // 接收wifi扫描结果的推送
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                // Stops the printer list's pull spinner once, then clears the flag.
                if(isPrinterRefresh == true){
                    lv_new_printer.onRefreshComplete();
                    isPrinterRefresh = false;
                }
                List<ScanResult> mScanResults = mWifiManager.getScanResults();

                if(mScanResults != null) {
                    int size = mScanResults.size();
                    boolean isfind = false;
                    // First pass: drops every listed printer whose SSID is missing from the new
                    // scan.
                    for(int j = 0; j<newPrinterList.size(); j++){
                        for(int i = 0; i < size; i++){

                            if(newPrinterList.get(j).getSSID().equals(mScanResults.get(i).SSID)){
                                isfind = true;
                            }
                        }
                        if(!isfind) {
                            newPrinterList.remove(j);
                            // Stepping back keeps the index on the element that slid into the
                            // removed slot, so it is not skipped.
                            j--;
                        }
                        isfind = false;
                    }

                    isfind = false;
                    // Second pass: adds each scanned SSID containing "HiiBot" that is not yet
                    // listed, with index -1. For example, a list of [HiiBot_A, HiiBot_B] and a
                    // scan of [HiiBot_B, HiiBot_C, Home] ends as [HiiBot_B, HiiBot_C]. A repeated
                    // SSID in one scan is added only once, because the list is checked after each
                    // add.
                    for(int i = 0; i < size; i++){
                        //只加含HiiBot的热点
                        if(mScanResults.get(i).SSID.contains("HiiBot")) {

                            for(int j = 0; j<newPrinterList.size(); j++){
                                if(newPrinterList.get(j).getSSID().equals(mScanResults.get(i).SSID)){
                                    isfind = true;
                                }
                            }
                            if(!isfind){
                                APBean aPBean = new APBean();
                                aPBean.setIndex(-1);
                                aPBean.setSSID(mScanResults.get(i).SSID);
                                newPrinterList.add(aPBean);
                            }
                            isfind = false;
                        }
                    }


                    // A single redraw covers both the removals and the additions.
                    newPrinterListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 打印机搜索结果选择的Dialog
     */
    private void showPrinterSelectDialog(String selectPrinterSSID){

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.dialog_not_conn_to_printer_1)
                +selectPrinterSSID+getActivity().getString(R.string.dialog_not_conn_to_printer_2));
        builder.setTitle(getActivity().getString(R.string.dialog_title_wifiset));


        builder.setPositiveButton(getActivity().getString(R.string.dialog_btn_recon),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This button opens the settings without closing the dialog.
                        // onActivityResult or skipToNetSelect closes it once the printer hotspot
                        // is joined.
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                    }
                });

        builder.setNegativeButton(getActivity().getString(R.string.dialog_btn_recon_printer),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Kept in a field so onActivityResult and skipToNetSelect can dismiss it later.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 进行wifi连接密码信息的发送Dialog
     */
    private void ShowAddTipDlg(final String psw){

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getActivity().getString(R.string.dialog_wifiset_1)+selectPrinter.getSSID()
                +getActivity().getString(R.string.dialog_wifiset_2)+selectNet.getSSID()
                +getActivity().getString(R.string.dialog_wifiset_3)+psw+
                getActivity().getString(R.string.dialog_wifiset_4));
        builder.setTitle(getString(R.string.dialog_title));

        builder.setPositiveButton(getString(R.string.dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The network is identified by the index the printer reported in its scan,
                        // not by SSID.
                        String index = String.valueOf(selectNet.getIndex());
                        //转义密码中的反斜杠和引号，保证JSON格式正确
                        String safePsw = psw.replace("\\", "\\\\").replace("\"", "\\\"");
                        // For example, index 3 and the password a"b\ produce
                        // {"commandParams":{"index": 3,"password":"a\"b\\"},"commandType":102}.
                        String strAPtoSTACMD = "{\"commandParams\":{\"index\": " + index
                                + ",\"password\":\"" + safePsw+"\"},\"commandType\":102}";

                        //发送连接wifi的指令
                        if(printerService != null) {
                            // Only success is acted on. It goes through POST_SUCCESS to
                            // AfterSetWifi.
                            printerService.postWifiInfoToPrinter(strAPtoSTACMD,
                                    new PostWifiInfoController.PostWifiInfoListener() {
                                @Override
                                public void success() {

                                    Message message = new Message();
                                    message.what =POST_SUCCESS;
                                    myHandler.sendMessage(message);
                                }

                                @Override
                                public void fail() {

                                }
                            });
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.dialog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    /**
     * 在设置密码密码之后，等待reconnect到其他的网络的等待线程
     */
    class NetWaitThread extends Thread {

        /**
         * Counts 100 ms ticks, so a value of 300 means about 30 seconds have passed.
         */
        int subTime = 0;
        boolean IsNetOk = false;
        boolean IsOperation = false;

        @Override
        public void run() {

            // IsOperation is set just before each message is posted, so the loop ends after
            // exactly one result.
            while(!IsOperation) {

                try {
                    Thread.sleep(100);
                    subTime++;
                    if(subTime >= 300){//连接超时时间30秒

                        if(!IsNetOk) {

                            IsOperation = true;
                            Message msg = new Message();
                            msg.what = TYPE_Wait_ForNetWork_Error;
                            myHandler.sendMessage(msg);
                        }
                    }
                    else{
                        // the fragment's own manager: getActivity() is null once the user has left
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        // A network counts as reached when its SSID is not the printer's hotspot
                        // ("HiiBot"), not "<unknown ssid>", and does not contain "0x".
                        String SSID = wifiInfo.getSSID();

                        //排除含HiiBot、含0x以及<unknown ssid>的SSID
                        if( SSID != null && !SSID.contains("HiiBot") && !SSID.contains("0x")
                                && !SSID.contains("<unknown ssid>")){

                            IsNetOk = true;
                            IsOperation = true;
                            Message msg = new Message();
                            msg.what = TYPE_Wait_ForNetWork_OK;
                            myHandler.sendMessage(msg);
                        }

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * handler 避免造成内存泄露
     */
    private static class MyHandler extends Handler {

        WeakReference<NewPrinterListFragment> mFragment;

        MyHandler(NewPrinterListFragment Fragment) {
            mFragment = new WeakReference<NewPrinterListFragment>(Fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while messages are still queued.
            NewPrinterListFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                // the fragment has been left or collected
                super.handleMessage(msg);
                return;
            }

            // Each code is turned into a call on the fragment, so all view and dialog work from
            // background callbacks and the wait thread runs here, on the main thread.
            switch (msg.what){

                case REFRESH_LIST_VIEW:
                    fragment.refreshlistview();
                    break;

                case TYPE_Wait_ForNetWork_OK:
                    //进行打印机绑定

                    fragment.handleWaitNetOk();
                    break;

                case TYPE_Wait_ForNetWork_Error:

                    fragment.handleWaitNetError();
                    break;

                case GET_PRINTER_MAC_OK:
                    // obj holds the name field from the MAC reply, set in getSelectPrinterMac.
                    fragment.GetPrinterMacOk((String)msg.obj);
                    break;

                case GET_PRINTER_MAC_FAIL:
                    fragment.GetPrinterMacFail();
                    break;

                case BIND_OK:
                    fragment.handleBindResult(true);
                    break;

                case BIND_FAIL:

                    fragment.handleBindResult(false);
                    break;

                case POST_SUCCESS:

                    fragment.AfterSetWifi();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

}
