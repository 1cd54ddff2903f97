/*
 * Lists the printers found by PrinterService and lets the user pick one. On connecting, it puts
 * the service into scan mode, registers operationListener and requests a refresh. Service
 * callbacks post coded messages to MyHandler. When a scan, lamp or bind operation completes, the
 * handler hands printerControllerList and the service's list to PrinterListCompare, sorts the
 * result and redraws the adapter that shares that list. A tap sends the printer to
 * PreparePrintActivity in print mode, to PrintSettingActivity if it is bound to the user, or
 * otherwise offers to bind it.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.widget.CustomDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.PrinterListAdapter;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.util.PrinterListCompare;
import com.talnovan.hiibotcube.util.SortComparatorPrinterInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择打印机界面
 */
public class PrintPrinterListActivity extends Activity {

    /**
     * Intent extra read in initData. It decides what a tap on a printer does, and defaults to
     * TYPE_STL when absent.
     */
    public static final String OPERATION_TYPE = "operation_type";
    public static final int TYPE_STL = 1;
    public static final int TYPE_PRINT = 2;

    /**
     * Message codes for MyHandler. operationListener and handlePrinterOperationDone translate
     * service callbacks into these codes.
     */
    private static final int SCAN_FINISH = 1;
    private static final int BIND_FINISH = 2;
    private static final int LAMP_OPERATION = 4;
    private static final int REFRESH_LIST = 6;
    private static final int OPERATION_ERROR = 7;


    Button btn_close;
    Button btn_user;
    Button btn_other;
    PullToRefreshListView lv_printer;

    PrinterListAdapter printerListAdapter;
    /**
     * The same list object is handed to the adapter, so sorting it and calling
     * notifyDataSetChanged changes the rows shown. Single calls on it are synchronized by the
     * wrapper.
     */
    private List<PrinterController> printerControllerList = Collections.synchronizedList(new ArrayList<PrinterController>());

    PrinterService printerService;
    AppApplication globalApp;
    MyHandler myHandler;
    RelativeLayout rv_btns;

    /**
     * Set when the user pulls to refresh, so the next list update also stops the pull spinner.
     */
    private boolean isRefresh = false;
    private int operationType;

