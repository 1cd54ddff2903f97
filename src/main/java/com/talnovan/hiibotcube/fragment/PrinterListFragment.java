/*
 * Shows a pull-to-refresh list of printers reported by a bound PrinterService and lets the user
 * bind, rename, change the Z value of, unbind or send commands to the tapped printer. The fragment
 * binds the service on each resume and registers operationListener. The service reports finished
 * operations and errors through that listener, which turns them into Messages for myHandler, so
 * list merges and toasts run on the handler's thread rather than inside the callback. A finished
 * operation merges the service's printer list into the shared list, sorts it and posts a second
 * message to redraw the adapter. A row tap stores selectPrinter, and every later dialog callback
 * reads it.
 */
package com.talnovan.hiibotcube.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.widget.CustomDialog;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.PrinterListAdapter;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;
import com.talnovan.hiibotcube.util.ListInitController;
import com.talnovan.hiibotcube.util.PrinterListCompare;
import com.talnovan.hiibotcube.util.SortComparatorPrinterInfo;
import com.talnovan.hiibotcube.widget.InfoInputDialog;
import com.talnovan.hiibotcube.widget.ModifyZValueDialog;
import com.talnovan.hiibotcube.widget.PrinterButtonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrinterListFragment extends Fragment {

    private PrinterService printerService;
    AppApplication globalApp;
    PrinterListAdapter listAdapter;
    PullToRefreshListView lv_printer;
    UserPrinterConfigDBHelper dbHelper;
    /**
     * The adapter is given this same list object, so the changes made here appear after
     * notifyDataSetChanged. The list is synchronized because both the merge and the adapter touch
     * it.
     */
    private List<PrinterController> printerControllerList = Collections
            .synchronizedList(new ArrayList<PrinterController>());
    /**
     * Set only after the placeholder rows are seeded in onCreateView; the first data refresh
     * clears those rows once and resets the flag.
     */
    private boolean isInit;
    /**
     * Codes for myHandler. The five completion codes all trigger the same data merge, REFRESH_LIST
     * only redraws, and OPERATION_ERROR carries an Integer error code in obj.
     */
    private static final int SCAN_FINISH = 1;
    private static final int BIND_FINISH = 2;
    private static final int UNBIND_FINISH = 3;
    private static final int LAMP_OPERATION = 4;
    private static final int MODIFY_FINISH = 5;
    private static final int REFRESH_LIST = 6;
    private static final int OPERATION_ERROR = 7;
    /**
     * MyHandler holds the fragment through a WeakReference, so messages still queued do not keep a
     * destroyed fragment reachable.
     */
    MyHandler myHandler = new MyHandler(this);

    MyProgressDialog progressDialog;
    InfoInputDialog inputDialog;
    PrinterButtonDialog buttonDialog;
    ModifyZValueDialog zValueDialog;

    /**
     * Set by the pull gesture and cleared by the next data refresh, which also stops the refresh
     * animation.
     */
    private boolean isRefresh = false;
    private PrinterController selectPrinter;

    /**
     * lastClick and lastID together debounce taps on list rows; see the item click listener.
     */
    private long lastClick = 0;
    private int lastID = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Binding happens on every resume and is undone in onPause, so the bind and unbind calls
        // stay paired.
        initService();
    }

    @Override
    public void onPause() {
        // Removing the listener stops the service from posting results into this fragment while it
        // is paused.
        getActivity().unbindService(printerConn);
        if (printerService != null) {
            printerService.removePrinterServiceListener(operationListener);
        }
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer, container, false);
        // initView has to run before the seeding below because it creates listAdapter, which is
        // notified right after.
        initView(view);
        try {
            // Seeds the shared list with 10 entries built from a PrinterController instance before
            // any scan result arrives. isInit is set only if this succeeds, which lets
            // printerList_data_refresh remove these rows later.
            ListInitController.initlist(PrinterController.newInstance(), printerControllerList, 10);
            isInit = true;
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialogs are created here with their listeners. Row taps use them, so they must exist
        // before the user can open a dialog.
        globalApp = (AppApplication) getActivity().getApplication();
        progressDialog = new MyProgressDialog(getActivity());
        dbHelper = new UserPrinterConfigDBHelper(getActivity());
        buttonDialog = new PrinterButtonDialog(getActivity(), R.style.Dialog_Fullscreen, buttonListener);
        inputDialog = new InfoInputDialog(getActivity(), R.style.Dialog_Fullscreen, inputListener);
        zValueDialog = new ModifyZValueDialog(getActivity(), R.style.Dialog_Fullscreen, zValueListener);
    }

    private void initView(View view) {
        lv_printer = (PullToRefreshListView) view
                .findViewById(R.id.lv_printer);
        initListView();
    }

    private void initListView() {
        // The adapter gets the shared list by reference; the value 120 is passed as given.
        listAdapter = new PrinterListAdapter(getActivity(), printerControllerList, 120);
        listAdapter.setLampListener(new PrinterListAdapter.PrinterLampListener() {
            @Override
            public void LampOn(int item, String selectIP, String selectName) {
                // A lamp tap is ignored until the service connection has delivered printerService.
                if (printerService != null) {
                    printerService.PrinterLampOn(selectIP);
                }
            }
        });
        lv_printer.setAdapter(listAdapter);
        lv_printer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_printer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Remembering that a pull started lets printerList_data_refresh call
                // onRefreshComplete when the rescan result arrives.
                isRefresh = true;
                if (printerService != null) {
                    printerService.hitRefresh();
                }
            }
        });
        lv_printer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int maxTime = 1000;
                // Positions are offset by one from list indexes, so position 1 maps to
                // printerControllerList index 0.
                int i = position - 1;
                // A tap is ignored only if it hits the same row within 1000 ms of the last
                // accepted tap. For example, row 2 accepted at t=5000 and row 2 again at t=5600
                // gives a 600 ms gap on the same row, so the second tap is dropped, while row 3 at
                // t=5600 is accepted.
                if (System.currentTimeMillis() - lastClick > maxTime || lastID != i) {
                    lastClick = System.currentTimeMillis();
                    lastID = i;
                    selectPrinter = printerControllerList
                            .get(i);
                    // A row whose nick name is exactly "loading......" only shows a not-ready
                    // toast.
                    if ("loading......".equals(selectPrinter.getPrinter().getNickName())) {
                        globalApp.showToast(getActivity().getString(R.string.toast_printer_not_ready));
                    } else if (PrinterListAdapter.ShowType_Mine == listAdapter.getShowType()) {
                        showButtonDialog();
                    } else {
                        showAddDialog();
                    }
                }
            }
        });
        // Only the start labels are set, matching the PULL_FROM_START mode chosen above.
        ILoadingLayout startLabels = lv_printer
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
        startLabels
                .setRefreshingLabel(getString(R.string.layout_progress_refreshing));
        startLabels
                .setReleaseLabel(getString(R.string.layout_progress_release));
    }

    private void initService() {
        // BIND_AUTO_CREATE starts the service if needed. printerService becomes usable only when
        // printerConn.onServiceConnected runs later.
        getActivity().bindService(new Intent(getActivity(), PrinterService.class), printerConn, Context.BIND_AUTO_CREATE);
    }

    private void handleBindPrinter() {
        if (selectPrinter != null && printerService != null) {

            // The bind request is addressed by IP. Its outcome comes back through
            // operationListener as bindDone or operationError.
            printerService.bindPrinter(selectPrinter.getPrinter().getIP());
        }
    }

    private void handleModifyNickname(String nickName) {
        if (selectPrinter != null && printerService != null) {
            progressDialog.setText(getActivity().getString(R.string.progress_modify_nickname));
            // The rename is keyed by the printer's name, not its nick name.
            printerService.modifyPrinterNickName(selectPrinter.getPrinter().getName(), nickName);
        }
    }

    /**
     * Translates a service operation type into a handler code. An unknown type leaves what at 0,
     * which the handler's default case ignores. For example, OPERATION_LAMP_OFF becomes
     * LAMP_OPERATION.
     */
    private void handlePrinterOperationDone(int operationType) {
        Message message = new Message();
        switch (operationType) {
            case Contants.OPERATION_BIND:
                message.what = BIND_FINISH;
                break;
            case Contants.OPERATION_UNBIND:
                message.what = UNBIND_FINISH;
                break;
            case Contants.OPERATION_LAMP_ON:
            case Contants.OPERATION_LAMP_OFF:
                message.what = LAMP_OPERATION;
                break;
            case Contants.OPERATION_MODIFY_NICKNAME:
            case Contants.OPERATION_MODIFY_ZVALUE:
                message.what = MODIFY_FINISH;
                break;
            case Contants.OPERATION_SCAN:
                message.what = SCAN_FINISH;
                break;
            default:
                break;
        }
        myHandler.sendMessage(message);
    }

    /**
     * Each known error code shows one matching toast; any other code is silently dropped. This is
     * reached only through myHandler.
     */
    private void handleOperationError(int errorCode) {
        switch (errorCode) {
            case Contants.MODIFY_PRINTER_NICKNAME_ERROR:
                globalApp.showToast(getActivity().getString(R.string.toast_error_modify_nickname));
                break;
            case Contants.BIND_PRINTER_ERROR:
                globalApp.showToast(getActivity().getString(R.string.toast_error_bind));
                break;
            case Contants.UNBIND_PRINTER_ERROR:
                globalApp.showToast(getActivity().getString(R.string.toast_error_unbind));
                break;
            case Contants.MODIFY_PRINTER_ZVALUE_ERROR:
                globalApp.showToast(getActivity().getString(R.string.toast_error_modify_zvalue));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STARTHEAT:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_status_need_idle));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_RESUME:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_status_resume));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_START:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_stauts_start));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STOP:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_status_stop));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_PAUSE:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_status_pause));
                break;
            case Contants.OPERATION_ERROR_WRONG_STATUS_STOPHEAT:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_status_stopheat));
                break;
            case Contants.PRINTER_CONNECT_FAIL:
                globalApp.showToast(getActivity().getString(R.string.toast_error_conn_printer));
                break;
            case Contants.NET_ERROR_NO_CONNECTION:
                globalApp.showToast(getActivity().getString(R.string.toast_error_phone_net));
                break;
            case Contants.NET_ERROR_TO_PRINTER:
                globalApp.showToast(getActivity().getString(R.string.toast_error_printer_net));
                break;
            default:
                break;
        }
    }

    private void showButtonDialog() {
        // A printer counts as reachable only if its IP is longer than Config.iMinIpLength.
        // Otherwise the dialog receives -1 instead of the real status.
        if (selectPrinter.getPrinter().getIP() != null && selectPrinter.getPrinter().getIP().length() > Config.iMinIpLength) {
            buttonDialog.show(selectPrinter.getPrinter().getNickName(), selectPrinter.getPrinter().getStatus());
        } else {
            buttonDialog.show(selectPrinter.getPrinter().getNickName(), -1);
        }
    }

    private void showAddDialog() {
        if (selectPrinter != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            // The dialog is not cancelable, so only OK, which binds, or Cancel closes it.
            builder.setCancelable(false);
            builder.setMessage(getActivity().getString(R.string.dialog_msg_bind_1)
                    + selectPrinter.getPrinter().getNickName()
                    + getActivity().getString(R.string.dialog_msg_bind_2));
            builder.setTitle(getActivity().getString(R.string.dialog_title));
            builder.setPositiveButton(getActivity().getString(R.string.dialog_btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handleBindPrinter();
                        }
                    });

            builder.setNegativeButton(getActivity().getString(R.string.dialog_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a PrinterService.PrinterBinder. The order matters: the listener
            // is registered before scan mode is set and hitRefresh is called, so the first scan
            // result reaches this fragment as OPERATION_SCAN.
            printerService = ((PrinterService.PrinterBinder) service)
                    .getServie();
            printerService.addPrinterServiceListener(operationListener);
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
            printerService.setScanWorkType(Contants.SCAN_PRINTER_WORK);
            printerService.hitRefresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // printerService is not cleared here; only its scan work type is set to free.
            printerService.setScanWorkType(Contants.SCAN_PRINTER_FREE);
        }
    };
    PrinterService.OperationListener operationListener = new PrinterService.OperationListener() {
        @Override
        public void operationDone(int operationType) {
            handlePrinterOperationDone(operationType);
        }

        @Override
        public void operationError(int errorCode) {
            Message message = new Message();
            message.what = OPERATION_ERROR;
            // The error code is boxed to an Integer in obj, and handleMessage unboxes it with an
            // (int) cast.
            message.obj = errorCode;
            myHandler.sendMessage(message);
        }

        @Override
        public void bindDone(PrinterController printerController) {
            // The controller argument is not used; a bind result is handled the same as an
            // OPERATION_BIND completion.
            handlePrinterOperationDone(Contants.OPERATION_BIND);
        }
    };

    private static class MyHandler extends Handler {
        WeakReference<PrinterListFragment> mFragment;

        MyHandler(PrinterListFragment Fragment) {
            mFragment = new WeakReference<>(Fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is passed to the base Handler and
            // nothing else happens.
            PrinterListFragment fragment = mFragment.get();
            if (fragment == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case BIND_FINISH:
                case LAMP_OPERATION:
                case SCAN_FINISH:
                case MODIFY_FINISH:
                case UNBIND_FINISH:
                    // Every completion code triggers the same merge of the service's printer list,
                    // whatever operation finished.
                    fragment.printerList_data_refresh();
                    break;
                case REFRESH_LIST:
                    fragment.refresh_printer_listview();
                    break;
                case OPERATION_ERROR:
                    fragment.handleOperationError((int) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    InfoInputDialog.InputListener inputListener = new InfoInputDialog.InputListener() {
        @Override
        public void inputBack(String input) {
            handleModifyNickname(input);
        }

        @Override
        public void outOfLength() {
            // globalApp is set only in onActivityCreated, so before that a plain centered Toast is
            // used instead.
            if (globalApp != null)
                globalApp.showToast(getActivity().getString(R.string.operation_error_nickname_long), Gravity.CENTER, 0, 0);
            else {
                Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.operation_error_nickname_long), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void inputNull() {
            // This is the same fallback as in outOfLength, used for an empty nick name.
            if (globalApp != null)
                globalApp.showToast(getActivity().getString(R.string.operation_error_nickname_null), Gravity.CENTER, 0, 0);
            else {
                Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.operation_error_nickname_null), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    PrinterButtonDialog.printerButtonListener buttonListener = new PrinterButtonDialog.printerButtonListener() {
        @Override
        public void modifyNickname() {
            if (inputDialog != null && selectPrinter != null)
                inputDialog.show(selectPrinter.getPrinter().getNickName(), null, getActivity().getString(R.string.layout_title_nickname));
        }

        @Override
        public void modifyZValue() {
            if (zValueDialog != null && selectPrinter != null)
                zValueDialog.show(selectPrinter.getPrinter().getZvaule());
        }

        @Override
        public void unbindPrinter() {
            if (selectPrinter != null && printerService != null) {
                // The local config row, keyed by the current user's index and the printer name, is
                // deleted before the service is asked to unbind.
                dbHelper.delete(globalApp.userController.getUserBean()
                        .getIndex(), selectPrinter.getPrinter().getName());
                printerService.unbindPrinter(selectPrinter.getPrinter().getName());
            }
        }

        @Override
        public void printerOperation(Contants.CmdType type) {
            if (selectPrinter != null && printerService != null) {
                // Commands are addressed by IP, while rename, Z value and unbind use the printer's
                // name.
                printerService.operatePrinter(selectPrinter.getPrinter().getIP(), type);
            }
        }
    };

    ModifyZValueDialog.PrinterZValueListener zValueListener = new ModifyZValueDialog.PrinterZValueListener() {
        @Override
        public void modifyZValue(float zValue) {
            if (selectPrinter != null && printerService != null) {
                // The Z value is sent keyed by printer name; success arrives as
                // OPERATION_MODIFY_ZVALUE and leads to a data merge.
                printerService.modifyPrinterZvalue(selectPrinter.getPrinter().getName(), zValue);
            }
        }
    };

    /**
     * Switches between the user's printers and other printers. The service is put back into scan
     * mode, but the rows are only redrawn, not re-merged.
     */
    public void setShowType(boolean isShowUserPrinter) {
        if (printerService != null) {
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
        }
        if (isShowUserPrinter) {
            listAdapter.setShowType(PrinterListAdapter.ShowType_Mine);
        } else {
            listAdapter.setShowType(PrinterListAdapter.ShowType_Others);
        }
        refresh_printer_listview();
    }

    /**
     * This is synchronized on the fragment so that two merges cannot interleave on the shared
     * list.
     */
    private synchronized void printerList_data_refresh() {
        if (isInit) {
            printerControllerList.clear();
            listAdapter.notifyDataSetChanged();
            isInit = false;
        }
        if (isRefresh) {
            // The animation is stopped only if it is still running, and isRefresh is cleared
            // either way.
            if (lv_printer.isRefreshing()) {
                lv_printer.onRefreshComplete();
            }
            isRefresh = false;
        }
        if (printerService != null) {
            List<PrinterController> temp = printerService.getPrinterList();
            // A null or empty service list leaves the current rows unchanged and posts no redraw.
            // The placeholders may already have been cleared above.
            if (temp != null && temp.size() != 0) {
                // PrinterListCompare receives both lists. Its result is read back from
                // printerControllerList, which is then sorted and redrawn.
                PrinterListCompare compare = new PrinterListCompare(
                        printerControllerList, temp);
                compare.PrinterListCompare();
                if (printerControllerList != null
                        && printerControllerList.size() > 0) {
                    // The sort uses a raw Comparator, so SortComparatorPrinterInfo alone decides
                    // the row order.
                    Comparator comp = new SortComparatorPrinterInfo();
                    Collections.sort(printerControllerList, comp);
                }
                // The redraw is posted as its own REFRESH_LIST message instead of notifying the
                // adapter directly here.
                Message message = new Message();
                message.what = REFRESH_LIST;
                myHandler.sendMessage(message);
            }

        }
    }

    private void refresh_printer_listview() {
        // This only redraws the adapter from the shared list; it does no merging or sorting.
        listAdapter.notifyDataSetChanged();
    }

}
