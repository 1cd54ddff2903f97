/*
 * Walks one model through the steps before a print job starts. On creation it takes the model and
 * the chosen printer from the application object, restores the user's last colour choice for that
 * printer from the local database, and binds to PrinterService. When the service connects it asks
 * for the printer's details. Service and controller callbacks post coded messages to MyHandler,
 * which calls back into the activity. A successful lookup opens the colour dialog; the picked
 * colour is stored and sent with the model, printer and user to PrinterStartController, and the
 * returned content goes through the service to the printer.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RelativeLayout;

import com.garsarel.common.bean.PrinterConfigBean;
import com.garsarel.common.json.PrinterJson;
import com.garsarel.common.module.printer.channel.http.HttpPrinterInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.module.printer.controller.PrinterStartController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;
import com.talnovan.hiibotcube.json.StlModelBean;
import com.talnovan.hiibotcube.widget.DialogColorSelect;

import java.lang.ref.WeakReference;

/**
 * 打印准备界面
 */
public class PreparePrintActivity extends Activity {

    /**
     * Message codes posted to MyHandler. Each callback turns its outcome into one of these codes,
     * so the follow-up work runs on the handler's thread.
     */
    private static final int GET_PRINTER_INFO_DONE = 1;
    private static final int GET_PRINTER_INFO_FAIL = 2;
    private static final int PREPARE_PRINT_FAIL = 3;

    /**
     * START_PRINT_FAIL and PREPARE_PRINT_FAIL are handled alike: both end in the failure toast and
     * finish().
     */
    private static final int START_PRINT_DONE = 9;
    private static final int START_PRINT_FAIL = 50;

    private StlModelBean printModel;
    /**
     * Starts as an empty bean, so a database miss still leaves a non-null selection. It is filled
     * from the stored row, then replaced wholesale by the dialog's choice.
     */
    private PrinterConfigBean selectPrinterConfig = new PrinterConfigBean();
    /**
     * This is the printer chosen on the previous screen. Its name keys the stored colour row, and
     * its id drives the printer-info request.
     */
    private PrinterController printPrinter;

    private PrinterService printerService;
    private UserPrinterConfigDBHelper userPrinterConfigDBHelper;