    /**
     * Only a positive id hides the mine/others buttons in initView.
     */
    private int selectPrinterID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_printer_list);
        globalApp = (AppApplication) getApplication();
        myHandler = new MyHandler(PrintPrinterListActivity.this);

        // initData runs first, so operationType is set before any tap can be handled.
        initData();
        initView();
        initService();
    }

    @Override
    protected void onDestroy() {
        // An ordinary unbind does not call onServiceDisconnected, so the screen leaves the service here.
        if (printerService != null) {
            printerService.setScanWorkType(Contants.SCAN_PRINTER_FREE);
            printerService.removePrinterServiceListener(operationListener);
        }
        unbindService(printerConn);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            operationType = intent.getIntExtra(OPERATION_TYPE, TYPE_STL);
        }
    }

    private void initView() {
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_user = (Button) findViewById(R.id.btn_user);
        btn_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons act as tabs. The pressed one gets the selected background, and
                // the adapter switches between the user's own printers and other printers over the
                // same list.
                btn_user.setBackgroundResource(R.drawable.btn_bg_sel);
                btn_other.setBackgroundResource(R.drawable.btn_bg_nor);
                printerListAdapter.setShowType(PrinterListAdapter.ShowType_Mine);
                refresh_printer_listview();
            }
        });
        btn_other = (Button) findViewById(R.id.btn_other);
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_user.setBackgroundResource(R.drawable.btn_bg_nor);
                btn_other.setBackgroundResource(R.drawable.btn_bg_sel);
                printerListAdapter.setShowType(PrinterListAdapter.ShowType_Others);
                refresh_printer_listview();
            }
        });
        rv_btns = (RelativeLayout) findViewById(R.id.rv_btns);
        if (selectPrinterID > 0) {
            rv_btns.setVisibility(View.GONE);
        } else {
            rv_btns.setVisibility(View.VISIBLE);
        }
        lv_printer = (PullToRefreshListView) findViewById(R.id.lv_printer);
        initListView();
    }

    private void initListView() {
        // The adapter receives printerControllerList itself, so later changes to that list reach
        // the view on notifyDataSetChanged.
        printerListAdapter = new PrinterListAdapter(PrintPrinterListActivity.this, printerControllerList, 120);
        printerListAdapter.setShowType(PrinterListAdapter.ShowType_Mine);
        printerListAdapter.setLampListener(new PrinterListAdapter.PrinterLampListener() {
            @Override
            public void LampOn(int item, String selectIP, String selectName) {
                if (printerService != null) {
                    printerService.PrinterLampOn(selectIP);
                }
            }
        });
        lv_printer.setAdapter(printerListAdapter);
        // Only pulling down from the top is enabled.
        lv_printer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_printer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The spinner is stopped later, in printerList_data_refresh, once the service
                // reports back.
                isRefresh = true;
                if (printerService != null) {
                    printerService.hitRefresh();
                }
            }
        });
        lv_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull-to-refresh header row. The first printer therefore
                // arrives as position 1 and maps to index 0.
                handlePrinterSelect(printerControllerList.get(position - 1));
            }
        });

        ILoadingLayout startLabels = lv_printer.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
        startLabels.setRefreshingLabel(getString(R.string.layout_progress_refreshing));
        startLabels.setReleaseLabel(getString(R.string.layout_progress_release));
    }

    private void initService() {
        Intent serviceIntent = new Intent(PrintPrinterListActivity.this, PrinterService.class);
        bindService(serviceIntent, printerConn, Context.BIND_AUTO_CREATE);
    }

    //跳转到打印设置界面，并将选择的打印机传递进去
    private void goToPrintSetting(PrinterController printerController) {
        // The chosen printer is shared through the application object rather than the Intent.
        globalApp.setPrintPrinter(printerController);
        startActivity(new Intent(PrintPrinterListActivity.this, PrintSettingActivity.class));
    }

    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost, not on an ordinary unbind.
            // It undoes the scan setup made on connect.
            printerService.setScanWorkType(Contants.SCAN_PRINTER_FREE);
            printerService.removePrinterServiceListener(operationListener);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = ((PrinterService.PrinterBinder) service).getServie();
            // The service is put into scanning before the listener is registered and a refresh is
            // requested. The refresh completes as OPERATION_SCAN.
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
            printerService.setScanWorkType(Contants.SCAN_PRINTER_WORK);
            printerService.addPrinterServiceListener(operationListener);
            printerService.hitRefresh();
        }
    };

    /**
     * Called from MyHandler, so it runs on the main thread. The pull spinner is closed first, even
     * when the service returns nothing. A null or empty list leaves the current rows in place and
     * posts no REFRESH_LIST.
     */
    private synchronized void printerList_data_refresh() {
        if (isRefresh) {
            lv_printer.onRefreshComplete();
            isRefresh = false;
        }
        if (printerService != null) {
            List<PrinterController> temp = printerService.getPrinterList();
            if (temp != null && temp.size() != 0) {
                // printerControllerList is passed to PrinterListCompare together with the
                // service's list, then sorted with SortComparatorPrinterInfo. The view is told
                // only afterwards, through REFRESH_LIST.
                PrinterListCompare mPrinterCompare = new PrinterListCompare(printerControllerList, temp);
                mPrinterCompare.PrinterListCompare();
                if (printerControllerList != null && printerControllerList.size() > 0) {
                    // 对打印机列表排序
                    Comparator<PrinterController> comp = new SortComparatorPrinterInfo();
                    Collections.sort(printerControllerList, comp);
                }
                Message showList = new Message();
                showList.what = REFRESH_LIST;
                myHandler.sendMessage(showList);
            }
        }
    }

    private void refresh_printer_listview() {
        // Redraws the rows from the shared list, using the adapter's current show type.
        printerListAdapter.notifyDataSetChanged();
    }

    //处理选择打印机事件
    private void handlePrinterSelect(PrinterController printerController) {
        if (printerController != null) {
            // In print mode any printer, bound or not, goes straight to PreparePrintActivity.
            // Otherwise only printers bound to the user open the settings screen.
            if (TYPE_PRINT == operationType) {
                //准备打印阶段，选择打印机
                globalApp.setPrintPrinter(printerController);
                //跳转到打印准备界面
                startActivity(new Intent(PrintPrinterListActivity.this, PreparePrintActivity.class));
            } else {
                //STL查看阶段，查看打印机
                if (printerController.getPrinter().getbIsUser()) {
                    //已绑定的则去设置打印
                    goToPrintSetting(printerController);
                } else {
                    //未绑定则提示并绑定
                    showAddPrinterDialog(printerController);
                }
            }

        }
    }

    PrinterService.OperationListener operationListener = new PrinterService.OperationListener() {
        @Override
        public void bindDone(PrinterController printerController) {
            // A bind completion is routed as OPERATION_BIND, so it ends as BIND_FINISH.
            handlePrinterOperationDone(Contants.OPERATION_BIND);
        }

        @Override
        public void operationError(int errorCode) {
            Message message = new Message();
            message.what = OPERATION_ERROR;
            // The int is boxed to Integer here and unboxed by the cast in handleMessage.
            message.obj = errorCode;
            myHandler.sendMessage(message);
        }

        @Override
        public void operationDone(int operationType) {
            handlePrinterOperationDone(operationType);
        }
    };

    /**
     * Maps service operation types to handler codes; for example, OPERATION_LAMP_ON and
     * OPERATION_LAMP_OFF both give LAMP_OPERATION. An unlisted type leaves what at 0, which
     * MyHandler ignores.
     */
    private void handlePrinterOperationDone(int operationType) {
        Message message = new Message();
        switch (operationType) {
            case Contants.OPERATION_BIND:
                message.what = BIND_FINISH;
                break;
            case Contants.OPERATION_LAMP_ON:
            case Contants.OPERATION_LAMP_OFF:
                message.what = LAMP_OPERATION;
                break;
            case Contants.OPERATION_SCAN:
                message.what = SCAN_FINISH;
                break;
            default:
                break;
        }
        myHandler.sendMessage(message);
    }

    private void handleOperationError(int errorCode) {
        // Each listed error code shows its own toast. Any other code shows nothing.
        switch (errorCode) {
            case Contants.BIND_PRINTER_ERROR:
                globalApp.showToast(getString(R.string.toast_error_bind));
                break;
            case Contants.NET_ERROR_NO_CONNECTION:
                globalApp.showToast(getString(R.string.toast_error_phone_net));
                break;
            case Contants.NET_ERROR_TO_PRINTER:
                globalApp.showToast(getString(R.string.toast_error_printer_net));
                break;
            case Contants.UNBIND_PRINTER_ERROR:
                globalApp.showToast(getString(R.string.toast_error_unbind));
                break;
            case Contants.MODIFY_PRINTER_NICKNAME_ERROR:
                globalApp.showToast(getString(R.string.toast_error_modify_nickname));
                break;
            case Contants.MODIFY_PRINTER_ZVALUE_ERROR:
                globalApp.showToast(getString(R.string.toast_error_modify_zvalue));
                break;
            case Contants.PRINTER_CONNECT_FAIL:
                globalApp.showToast(getString(R.string.toast_error_conn_printer));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STARTHEAT:
                globalApp.showToast(getString(R.string.toast_error_printer_status_need_idle));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STOPHEAT:
                globalApp.showToast(getString(R.string.toast_error_printer_status_stopheat));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_PAUSE:
                globalApp.showToast(getString(R.string.toast_error_printer_status_pause));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STOP:
                globalApp.showToast(getString(R.string.toast_error_printer_status_stop));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_START:
                globalApp.showToast(getString(R.string.toast_error_printer_stauts_start));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_RESUME:
                globalApp.showToast(getString(R.string.toast_error_printer_status_resume));
                break;
            default:
                break;

        }
    }

    private void handleBindPrinter(PrinterController printerController) {
        if (printerController != null && printerService != null) {
            // Binding is requested by the printer's IP. The result returns through
            // operationListener as bindDone or operationError.
            printerService.bindPrinter(printerController.getPrinter().getIP());
        }
    }

    private void showAddPrinterDialog(final PrinterController printerController) {
        CustomDialog.Builder builder = new CustomDialog.Builder(PrintPrinterListActivity.this);
        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setCancelable(false);
        // The prompt is two string resources joined around the printer's nickname.
        builder.setMessage(this.getString(R.string.dialog_msg_bind_1) + printerController.getPrinter().getNickName() + this.getString(R.string.dialog_msg_bind_2));
        builder.setTitle(this.getString(R.string.dialog_title));
        builder.setPositiveButton(this.getString(R.string.dialog_btn_ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleBindPrinter(printerController);
            }
        });
        builder.setNegativeButton(this.getString(R.string.dialog_btn_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showBindDone() {
        globalApp.showToast(this.getString(R.string.toast_bind_success));
    }

    private static class MyHandler extends Handler {
        /**
         * The activity is held weakly, so pending messages do not keep it in memory.
         */
        WeakReference<PrintPrinterListActivity> mActivity;

        MyHandler(PrintPrinterListActivity Activity) {
            mActivity = new WeakReference<PrintPrinterListActivity>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrintPrinterListActivity activity = mActivity.get();
            switch (msg.what) {
                case REFRESH_LIST:
                    activity.refresh_printer_listview();
                    break;
                case OPERATION_ERROR:
                    activity.handleOperationError((Integer) msg.obj);
                    break;
                // There is no break after showBindDone. A finished bind falls through, so the list
                // is also refreshed, as it is for lamp and scan completions.
                case BIND_FINISH:
                    activity.showBindDone();
                case LAMP_OPERATION:
                case SCAN_FINISH:
                    activity.printerList_data_refresh();
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
