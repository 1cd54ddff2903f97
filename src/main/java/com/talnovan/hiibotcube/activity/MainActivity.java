/*
 * Runs the main screen, where a cube model is edited in a WebView that loads a bundled HTML page.
 * Native buttons drive the page by loading javascript: URLs, and the page reports back through the
 * bridge object registered as cubeOperation. On export, the page passes the model text to
 * exportSTL. That text is written to a timestamped .stl file on external storage and uploaded with
 * HttpUploadStlController. The upload callback posts a message to MyHandler, which parses the JSON
 * reply, stores the resulting StlInfoBean on the application and opens PrintPrinterListActivity.
 * The activity also keeps PrinterService bound from onCreate to onDestroy and switches it into
 * scan mode once connected.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.service.PrinterService;
import com.garsarel.common.utils.FastJsonTools;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.Http.HttpUploadStlController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlInfoJson;
import com.talnovan.hiibotcube.widget.ColorPickDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

    ImageButton btn_mode_add;
    ImageButton btn_mode_del;
    Button btn_reset;
    Button btn_color;
    Button btn_large;
    Button btn_small;
    RelativeLayout btn_export;
    RelativeLayout btn_printer;
    RelativeLayout btn_history;
    RelativeLayout btn_user;
    WebView web_cube;
    private AppApplication globalApp;

    // 颜色选择器
    ColorPickDialog colorPickDialog;
    /**
     * ARGB colour of the cube, seeded from cube_init_color in initControl and replaced on each
     * pick. It is passed to the dialog so the picker opens at the last choice.
     */
    private int currentColor;

    /**
     * Receives the upload outcome as a Message, so handleUploadResult runs on the looper this
     * handler was created on.
     */
    MyHandler myHandler;
    MyProgressDialog progressDialog;

    private PrinterService printerService;

    /**
     * Message codes that MyHandler switches on; UPLOAD_SUCCESS carries the response body in obj.
     */
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created here on the UI thread, so the no-argument Handler constructor binds it to the
        // main looper.
        myHandler = new MyHandler(this);
        progressDialog = new MyProgressDialog(this);
        globalApp = (AppApplication) getApplication();

        // The listener passed here is a field initializer, so it already exists when onCreate
        // runs.
        initColorDialog();

        initView();
        // initControl must follow initView because it reads btn_color right away. The click
        // handlers use web_cube, which is only assigned in initWebView, but clicks cannot arrive
        // before onCreate returns.
        initControl();
        initWebView();

        // The binding is asynchronous, so printerService stays null until
        // printerConn.onServiceConnected runs.
        initService();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in initService; it comes before super.onDestroy while the
        // activity is still valid.
        unbindService(printerConn);
        super.onDestroy();
    }

    private void initView() {
        // findviewbyId
        btn_mode_add = (ImageButton) findViewById(R.id.btn_model_add);
        btn_mode_del = (ImageButton) findViewById(R.id.btn_model_delete);
        btn_reset = (Button) findViewById(R.id.btn_clear);
        btn_color = (Button) findViewById(R.id.btn_color);
        btn_large = (Button) findViewById(R.id.btn_large);
        btn_small = (Button) findViewById(R.id.btn_smal);
        btn_export = (RelativeLayout) findViewById(R.id.rv_print);
        btn_printer = (RelativeLayout) findViewById(R.id.rv_printer);
        btn_history = (RelativeLayout) findViewById(R.id.rv_history);
        btn_user = (RelativeLayout) findViewById(R.id.rv_user);
    }

    private void initControl() {
        currentColor = getResources().getColor(R.color.cube_init_color);
        btn_color.setBackgroundColor(currentColor);

        btn_mode_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both mode buttons call the same page function and differ only in the argument,
                // deleteCube here and addCube below. The arguments are fixed literals, so no
                // escaping is needed.
                String call = "javascript:cyzDeleteCubeMode(\"deleteCube\")";
                web_cube.loadUrl(call);
            }
        });

        btn_mode_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String call = "javascript:cyzDeleteCubeMode(\"addCube\")";
                web_cube.loadUrl(call);
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String call = "javascript:cyzResetCube()";
                web_cube.loadUrl(call);
            }
        });

        btn_large.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom works by sending the page the same function it uses for the mouse wheel,
                // with large or small as the direction.
                String call = "javascript:cyzMouseWheel(  \"large\" )";
                web_cube.loadUrl(call);
            }
        });

        btn_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String call = "javascript:cyzMouseWheel( \"small\" )";
                web_cube.loadUrl(call);
            }
        });

        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickDialog();
            }
        });

        btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export only asks the page for the model. The page replies later and
                // asynchronously through exportSTL on the bridge object.
                if (globalApp.isLogin(MainActivity.this)) {
                    String call = "javascript:cyzExportSTL()";
                    web_cube.loadUrl(call);
                }
            }
        });

        btn_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer, history and user screens are all gated by the same isLogin check on
                // the application.
                if (globalApp.isLogin(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, PrinterListActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalApp.isLogin(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        btn_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalApp.isLogin(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, UserActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void initWebView() {
        web_cube = (WebView) findViewById(R.id.web_cube);
        WebSettings webSettings = web_cube.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web_cube.loadUrl("file:///android_asset/cube/cube.html");
        // The page reaches the object from CubeJsInterface under the global name cubeOperation.
        web_cube.addJavascriptInterface(CubeJsInterface(), "cubeOperation");
    }

    //初始化颜色选择器
    private void initColorDialog() {
        colorPickDialog = new ColorPickDialog(this, R.style.Dialog_Fullscreen, listener);
    }

    // 初始化打印机服务
    private void initService() {
        Intent printerIntent = new Intent(this, PrinterService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and the result arrives later
        // at printerConn.
        bindService(printerIntent, printerConn, Context.BIND_AUTO_CREATE);
    }

    private void showColorPickDialog() {
        colorPickDialog.show(currentColor);
    }

    //选择color回调
    ColorPickDialog.ColorChangeListener listener = new ColorPickDialog.ColorChangeListener() {
        @Override
        public void colorChange(int color) {
            currentColor = color;
            btn_color.setBackgroundColor(currentColor);
            // The mask drops the alpha byte so the page gets a #RRGGBB value. For example,
            // 0xFF0366CC becomes "0366cc" and is sent as "#0366cc".
            String hexColor = String.format("%06x", 0xFFFFFF & color);
            String call = "javascript:cyzSetCubeColor(\"#" + hexColor + "\")";
            web_cube.loadUrl(call);
        }
    };

    private Object CubeJsInterface() {
        // Only methods marked @JavascriptInterface on this anonymous object can be called from the
        // page.
        return new Object() {
            @JavascriptInterface
            public void exportSTL(final String jsonStr) {
                // the page calls on the WebView's bridge thread; the dialog and the upload start on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handelStlExport(jsonStr);
                    }
                });
            }

        };
    }

    private void handelStlExport(String stlStr) {
        // The page sends a string containing NULLCUBE when there is nothing to export, so only a
        // toast is shown.
        if (stlStr != null && stlStr.contains("NULLCUBE")) {
            globalApp.showToast(getString(R.string.toast_no_cude));
        } else {
            // The dialog stays up across the synchronous file write and the upload. It is
            // dismissed either in the upload callback or in handleSaveResult when saving fails.
            progressDialog.setText(getString(R.string.toast_progressing));
            progressDialog.show();
            File stlFile = saveStlData(stlStr);
            handleSaveResult(stlFile);
        }
    }

    private void handleSaveResult(File stlFile) {
        // A non-null file means the write succeeded, so the dialog is left open for the upload
        // callback to close.
        if (stlFile != null)
            uploadStlFile(stlFile);
        else {
            progressDialog.dismiss();
            globalApp.showToast(getString(R.string.toast_progressing_error));
        }
    }

    private void handleUploadResult(String result) {
        // A null result comes from the UPLOAD_FAIL message, meaning the request itself failed.
        if (result == null) {
            globalApp.showToast(getString(R.string.toast_upload_stl_fail));
        } else {
            StlInfoJson json = FastJsonTools.createJsonBean(result, StlInfoJson.class);
            // Both an unparsable reply (json is null) and a non-zero errorCode end in the same
            // failure toast.
            if (json != null && json.errorCode == 0) {
                StlInfoBean stlInfo = new StlInfoBean();
                stlInfo.modify(json);
                goToSelectPrinter(stlInfo);
            } else {
                globalApp.showToast(getString(R.string.toast_upload_stl_fail));
            }
        }
    }

    private void goToSelectPrinter(StlInfoBean stlInfo) {
        // The bean goes on the application object rather than into the Intent, so the next screen
        // reads it from there.
        globalApp.setPrintStl(stlInfo);
        Intent intent = new Intent(MainActivity.this, PrintPrinterListActivity.class);
        MainActivity.this.startActivity(intent);
    }

    private void uploadStlFile(File stlFile) {
        HttpUploadStlController uploadStlController = new HttpUploadStlController(
                new HttpCallBack() {
                    @Override
                    public void finish(String str) {
                        progressDialog.dismiss();
                        // The raw response string travels in obj, and handleUploadResult parses it
                        // later on the handler's thread.
                        Message msg = new Message();
                        msg.what = UPLOAD_SUCCESS;
                        msg.obj = str;
                        myHandler.sendMessage(msg);
                    }

                    @Override
                    public void error() {
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = UPLOAD_FAIL;
                        myHandler.sendMessage(msg);
                    }
                });
        // The upload sends the logged-in user's index and the timestamped file name together with
        // the file itself.
        uploadStlController.setData(globalApp.userController.getUserBean().getIndex(), stlFile.getName(), stlFile);
        uploadStlController.Post();
    }

    private File saveStlData(String stlStr) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        // getBytes uses the platform default charset to encode the model text.
        byte[] writeData = stlStr.getBytes();
        try {
            // The result is null when building the path, creating or writing the file failed.
            file = new File(getFileSavePath() + getFileSaveName());
            // On the first export this creates the lbkjCube directory under external storage.
            // FileOutputStream then truncates the file if it already exists.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(writeData);

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and also closes the wrapped
                    // FileOutputStream.
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    private String getFileSavePath() {
        // The trailing slash lets the file name be appended directly in saveStlData.
        return Environment.getExternalStorageDirectory() + "/lbkjCube/";
    }

    private String getFileSaveName() {
        // The pattern gives 14 digits from year down to second, so names look like custom_
        // followed by those digits and .stl.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = format.format(curDate);
        return "custom_" + str + ".stl";
    }

    ServiceConnection printerConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // When the service drops out unexpectedly, scanning is set back to free before the
            // reference is cleared.
            printerService.setScanWorkType(Contants.SCAN_PRINTER_FREE);
            printerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own PrinterBinder type, which gives direct
            // access to the service object.
            printerService = ((PrinterService.PrinterBinder) service).getServie();
            printerService.setWorkType(Config.PRINTER_SERVICE_WORK_TYPE_SCAN);
            // The service is put in scan mode and told that this screen is actively working.
            printerService.setScanWorkType(Contants.SCAN_PRINTER_WORK);

            // The user index is only handed over when someone is logged in; otherwise the service
            // keeps whatever user it had.
            if (globalApp != null && globalApp.userController.isLogin()) {
                printerService.setUser(globalApp.userController.getUserBean().getIndex());
            }

        }
    };

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through the WeakReference.
     */
    private static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            // the activity may already be collected when the upload finishes
            if (activity != null) {
                switch (msg.what) {
                    case UPLOAD_SUCCESS:
                        activity.handleUploadResult((String) msg.obj);
                        break;
                    case UPLOAD_FAIL:
                        activity.handleUploadResult(null);
                        break;
                    default:
                        break;
                }
            }
            // Unknown message codes fall through to here, as does every other message once it has
            // been handled.
            super.handleMessage(msg);
        }
    }
}