    MyProgressDialog progressDialog;
    DialogColorSelect dialogColorSelect;
    AppApplication globalApp;
    MyHandler myHandler;
    RelativeLayout rv_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_print);

        globalApp = (AppApplication) getApplication();
        // The handler is created in onCreate, so it is tied to the main thread's looper and
        // handles every posted message there.
        myHandler = new MyHandler(this);
        userPrinterConfigDBHelper = new UserPrinterConfigDBHelper(PreparePrintActivity.this);
        progressDialog = new MyProgressDialog(PreparePrintActivity.this);
        rv_all = (RelativeLayout) findViewById(R.id.rv_all);

        // Order matters here. The dialog must exist and printPrinter must be set before
        // onServiceConnected runs, because that callback reads the printer id and its result opens
        // the dialog.
        initColorDialog();
        initData();
        initService();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in initService and uses the same connection instance.
        unbindService(printerConn);
        super.onDestroy();
    }

    private void initData() {
        // PrintPrinterListActivity places the printer on the application object before it starts
        // this screen. Nothing is read from the Intent.
        printModel = globalApp.getPrintModel();
        printPrinter = globalApp.getPrintPrinter();
        //从数据库查询用户上次打印选择的颜色
        queryPrinterConfigInDB();
    }

    private void initService() {
        Intent serviceIntent = new Intent(PreparePrintActivity.this, PrinterService.class);
        // BIND_AUTO_CREATE starts the service if needed. The rest of the flow waits for
        // printerConn.onServiceConnected.
        bindService(serviceIntent, printerConn, Context.BIND_AUTO_CREATE);
    }

    //打印准备开始
    private void prepareForPrint() {
        //存储用户此次选择的颜色
        savePrinterConfig();
        //开始打印
        startPrint();
    }

    //存储用户此次选择的颜色
    private void savePrinterConfig() {
        // The stored row is replaced, which keeps one row per user and printer.
        userPrinterConfigDBHelper.delete(globalApp.userController.getUserBean().getIndex(), printPrinter.getPrinter().getName());
        // Stores the colour icon, colour, version and params path of selectPrinterConfig, which is
        // the bean returned by the dialog.
        userPrinterConfigDBHelper.insert(globalApp.userController.getUserBean().getIndex(), printPrinter.getPrinter().getName(), selectPrinterConfig.getColorIconPath(), selectPrinterConfig.getColor(), selectPrinterConfig.getVersion(), selectPrinterConfig.getParamsFilePath());
    }

    /**
     * 开始打印
     */
    private void startPrint() {
        // The progress dialog stays up until handleStartPrintResult dismisses it, on either
        // outcome.
        progressDialog.setText(this.getString(R.string.progress_start_print));
        progressDialog.show();
        //通过获取到的模型、打印机、用户、颜色，结合服务器，开始打印
        PrinterStartController startController = new PrinterStartController();
        startController.setSelectModel(printModel);
        startController.setSelectPrinter(printPrinter.getPrinter());
        startController.setUserIndex(globalApp.userController.getUserBean().getIndex());
        startController.setSelectColor(selectPrinterConfig);
        // On success the print IP and content go to sendPrintContent. On fail the code
        // PREPARE_PRINT_FAIL is posted, and nothing is sent to the printer.
        startController.setStartListener(new PrinterStartController.PrinterStartListener() {
            @Override
            public void success(String printerIP, String printContent) {
                //获取打印内容成功
                sendPrintContent(printerIP, printContent);
            }

            @Override
            public void fail() {
                //获取打印内容失败
                Message message = new Message();
                message.what = PREPARE_PRINT_FAIL;
                myHandler.sendMessage(message);
            }
        });
        // Called last, once the model, printer, user, colour and listener are all set on the
        // controller.
        startController.startPrint();
    }

    /**
     * 向打印机发送打印内容，开始打印
     *
     * @param printerIP
     * @param printContent
     */
    private void sendPrintContent(String printerIP, String printContent) {
        if (printerService != null) {
            // Content is sent only while bound to the service. The service's success or fail is
            // posted as START_PRINT_DONE or START_PRINT_FAIL.
            printerService.PrinterStartPrint(printerIP, printContent, new PrintController.OperationResultListener() {
                @Override
                public void success() {
                    Message message = new Message();
                    message.what = START_PRINT_DONE;
                    myHandler.sendMessage(message);
                }

                @Override
                public void fail() {
                    Message message = new Message();
                    message.what = START_PRINT_FAIL;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * 显示颜色选择Dialog
     *
     * @param printerJson
     */
    private void showColorSelectDialog(PrinterJson printerJson) {
        if (printerJson != null) {
            // Gives the dialog the printer details and the nickname to show with them.
            dialogColorSelect.setPrinter(printerJson, printPrinter.getPrinter().getNickName());
        }
        // The config restored from the database is passed in as the current selection.
        dialogColorSelect.show(selectPrinterConfig);
    }

    /**
     * 从数据库查询用户选择的颜色
     */
    private boolean queryPrinterConfigInDB() {
        boolean findConfig = false;
        SQLiteDatabase db = userPrinterConfigDBHelper.getReadableDatabase();
        // Rows are keyed by the user index and the printer name joined by two dashes. For example,
        // user 7 and printer "P1" give the key "7--P1".
        Cursor cursor = db.query("user_printer_configs_db", new String[]{"color", "color_icon", "params_file_path", "version"}, "user_id__printer_name=?", new String[]{globalApp.userController.getUserBean().getIndex() + "--" + printPrinter.getPrinter().getName()}, null, null, null);
        if (cursor.moveToFirst()) {
            findConfig = true;
            // If several rows match, each modify call overwrites the one before, so the last row's
            // values remain. With no row, the bean keeps its defaults and false is returned.
            do {
                selectPrinterConfig.modify(cursor.getString(cursor.getColumnIndex("color_icon")), cursor.getInt(cursor.getColumnIndex("color")), cursor.getInt(cursor.getColumnIndex("version")), cursor.getString(cursor.getColumnIndex("params_file_path")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return findConfig;
    }

    //绑定后台服务
    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // printerService is null until this runs, which is why sendPrintContent checks it.
            printerService = ((PrinterService.PrinterBinder) service).getServie();
            // Requests this printer's details by id. The answer arrives on responseListener as
            // success with a PrinterJson, or as fail.
            printerService.getPrinterInfoById(printPrinter.getPrinter().getPrinter_id(), responseListener);
        }
    };

    HttpPrinterInfoController.ResponseListener responseListener = new HttpPrinterInfoController.ResponseListener() {

        @Override
        public void success(PrinterJson printerJson) {
            Message message = new Message();
            message.what = GET_PRINTER_INFO_DONE;
            // The PrinterJson travels in obj and is cast back in handleMessage.
            message.obj = printerJson;
            myHandler.sendMessage(message);
        }

        @Override
        public void fail() {
            Message message = new Message();
            message.what = GET_PRINTER_INFO_FAIL;
            myHandler.sendMessage(message);
        }
    };

    private static class MyHandler extends Handler {
        /**
         * The activity is held weakly, so queued messages do not keep it in memory.
         */
        WeakReference<PreparePrintActivity> mActivity;

        MyHandler(PreparePrintActivity Activity) {
            mActivity = new WeakReference<PreparePrintActivity>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreparePrintActivity activity = mActivity.get();
            // Both info codes go to handleGetPrinterInfoResult, with null meaning failure. The
            // three print codes go to handleStartPrintResult.
            switch (msg.what) {
                case GET_PRINTER_INFO_DONE:
                    activity.handleGetPrinterInfoResult((PrinterJson) msg.obj);
                    break;
                case GET_PRINTER_INFO_FAIL:
                    activity.handleGetPrinterInfoResult(null);
                    break;
                case PREPARE_PRINT_FAIL:
                    activity.handleStartPrintResult(false);
                    break;
                case START_PRINT_DONE:
                    activity.handleStartPrintResult(true);
                    break;
                case START_PRINT_FAIL:
                    activity.handleStartPrintResult(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    DialogColorSelect.Listener colorSelectListener = new DialogColorSelect.Listener() {
        @Override
        public void colorSelect(PrinterConfigBean printerConfigBean) {
            // Runs when the user picks a colour in the dialog.
            handelPrinterConfigSelect(printerConfigBean);
        }
    };

    /**
     * 初始化选择颜色的dialog
     */
    private void initColorDialog() {
        dialogColorSelect = new DialogColorSelect(PreparePrintActivity.this, R.style.Dialog_Fullscreen, colorSelectListener);
    }

    private void handelPrinterConfigSelect(PrinterConfigBean printerConfigBean) {
        dialogColorSelect.dismiss();
        // The field is replaced rather than modified, so the saved row and the print request both
        // use the dialog's bean.
        selectPrinterConfig = printerConfigBean;
        prepareForPrint();
    }

    //处理获取打印机信息、打印颜色的结果
    private void handleGetPrinterInfoResult(PrinterJson printerJson) {
        // A null value comes from GET_PRINTER_INFO_FAIL. Without printer details no colour can be
        // offered, so the screen closes.
        if (printerJson != null) {
            //显示选颜色Dialog
            showColorSelectDialog(printerJson);
        } else {
            globalApp.showToast(getString(R.string.toast_get_printer_info_fail));
            finish();
        }
    }

    //处理开始打印的结果
    private void handleStartPrintResult(boolean isSuccess) {
        // Every print outcome ends here and closes the screen, including a failure while preparing
        // the content.
        progressDialog.dismiss();
        if (isSuccess) {
            globalApp.showToast(getString(R.string.toast_start_print));
        } else {
            globalApp.showToast(getString(R.string.toast_start_print_fail));
        }
        finish();
    }
}
