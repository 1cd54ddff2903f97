/*
 * Sets up and starts a 3D print of one model on one printer, both read from the application
 * object. onCreate loads the saved color config from SQLite, builds the views and binds
 * PrinterService, whose printer-info reply sets the printer size label and the scale bar's range.
 * Listeners from the service, HTTP calls and lamp control each post a Message to MyHandler, which
 * runs the matching handle method on the main thread. Print runs in a fixed order: validate color
 * and printer, save the color config, upload scale and layer height, then start the print and send
 * the returned content through the service.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.bean.ModelBean;
import com.garsarel.common.bean.PrinterBean;
import com.garsarel.common.bean.PrinterConfigBean;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.JsonObject;
import com.garsarel.common.json.PrinterJson;
import com.garsarel.common.module.printer.channel.http.HttpPrinterInfoController;
import com.garsarel.common.module.printer.channel.tcp.PrintController;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.module.printer.controller.PrinterStartController;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.utils.FastJsonTools;
import com.garsarel.common.widget.CustomDialog;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.Http.HttpUploadPrintInfoController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.db.UserPrinterConfigDBHelper;
import com.garsarel.common.imageOptions.ImageShowOptionsForModel;
import com.talnovan.hiibotcube.json.PrintModelJson;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlModelBean;
import com.talnovan.hiibotcube.widget.DialogColorSelect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class PrintSettingActivity extends Activity {
    /**
     * 常量
     */
    private static final float FAST_LAYER_HEIGHT = 0.3f;
    /**
     * Message codes for MyHandler, all dispatched by one switch, so each value must differ from
     * the others; GET_PRINTER_INFO_FAIL works out to 4 and PREPARE_PRINT_FAIL to 8.
     */
    private static final int GET_PRINTER_INFO_DONE = 3;
    private static final int GET_PRINTER_INFO_FAIL = GET_PRINTER_INFO_DONE + 1;
    /**
     * Layer heights picked by the slow, normal and fast buttons and uploaded unchanged; slow is
     * the default because layer_height starts at SLOW_LAYER_HEIGHT.
     */
    private static final float NORMAL_LAYER_HEIGHT = 0.2f;
    private static final int OPERATION_LAMP = 2;
    private static final int PREPARE_PRINT_DONE = 7;
    private static final int PREPARE_PRINT_FAIL = PREPARE_PRINT_DONE + 1;
    private static final int SCAN_FINISH = 1;
    private static final float SLOW_LAYER_HEIGHT = 0.1f;
    private static final int START_PRINT_DONE = 9;
    private static final int START_PRINT_FAIL = 50;
    private static final int UPLOAD_PRINT_INFO_DONE = 5;
    private static final int UPLOAD_PRINT_INFO_FAIL = 6;
    /**
     * 全局变量
     */
    AppApplication globalApp;
    /**
     * Created in onCreate before initService, so the service and HTTP listeners always have a
     * handler to post to.
     */
    MyHandler myHandler;
    MyProgressDialog progressDialog;
    DisplayImageOptions options;
    DialogColorSelect dialogColorSelect;
    /**
     * 控件
     */
    WebView web_model;//显示模型
    SeekBar seek_scale;//调节缩放比例
    Button btn_slow, btn_normal, btn_fast, btn_print, btn_back;//打印按钮
    RelativeLayout rv_printer_selected;//本地打印机信息
    TextView tv_printer_selected;
    ImageButton btn_lamp;
    RelativeLayout rv_color_selected;//选中颜色信息
    RelativeLayout rv_color;//颜色信息
    ImageView iv_color_selected;
    TextView tv_printer_size, tv_model_size, tv_print_size, tv_color_version;//打印信息
    /**
     * 数据
     */
    private PrinterController printPrinter;
    private StlInfoBean printStl;
    /**
     * scale is in fiftieths of the model size, so 50 is 1:1 and 75 is 1.5; minScale and maxScale
     * stay 0 until the printer info reply sets the bar.
     */
    private int maxScale = 0, minScale = 0, scale = 50;
    private float layer_height = SLOW_LAYER_HEIGHT;
    /**
     * Starts as the printer bean's size; calculateSeekBarData later writes the reported maxX, maxY
     * and maxZ into this same array.
     */
    private float[] printerSize = new float[3];
    private float[] stlSize = new float[3];
    /**
     * initData makes this the same array as stlSize, so it always holds the unscaled model size;
     * scaled sizes are only shown, never stored here.
     */
    private float[] printSize = new float[3];
    /**
     * Null until GET_PRINTER_INFO_DONE is handled; the color picker refuses to open while it is
     * null.
     */
    private PrinterJson printPrinterInfo;//所有的参数配置信息
    /**
     * Filled from the database in initData or from the color dialog; an empty params file path
     * blocks printing in checkColorSetting.
     */
    private PrinterConfigBean selectPrinterConfig = new PrinterConfigBean();
    //数据库
    private UserPrinterConfigDBHelper userPrinterConfigDBHelper;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 服务
     */
    private PrinterService printerService;
    //绑定printer服务
    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, the service is put into scan mode, this screen's listener is registered,
            // and printer info is requested; the reply comes back through responseListener.
            printerService = ((PrinterService.PrinterBinder) service).getServie();
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
            printerService.setScanWorkType(Contants.SCAN_PRINTER_WORK);
            printerService.addPrinterServiceListener(operationListener);
            printerService.getPrinterInfoById(printPrinter.getPrinter().getPrinter_id(),responseListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Undoes the connect setup: scanning goes back to free and the listener is removed, so
            // scan results stop reaching this screen.
            printerService.setScanWorkType(Contants.SCAN_PRINTER_FREE);
            printerService.removePrinterServiceListener(operationListener);
        }

    };

    /**
     * Only a finished scan is forwarded, as SCAN_FINISH, so the lamp icon and status background
     * are refreshed on the main thread.
     */
    PrinterService.OperationListener operationListener = new PrinterService.OperationListener() {

        @Override
        public void bindDone(PrinterController device) {

        }

        @Override
        public void operationError(int errorCode) {

        }

        @Override
        public void operationDone(int operationType) {
            switch (operationType) {
                // 扫描完成
                case Contants.OPERATION_SCAN:
                    Message message = new Message();
                    message.what = SCAN_FINISH;
                    myHandler.sendMessage(message);
                    break;
            }
        }
    };

    /**
     * listener
     */
    HttpPrinterInfoController.ResponseListener responseListener = new HttpPrinterInfoController.ResponseListener() {

        // success passes the PrinterJson as msg.obj; fail sends no object, and the handler then
        // calls handleGetPrinterInfoResult with null.
        @Override
        public void success(PrinterJson printerJson) {
            Message message = new Message();
            message.what = GET_PRINTER_INFO_DONE;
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

    /**
     * Forwards the config picked in the color dialog to handelPrinterConfigSelect.
     */
    DialogColorSelect.Listener colorSelectListener = new DialogColorSelect.Listener() {

        @Override
        public void colorSelect(PrinterConfigBean printerConfig) {
            handelPrinterConfigSelect(printerConfig);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the views read the model size, the printer
        // and the config loaded from the database. initService runs last, so the printer info
        // reply finds the seek bar and labels already built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
        globalApp = (AppApplication) this.getApplication();
        myHandler = new MyHandler(this);
        progressDialog = new MyProgressDialog(this);
        options = ImageShowOptionsForModel.getListOptions();
        userPrinterConfigDBHelper = new UserPrinterConfigDBHelper(this);
        initData();
        initView();
        initColorDialog();
        initService();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in initService; onServiceDisconnected does not run for this,
        // so the scan-mode reset there is not reached from this path.
        unbindService(printerConn);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化模型数据
     */
    private void initData() {
        // Both objects must be set on the application before this activity starts, because the
        // next lines call methods on them directly.
        printStl = globalApp.getPrintStl();
        printPrinter = globalApp.getPrintPrinter();
        printerSize = printPrinter.getPrinter().getSize();
        stlSize = printStl.getSize();
        printSize = stlSize;
        queryPrinterConfigInDB();
    }

    /**
     * Rows are keyed by user index and printer name joined by "--", for example user 12 and
     * printer "cube" give "12--cube". Each matching row overwrites selectPrinterConfig, so the
     * last row wins. Returns true when at least one row matched.
     */
    private boolean queryPrinterConfigInDB(){
        boolean isConfig=false;
        SQLiteDatabase db = userPrinterConfigDBHelper.getReadableDatabase();
        Cursor cursor = db.query("user_printer_configs_db", new String[]{
                "color", "color_icon",
                "params_file_path", "version"
        }, "user_id__printer_name" + "=?", new String[]{
                globalApp.userController.getUserBean().getIndex() + "--" + printPrinter.getPrinter().getName()
        }, null, null, null);
        if (cursor.moveToFirst()) {
            isConfig=true;
            do {
                selectPrinterConfig.modify(cursor.getString(cursor.getColumnIndex("color_icon")), cursor.getInt(cursor.getColumnIndex("color")), cursor.getInt(cursor.getColumnIndex("version")), cursor.getString(cursor.getColumnIndex("params_file_path")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return isConfig;
    }

    /**
     * 初始化颜色弹窗
     */
    private void initColorDialog() {
        // Built once and reused; the listener sends the user's choice back to this activity.
        dialogColorSelect = new DialogColorSelect(PrintSettingActivity.this, R.style.Dialog_Fullscreen, colorSelectListener);
    }

    /**
     * 初始化控件内容
     */
    private void initView() {
        initWebView();
        initSeekBar();
        initLayerHeightControl();
        initText();
        initPrinterSelected();
        initColorSelected();
        initControl();
    }

    /**
     * Each button turns itself orange and the other two white, then sets layer_height; the value
     * is only read when print info is uploaded.
     */
    private void initLayerHeightControl() {
        btn_slow = (Button) findViewById(R.id.btn_slow);
        btn_slow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_slow.setBackgroundColor(getResources().getColor(R.color.orange));
                btn_normal.setBackgroundColor(getResources().getColor(R.color.white));
                btn_fast.setBackgroundColor(getResources().getColor(R.color.white));
                layer_height = SLOW_LAYER_HEIGHT;
            }
        });
        btn_normal = (Button) findViewById(R.id.btn_normal);
        btn_normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_slow.setBackgroundColor(getResources().getColor(R.color.white));
                btn_normal.setBackgroundColor(getResources().getColor(R.color.orange));
                btn_fast.setBackgroundColor(getResources().getColor(R.color.white));
                layer_height = NORMAL_LAYER_HEIGHT;
            }
        });
        btn_fast = (Button) findViewById(R.id.btn_fast);
        btn_fast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_slow.setBackgroundColor(getResources().getColor(R.color.white));
                btn_normal.setBackgroundColor(getResources().getColor(R.color.white));
                btn_fast.setBackgroundColor(getResources().getColor(R.color.orange));
                layer_height = FAST_LAYER_HEIGHT;
            }
        });
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        web_model = (WebView) findViewById(R.id.web_model);
        web_model.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled so the loaded page can render the model picked by its index.
        web_model.loadUrl("http://www.printcube.example:8080//user/stl/loader/?index=" + printStl.getIndex());
    }

    /**
     * 初始化seekBar
     */
    private void initSeekBar() {
        seek_scale = (SeekBar) findViewById(R.id.seek_scale);
        // 设置滑动监听
        seek_scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calculateScaleRate(progress);
            }
        });
    }

    /**
     * 初始化显示文字
     */
    private void initText() {
        tv_printer_size = (TextView) findViewById(R.id.tv_printer_size);
        // A red placeholder until printer info arrives; handleGetPrinterInfoResult replaces it
        // with maxX×maxY×maxZ in black.
        tv_printer_size.setText(" --- × --- × --- ");
        tv_printer_size.setTextColor(getResources().getColor(R.color.red));
        tv_model_size = (TextView) findViewById(R.id.tv_model_sieze);
        tv_model_size.setText(stlSize[0] + "×" + stlSize[1] + "×" + stlSize[2]);
        tv_print_size = (TextView) findViewById(R.id.tv_print_size);
        // Before the bar is set, scale is 50, so the print size shown equals the model size.
        tv_print_size.setText(printSize[0] + "×" + printSize[1] + "×" + printSize[2]);
    }

    /**
     * 初始化打印机状态显示
     */
    private void initPrinterSelected() {
        rv_printer_selected = (RelativeLayout) findViewById(R.id.rv_printer_selected);
        tv_printer_selected = (TextView) findViewById(R.id.tv_printer_selected);
        btn_lamp = (ImageButton) findViewById(R.id.btn_lamp);
        tv_printer_selected.setText(printPrinter.getPrinter().getNickName());
        // The lamp button is only shown for a printer marked local.
        if (printPrinter.getPrinter().isbIsLocal()) {
            btn_lamp.setVisibility(View.VISIBLE);
        } else {
            btn_lamp.setVisibility(View.GONE);
        }

        // Background: not local shows offline, local and idle shows idle, any other status shows
        // busy; checkPrinterStatus applies the same rule later.
        if (!printPrinter.getPrinter().isbIsLocal()) {
            // 离线
            btn_lamp.setVisibility(View.GONE);
            rv_printer_selected.setBackgroundResource(R.drawable.printer_status_offline_bg);
        } else {
            btn_lamp.setVisibility(View.VISIBLE);
            if (Contants.STATUS_IDLE == printPrinter.getPrinter().getStatus()) {
                // idle
                rv_printer_selected.setBackgroundResource(R.drawable.printer_status_idle_bg);
            } else {
                // busy
                rv_printer_selected.setBackgroundResource(R.drawable.printer_status_busy);
            }
        }
    }

    private void initColorSelected() {
        rv_color_selected = (RelativeLayout) findViewById(R.id.rv_color_selected);
        rv_color = (RelativeLayout) findViewById(R.id.rv_color);
        tv_color_version = (TextView) findViewById(R.id.tv_version);
        iv_color_selected = (ImageView) findViewById(R.id.iv_color_selected);
        // A color above 0 means a config is selected; otherwise the swatch is hidden and a red
        // prompt asks for a color.
        if (selectPrinterConfig.getColor()>0) {
            rv_color_selected.setVisibility(View.VISIBLE);
            tv_color_version.setText("C0-"+selectPrinterConfig.getVersion());
            tv_color_version.setTextColor(getResources().getColor(R.color.white));
            // Adding 0xff000000 sets full alpha on a 24-bit RGB value, so 0x00FF8800 becomes the
            // opaque 0xFFFF8800.
            iv_color_selected.setBackgroundColor(selectPrinterConfig.getColor() + 0xff000000);
            // The icon path is relative and is appended to the server base address.
            imageLoader.displayImage("http://www.printcube.example:8080/" + selectPrinterConfig.getColorIconPath(), iv_color_selected, options);
        } else {
            rv_color_selected.setVisibility(View.GONE);
            tv_color_version.setText(R.string.layout_tv_remind_color_select);
            tv_color_version.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * 初始化控件事件
     */
    private void initControl() {
        // Back and a tap on the printer area both just finish this activity.
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrintSettingActivity.this.finish();
            }
        });

        btn_print = (Button) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPrintSetting();
            }
        });

        // The lamp view is looked up again here; initPrinterSelected has already set its
        // visibility.
        btn_lamp = (ImageButton) findViewById(R.id.btn_lamp);
        btn_lamp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only success sets the lamp flag and the last click time, but both outcomes post
                // OPERATION_LAMP, so checkPrinterStatus redraws the icon from the stored flag
                // either way.
                printPrinter.lampOn(new PrinterController.PrinterOperationListener() {

                    @Override
                    public void operationOk(JsonObject result) {
                        printPrinter.getPrinter().setbTurnOnLamp(true);
                        printPrinter.getPrinter().setLastClickTime(Calendar.getInstance().getTimeInMillis());
                        // 发送开灯操作消息
                        Message message = new Message();
                        message.what = OPERATION_LAMP;
                        myHandler.sendMessage(message);
                    }

                    @Override
                    public void operationFail(int ErrorType) {
                        // 发送开灯操作消息
                        Message message = new Message();
                        message.what = OPERATION_LAMP;
                        myHandler.sendMessage(message);
                    }
                });
            }
        });

        rv_printer_selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the color picker only if printer info with at least one config has
                // arrived; otherwise the fail dialog is shown.
                handlePrinterColorSelectRequest();
            }
        });

    }

    /***********
     * 服务
     ************/

    private void initService() {
        // BIND_AUTO_CREATE starts the service if needed; the connection result arrives in
        // printerConn.
        Intent printerServiceIntent = new Intent(this, PrinterService.class);
        bindService(printerServiceIntent, printerConn,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 计算SeekBar的缩放参数
     */
    private void calculateSeekBarData(PrinterJson printerJson) {
        // 记录打印机最大尺寸
        printerSize[0] = printerJson.maxX;
        // Printer maximums from the reply replace the printer bean's size, so calculateMaxScale
        // below uses the reported build volume.
        printerSize[1] = printerJson.maxY;
        printerSize[2] = printerJson.maxZ;
        // 计算最大缩放大小
        calculateMaxScale();
        // 计算最小缩放大小
        calculateMinScale();
        // 设置SeekBar参数
        seek_scale.setMax(maxScale - minScale);
        // Progress 50 - minScale maps back to scale 50 (unscaled); setMax has already set scale to
        // minScale. SeekBar clamps out-of-range progress. If maxScale is
        // below 50 the bar starts at maxScale, and if minScale is above 50 it starts at minScale.
        // setMax and setProgress also fire onProgressChanged, so scale and the size label are
        // updated without a touch.
        seek_scale.setProgress(50 - minScale);
    }

    /**
     * 计算缩放比例
     */
    private void calculateScaleRate(int progress) {
        // Example: model 20×10×40 with minScale 26 and progress 49 gives scale 75, a factor of
        // 1.5, so the label shows 30.0×15.0×60.0.
        scale = minScale + progress;
        tv_print_size.setText(calculateFloat(printSize[0] * (scale / 50.0f)) + "×" + calculateFloat(printSize[1]
                * (scale / 50.0f)) + "×" + calculateFloat(printSize[2] * (scale / 50.0f)));
    }

    /**
     * Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123, then gives 12.3.
     */
    private float calculateFloat(float numF) {
        return Math.round(numF * 10.0f) / 10.0f;
    }

    /**
     * 计算最大缩放比例
     */
    private void calculateMaxScale() {
        // Uses the tightest axis. Printer 200×200×180 with model 20×10×40 gives ratios 10, 20 and
        // 4.5, so 4.5 × 50 = 225, minus 1 is 224. Truncating and subtracting 1 keep maxScale below
        // the exact fit, so the scaled model stays inside the build volume.
        float scaleX = printerSize[0] / stlSize[0];
        float scaleY = printerSize[1] / stlSize[1];
        float scaleZ = printerSize[2] / stlSize[2];
        maxScale = (int) (Math.min(scaleX, Math.min(scaleY, scaleZ)) * 50) - 1;
    }

    /**
     * 计算最小缩放比例
     */
    private void calculateMinScale() {
        // Keeps the smallest model side at least 5 units after scaling. If the smallest side is
        // 10, then 5/10 × 50 = 25, plus 1 is 26, a factor of 0.52. With maxScale 224 the bar runs
        // from 0 to 198, and progress 24 means 1:1.
        float minXYZstl = Math.min(stlSize[0], Math.min(stlSize[1], stlSize[2]));
        float minSize = 5;// 最小打印尺寸
        minScale = (int) (minSize / minXYZstl * 50) + 1;
    }

    /**
     * Redraws the lamp icon from the stored lamp flag and the status background from the printer
     * bean; runs after a scan or a lamp operation.
     */
    private void checkPrinterStatus() {
        if (printPrinter != null) {
            if (printPrinter.getPrinter().isbTurnOnLamp()) {
                btn_lamp.setImageResource(R.drawable.btn_lamp_sel);
            } else {
                btn_lamp.setImageResource(R.drawable.btn_lamp_nor);
            }
            if (!printPrinter.getPrinter().isbIsLocal()) {
                // 离线
                btn_lamp.setVisibility(View.GONE);
                rv_printer_selected.setBackgroundResource(R.drawable.printer_status_offline_bg);
            } else {
                btn_lamp.setVisibility(View.VISIBLE);
                if (Contants.STATUS_IDLE == printPrinter.getPrinter().getStatus()) {
                    // idle
                    rv_printer_selected.setBackgroundResource(R.drawable.printer_status_idle_bg);
                } else {
                    // busy
                    rv_printer_selected.setBackgroundResource(R.drawable.printer_status_busy);
                }
            }
        }
    }

    private void checkPrintSetting() {
        // The && short-circuits, so the printer check and its toast only run once a color config
        // is chosen.
        if(checkColorSetting()&&checkPrinterSetting()){
            prepareForPrint();
        }
    }

    private boolean checkColorSetting(){
        boolean isSelect=false;
        // The params file path decides whether a config is selected here, not the color value
        // shown in the view.
        if(selectPrinterConfig==null || TextUtils.isEmpty(selectPrinterConfig.getParamsFilePath())){
            globalApp.showToast(getString(R.string.toast_not_select_color));
        }else {
            isSelect=true;
        }
        return isSelect;
    }

    private boolean checkPrinterSetting() {
        boolean isLegal = false;
        // A missing printer closes the screen. Otherwise the printer must be local, belong to the
        // current user and be idle; any failure shows a toast naming the printer.
        if(printPrinter==null){
            globalApp.showToast(getString(R.string.toast_print_printer_null));
            finish();
        }else {
            PrinterBean printerBean = printPrinter.getPrinter();
            // 是否在线
            if (!printerBean.isbIsLocal()
                    // 是否属于当前用户
                    || !printerBean.getbIsUser()
                    // 打印状态下
                    || Contants.STATUS_IDLE != printerBean.getStatus()) {
                isLegal = false;
                globalApp.showToast(getString(R.string.toast_print_wrong_status_for_print_0) + printerBean.getNickName() + getString(R.string.toast_print_wrong_status_for_print_1));
            }else {
                isLegal=true;
            }

        }
        return isLegal;
    }

    /**
     * 获取打印模型数据
     */
    private void prepareForPrint() {
        //保存更新打印配置数据
        savePrinterConfig();
        uploadPrintInfo();
    }

    /**
     * 上传打印参数至服务器
     */
    private void uploadPrintInfo() {
        // The progress dialog stays open through the upload and the print start; it is dismissed
        // on upload failure or in handleStartPrintResult.
        progressDialog.setText(getString(R.string.progress_upload_print));
        progressDialog.show();
        HttpUploadPrintInfoController uploadPrintInfoController = new HttpUploadPrintInfoController(new HttpCallBack() {

            @Override
            public void finish(String recStr) {
                // A reply that does not parse into PrintModelJson is treated like a network error
                // and posts UPLOAD_PRINT_INFO_FAIL.
                PrintModelJson printModelJson = FastJsonTools
                        .createJsonBean(recStr, PrintModelJson.class);
                StlModelBean stlModelBean = new StlModelBean();
                Message message = new Message();
                if (printModelJson != null) {
                    stlModelBean.modify(printModelJson);
                    message.what = UPLOAD_PRINT_INFO_DONE;
                    message.obj = stlModelBean;
                } else {
                    message.what = UPLOAD_PRINT_INFO_FAIL;
                }
                myHandler.sendMessage(message);
            }

            @Override
            public void error() {
                Message message = new Message();
                message.what = UPLOAD_PRINT_INFO_FAIL;
                myHandler.sendMessage(message);
            }
        });
        HttpUploadPrintInfoController.Builder builder = new HttpUploadPrintInfoController.Builder();
        // The ids are read from the application object again rather than from printStl and
        // printPrinter.
        builder.user_id = globalApp.getPrintStl().getUserId();
        builder.model_id = globalApp.getPrintStl().getIndex();
        builder.printer_id = globalApp.getPrintPrinter().getPrinter().getPrinter_id();
        builder.model_type = com.talnovan.hiibotcube.application.Contants.MODEL_TYPE_CUBE;
        // Same fiftieths rule as the seek bar, e.g. scale 75 is sent as 1.5. Before printer info
        // has arrived and the bar has been set, scale is still 50, so 1:1 is sent.
        builder.scale_rate = scale / 50.0f;
        builder.layer_height = layer_height;
        uploadPrintInfoController.setData(builder);
        uploadPrintInfoController.Post();
    }

    /**
     * 保存更新打印机的颜色配置数据
     */
    private void savePrinterConfig() {
        // The stored row is replaced, which keeps one row per user and printer.
        userPrinterConfigDBHelper.delete(globalApp.userController.getUserBean().getIndex(), printPrinter.getPrinter().getName());
        // Writes the config with the same user index and printer name used to delete the old row.
        userPrinterConfigDBHelper.insert(globalApp.userController.getUserBean().getIndex(),printPrinter.getPrinter().getName(),selectPrinterConfig.getColorIconPath(),selectPrinterConfig.getColor(),selectPrinterConfig.getVersion(),selectPrinterConfig.getParamsFilePath());
    }

    /**
     * 启动模型打印
     */
    private void startPrint(ModelBean selectModel) {
        // Only the dialog text changes; the dialog from the upload stays on screen.
        progressDialog.setText(getString(R.string.progress_start_print));
        progressDialog.show();
        PrinterStartController startController = new PrinterStartController();
        startController.setSelectModel(selectModel);
        startController.setSelectPrinter(printPrinter.getPrinter());
        startController.setUserIndex(printStl.getUserId());
        startController.setSelectColor(selectPrinterConfig);
        // On success the controller hands back the printer's IP and the content to send, which go
        // to sendPrintContent; on failure PREPARE_PRINT_FAIL is posted.
        startController.setStartListener(new PrinterStartController.PrinterStartListener() {
            @Override
            public void success(String printerIp,String printContent) {
                sendPrintContent(printerIp,printContent);
            }

            @Override
            public void fail() {
                Message message = new Message();
                message.what = PREPARE_PRINT_FAIL;
                myHandler.sendMessage(message);
            }
        });
        startController.startPrint();
    }

    private void sendPrintContent(String printerIp,String printContent) {
        // Content is only sent through a bound service; success posts START_PRINT_DONE and failure
        // posts START_PRINT_FAIL.
        if (null != printerService) {
            printerService.PrinterStartPrint(printerIp, printContent, new PrintController.OperationResultListener() {
                @Override
                public void success() {
                    // start print success
                    Message message = new Message();
                    message.what = START_PRINT_DONE;
                    myHandler.sendMessage(message);
                }

                @Override
                public void fail() {
                    // start print fail
                    Message message = new Message();
                    message.what = START_PRINT_FAIL;
                    myHandler.sendMessage(message);
                }
            });
        }
    }

    /**********************************
     * handler
     **********************************/

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive; messages
         * that arrive after it is collected are dropped.
         */
        WeakReference<PrintSettingActivity> mActivity;

        MyHandler(PrintSettingActivity Activity) {
            mActivity = new WeakReference<PrintSettingActivity>(Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrintSettingActivity activity = mActivity.get();
            if (activity == null) {
                // 页面已被回收
                super.handleMessage(msg);
                return;
            }
            // Both fail codes end in handleStartPrintResult(false), and the two result fail codes
            // pass null to the matching handler.
            switch (msg.what) {
                case SCAN_FINISH:
                case OPERATION_LAMP:
                    activity.checkPrinterStatus();
                    break;
                case GET_PRINTER_INFO_DONE:
                    activity.handleGetPrinterInfoResult((PrinterJson) msg.obj);
                    break;
                case GET_PRINTER_INFO_FAIL:
                    activity.handleGetPrinterInfoResult(null);
                    break;
                case UPLOAD_PRINT_INFO_DONE:
                    activity.handleUploadPrintInfoResult((StlModelBean) msg.obj);
                    break;
                case UPLOAD_PRINT_INFO_FAIL:
                    activity.handleUploadPrintInfoResult(null);
                    break;
                case START_PRINT_DONE:
                    activity.handleStartPrintResult(true);
                    break;
                case START_PRINT_FAIL:
                case PREPARE_PRINT_FAIL:
                    activity.handleStartPrintResult(false);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void handleGetPrinterInfoResult(PrinterJson result) {
        // On success the info is stored for the color picker and the scale bar range is set from
        // it; on failure the user is offered retry or reselect.
        if (result != null) {
            tv_printer_size.setText(result.maxX + "×" + result.maxY + "×" + result.maxZ);
            tv_printer_size.setTextColor(getResources().getColor(R.color.black));
            printPrinterInfo = result;
            calculateSeekBarData(result);
        } else {
            showGetPrinterInfoFailDialog();
        }
    }

    private void handleUploadPrintInfoResult(StlModelBean result){
        // A parsed model goes on to startPrint; on failure the progress dialog is closed and a
        // retry dialog is shown.
        if (result != null) {
            startPrint(result);
        } else {
            progressDialog.dismiss();
            showUploadPrintInfoFailDialog();
        }
    }

    private void handlePrinterColorSelectRequest(){
        //请求获取颜色配置
        if (printPrinterInfo!=null&&printPrinterInfo.printerConfig.size()>0) {
            showColorSelectDialog(printPrinterInfo);
        } else {
            showGetPrinterInfoFailDialog();
        }
    }

    private void handelPrinterConfigSelect(PrinterConfigBean printerConfigBean){
        // The new config always replaces the old one, but the swatch and label only update when
        // its color is above 0.
        dialogColorSelect.dismiss();
        selectPrinterConfig = printerConfigBean;
        if(selectPrinterConfig.getColor()>0){
            rv_color_selected.setVisibility(View.VISIBLE);
            iv_color_selected.setBackgroundColor(selectPrinterConfig.getColor() + 0xff000000);
            imageLoader.displayImage("http://www.printcube.example:8080/" + selectPrinterConfig.getColorIconPath(), iv_color_selected, options);
            tv_color_version.setText("C0-" + selectPrinterConfig.getVersion());
            tv_color_version.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void handleStartPrintResult(boolean done){
        progressDialog.dismiss();
        // Closes the progress dialog opened by the upload and shows the result as a toast.
        if(done){
            globalApp.showToast(getString(R.string.toast_start_print));
        }else {
            globalApp.showToast(getString(R.string.toast_start_print_fail));
        }
    }

    /******************************
     * Dialog
     ******************************/

    private void showColorSelectDialog(PrinterJson printerInfo) {
        // The printer's configs and nickname are passed only when info exists; show marks the
        // current config as selected.
        if (printerInfo != null) {
            dialogColorSelect.setPrinter(printerInfo ,printPrinter.getPrinter().getNickName());
        }
        dialogColorSelect.show(selectPrinterConfig);
    }

    private void showGetPrinterInfoFailDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(PrintSettingActivity.this);
        // Not cancelable, so the user must choose: reselect closes this screen, and retry sends
        // the printer info request again through the service.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.toast_get_printer_info_fail_1) + printPrinter.getPrinter().getNickName() + getString(R.string.toast_get_printer_info_fail_2));
        builder.setTitle(getString(R.string.dialog_title));
        builder.setPositiveButton(getString(R.string.layout_btn_reselect_printer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrintSettingActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.layout_btn_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        printerService.getPrinterInfoById(printPrinter.getPrinter().getPrinter_id(),responseListener);
                    }
                });
        builder.create().show();
    }

    private void showUploadPrintInfoFailDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(PrintSettingActivity.this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.layout_upload_print_info_fail_message));
        builder.setTitle(getString(R.string.dialog_title));
        builder.setPositiveButton(getString(R.string.layout_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.layout_btn_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry runs the whole check again, so validation, saving the config and
                        // the upload all repeat.
                        checkPrintSetting();
                    }
                });
        builder.create().show();
    }

    /***************************************
     *js interface
     ****************************************/
    private void showLogResult(String log) {
        // Logs at error level and also shows the text as a toast.
        Log.e("log", log);
        globalApp.showToast(log);
    }

    private Object LogJsInterface() {
        // Only methods marked @JavascriptInterface can be called by page scripts once the object
        // is added to a WebView; showLog passes its string to showLogResult.
        return new Object() {
            @JavascriptInterface
            public void showLog(
                    final String dataSTL
            ){
                showLogResult(dataSTL);
            }
        };
    }

}
