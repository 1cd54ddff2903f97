/*
 * Shows one STL model held by the application object in two tabs: a detail pane with a web preview
 * and the model's size, and a pull-to-refresh list of its print history. The history and delete
 * HTTP controllers never touch views in their callbacks. They only post Message codes to
 * MyHandler, which holds the activity weakly and calls the matching handle method. History is
 * loaded in two stages: a first request for range {0,0} returns the total count,
 * HistoryCountManager turns that into a range of at most 20 rows, and that range is then requested
 * and shown. Pulling up requests the following range. Tapping a row opens HistoryControlDialog,
 * whose listener either prints the row through PrintPrinterListActivity or sends a delete.
 */
package com.talnovan.hiibotcube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.utils.FastJsonTools;
import com.garsarel.common.widget.MyProgressDialog;
import com.talnovan.hiibotcube.Http.HttpGetPrintHistoryController;
import com.talnovan.hiibotcube.Http.HttpPrintHistoryDeleteController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.PrintHistoryAdapter;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.application.Contants;
import com.talnovan.hiibotcube.json.PrintHistoryResponseJson;
import com.talnovan.hiibotcube.json.PrintModelJson;
import com.talnovan.hiibotcube.json.StlModelBean;
import com.talnovan.hiibotcube.util.ListInitController;
import com.talnovan.hiibotcube.widget.HistoryControlDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelDetailActivity extends FragmentActivity {
    /**
     * Codes carried in Message.what from the HTTP callbacks and the pull-up listener to MyHandler.
     * The values 1 and 2 here are a separate set from the view-type values below.
     */
    private static final int GET_HISTORY_DONE = 1;
    private static final int GET_HISTORY_FAIL = 2;
    private static final int DELETE_DONE = 3;
    private static final int DELETE_FAIL = 4;
    private static final int NO_MORE_DATA = 5;
    private static final int SHOW_MODEL_DETAIL = 1;
    private static final int SHOW_PRINT_HISTORY = 2;
    RelativeLayout rv_model_detail;
    RelativeLayout rv_print_history;

    Button btn_model_detail;
    Button btn_print_history;
    Button btn_back;
    Button btn_print;

    WebView web_model_detail;

    AppApplication globalApp;
    MyHandler myHandler;
    MyProgressDialog progressDialog;
    HistoryControlDialog historyControlDialog;

    TextView tv_model_name;
    TextView tv_model_size;
    PullToRefreshListView lv_print_history;
    /**
     * Shared with PrintHistoryAdapter, which reads the same list instance. initData seeds it, and
     * the handler-driven result methods later clear, append to and remove from it.
     */
    List<StlModelBean> printHistoryList = Collections.synchronizedList(new ArrayList<StlModelBean>());
    PrintHistoryAdapter printHistoryAdapter;

    HttpGetPrintHistoryController getPrintHistoryController;

    /**
     * Holds the range and total count from the last reply and computes the next range to ask for.
     */
    HistoryCountManager historyCountManager = new HistoryCountManager();
    private int iShowType = SHOW_MODEL_DETAIL;

    /**
     * True while the next history reply is the counting reply and not a page to display. Pull-down
     * sets it again, so every refresh repeats the two-request sequence.
     */
    private boolean isFirstStep = true;
    /**
     * Range {0,0} is sent first. Its reply only feeds HistoryCountManager and is never shown.
     */
    int[] initStep = {0, 0};
    /**
     * selectHistory is the row last tapped. deleteHistory is the row whose delete request is in
     * flight.
     */
    private StlModelBean selectHistory;
    private StlModelBean deleteHistory;

    /**
     * Makes the first displayed page clear the list even when its start is not 1, which drops the
     * rows seeded by initData.
     */
    private boolean isInit = true;

    /**
     * Both dialog actions act on selectHistory, the row whose tap opened the dialog.
     */
    HistoryControlDialog.DialogListener dialogListener = new HistoryControlDialog.DialogListener() {
        @Override
        public void print() {
            handlePrintModelPrint();
        }

        @Override
        public void delete() {
            handlePrintModelDelete();
        }
    };

    /**
     * Built with the activity but only posts after a delete chosen in the dialog, and by then
     * onCreate has set myHandler. A reply counts as success only if it parses and its errorCode is
     * 0. Unparsable text and transport errors both become DELETE_FAIL.
     */
    HttpPrintHistoryDeleteController deleteController = new HttpPrintHistoryDeleteController(new HttpCallBack() {
        @Override
        public void finish(String recStr) {
            ResponseJson responseJson = FastJsonTools.createJsonBean(recStr, ResponseJson.class);
            Message message = new Message();
            message.what = responseJson != null && responseJson.errorCode == 0 ? DELETE_DONE : DELETE_FAIL;
            myHandler.sendMessage(message);
        }

        @Override
        public void error() {
            Message message = new Message();
            message.what = DELETE_FAIL;
            myHandler.sendMessage(message);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_detail);

        progressDialog = new MyProgressDialog(this);
        globalApp = (AppApplication)getApplication();
        myHandler = new MyHandler(this);
        historyControlDialog = new HistoryControlDialog(this, R.style.Dialog_Fullscreen, dialogListener);

        // initData may call finish when no model is set. The isFinishing check then skips view and
        // HTTP setup, which both dereference getPrintStl. initHttp must run before getPrintHistory
        // because it builds the controller that call uses.
        initData();
        if(isFinishing()) {
            return;
        }
        initView();
        initHttp();
        // Sends the counting request; its reply arrives later through MyHandler.
        getPrintHistory(initStep);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initData() {
        // Without a model, a toast is shown and the activity is asked to close, but execution
        // still goes on to seed the list.
        if(globalApp.getPrintStl() == null) {
            globalApp.showToast(getString(R.string.toast_get_stl_fail));
            finish();
        }
        // Seeding failures are printed and ignored, so the screen still opens.
        try {
            ListInitController.initlist(StlModelBean.newInstance(), printHistoryList, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_model_name = (TextView)findViewById(R.id.tv_model_name);
        tv_model_name.setText(globalApp.getPrintStl().getName());

        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_model_detail = (Button)findViewById(R.id.btn_model_detail);
        // The two tab buttons are mirror images: each shows its own pane, hides the other, and
        // swaps the orange and white background and text colours.
        btn_model_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_model_detail.setVisibility(View.VISIBLE);
                rv_print_history.setVisibility(View.GONE);
                btn_model_detail.setBackgroundColor(getResources().getColor(R.color.orange));
                btn_print_history.setBackgroundColor(getResources().getColor(R.color.white));
                btn_model_detail.setTextColor(getResources().getColor(R.color.white));
                btn_print_history.setTextColor(getResources().getColor(R.color.orange));
            }
        });

        btn_print_history = (Button)findViewById(R.id.btn_print_history);
        btn_print_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv_model_detail.setVisibility(View.GONE);
                rv_print_history.setVisibility(View.VISIBLE);
                btn_model_detail.setBackgroundColor(getResources().getColor(R.color.white));
                btn_print_history.setBackgroundColor(getResources().getColor(R.color.orange));
                btn_model_detail.setTextColor(getResources().getColor(R.color.orange));
                btn_print_history.setTextColor(getResources().getColor(R.color.white));
            }
        });
        initModelDetailView();
        initPrintHistoryView();
        // Starts on the detail tab. Only background colours are set here, and the text colours
        // stay as they are until a tab is clicked.
        rv_model_detail.setVisibility(View.VISIBLE);
        rv_print_history.setVisibility(View.GONE);
        btn_model_detail.setBackgroundColor(getResources().getColor(R.color.orange));
        btn_print_history.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void initModelDetailView() {
        rv_model_detail = (RelativeLayout)findViewById(R.id.rv_model_detail);
        web_model_detail = (WebView)findViewById(R.id.web_model_detail);
        tv_model_size = (TextView)findViewById(R.id.tv_model_size);
        float[] size = globalApp.getPrintStl().getSize();
        // For a size of {20.0, 10.5, 5.0} this shows "20.0 × 10.5 × 5.0". The array must have at
        // least three entries.
        tv_model_size.setText(size[0] + " × " + size[1] + " × " + size[2]);
        btn_print = (Button)findViewById(R.id.btn_print);
        initWebView();
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePrint();
            }
        });
    }

    private void initPrintHistoryView() {
        rv_print_history = (RelativeLayout)findViewById(R.id.rv_print_history);
        lv_print_history = (PullToRefreshListView)findViewById(R.id.lv_print_history);
        initListView();
    }

    private void initListView() {
        printHistoryAdapter = new PrintHistoryAdapter(this, printHistoryList);
        // Besides the rows, the adapter receives the model's own size array.
        printHistoryAdapter.setModelOriSize(globalApp.getPrintStl().getSize());
        lv_print_history.setAdapter(printHistoryAdapter);
        // BOTH turns on pull-down to refresh and pull-up to load the next range.
        lv_print_history.setMode(PullToRefreshBase.Mode.BOTH);
        lv_print_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh restarts from the counting request, which resets HistoryCountManager
                // through its reply.
                isFirstStep = true;
                getPrintHistory(initStep);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasNext was set by the last getNextStep. When it is false no request is sent,
                // and NO_MORE_DATA is posted so the refresh indicator is stopped by a later
                // handler message rather than inside this listener call.
                if(historyCountManager.hasNext) {
                    getPrintHistory(historyCountManager.getNextStep());
                } else {
                    globalApp.showToast(getString(R.string.toast_no_more_history));
                    Message message = new Message();
                    message.what = NO_MORE_DATA;
                    myHandler.sendMessage(message);
                }
            }
        });
        lv_print_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh list puts a header row before the items
                selectHistory = printHistoryList.get(position - 1);
                // Rows with a delete in flight ignore taps. A row whose modelId is 0 gets a toast
                // instead of the dialog.
                if(!selectHistory.isOperating()) {
                    if(selectHistory.getModelId() == 0) {
                        globalApp.showToast(getString(R.string.toast_print_history_not_ready));
                    } else {
                        showHistoryOperationDialog(selectHistory);
                    }
                }
            }
        });
        // The (true, false) proxy holds the header labels for pull-down, and the (false, true)
        // proxy holds the footer labels for pull-up.
        ILoadingLayout startLabels = lv_print_history.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
        startLabels.setRefreshingLabel(getString(R.string.layout_progress_refreshing));
        startLabels.setReleaseLabel(getString(R.string.layout_progress_release));
        ILoadingLayout endLabels = lv_print_history.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.layout_progress_pullup));
        endLabels.setRefreshingLabel(getString(R.string.layout_progress_loading));
        endLabels.setReleaseLabel(getString(R.string.layout_progress_release_load));
    }

    private void initWebView() {
        // Enables JavaScript and loads the preview page keyed by this model's index.
        web_model_detail.getSettings().setJavaScriptEnabled(true);
        web_model_detail.loadUrl("http://www.model-viewer.example:8080//user/stl/loader/?index=" + globalApp.getPrintStl().getIndex());
    }

    private void initHttp() {
        // Model id, type and owner are fixed here. Later requests change only the range, through
        // setData.
        HttpGetPrintHistoryController.ModelInfo modelInfo = new HttpGetPrintHistoryController.ModelInfo();
        modelInfo.model_id = globalApp.getPrintStl().getIndex();
        modelInfo.model_type = Contants.MODEL_TYPE_CUBE;
        modelInfo.user_id = globalApp.getPrintStl().getUserId();
        getPrintHistoryController = new HttpGetPrintHistoryController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                PrintHistoryResponseJson responseJson = FastJsonTools.createJsonBean(recStr, PrintHistoryResponseJson.class);
                Message message = new Message();
                // Same success rule as the delete callback, except that on success the parsed
                // reply travels in message.obj for handleHistoryResult.
                if(responseJson != null && responseJson.errorCode == 0) {
                    message.what = GET_HISTORY_DONE;
                    message.obj = responseJson;
                } else {
                    message.what = GET_HISTORY_FAIL;
                }
                myHandler.sendMessage(message);
            }

            @Override
            public void error() {
                Message message = new Message();
                message.what = GET_HISTORY_FAIL;
                myHandler.sendMessage(message);
            }
        }, modelInfo);
    }

    private void getPrintHistory(int[] step) {
        // The array passed in may be HistoryCountManager's own step array, which the next setData
        // overwrites in place.
        getPrintHistoryController.setData(step);
        getPrintHistoryController.Get();
    }

    private void refreshListView() {
        // Stops whichever refresh indicator is running and redraws the rows from printHistoryList.
        lv_print_history.onRefreshComplete();
        printHistoryAdapter.notifyDataSetChanged();
    }

    private void handlePrint() {
        // Prints the model itself with no operation-type extra, unlike a history print, and closes
        // this screen.
        startActivity(new Intent(this, PrintPrinterListActivity.class));
        finish();
    }

    private void handlePrintModelPrint() {
        historyControlDialog.dismiss();
        // The chosen history row is stored on the application object so the printer list can act
        // on it. The extra marks the request as a print.
        globalApp.setPrintModel(selectHistory);
        Intent intent = new Intent(this, PrintPrinterListActivity.class);
        intent.putExtra(PrintPrinterListActivity.OPERATION_TYPE, PrintPrinterListActivity.TYPE_PRINT);
        startActivity(intent);
        finish();
    }

    private void handlePrintModelDelete() {
        historyControlDialog.dismiss();
        // Marks the row busy until handleDeleteResult clears it, so it cannot be opened again
        // while the request is out. Another row may be tapped meanwhile, so the row is kept.
        deleteHistory = selectHistory;
        selectHistory.setOperating(true);
        printHistoryAdapter.notifyDataSetChanged();
        deleteController.setData(selectHistory.getModelId());
        deleteController.Post();
    }

    private void handleHistoryResult(PrintHistoryResponseJson responseJson) {
        // A null reply stands for any failure, because MyHandler passes null for GET_HISTORY_FAIL.
        if(responseJson != null) {
            historyCountManager.setData(responseJson.count, responseJson.start, responseJson.stop);
            // Counting reply: it requests the first real range. The flag is cleared right after
            // the request, which is safe because the reply only returns through a later handler
            // message.
            if(isFirstStep) {
                getPrintHistory(historyCountManager.getNextStep());
                isFirstStep = false;
            } else {
                // A start of 1 means a fresh first page, for example after pull-down, so old rows
                // go. Later pages, such as start 21 or 41, are appended.
                if(responseJson.start == 1 || isInit) {
                    isInit = false;
                    printHistoryList.clear();
                }
                handleDataRefresh(responseJson);
            }
        } else {
            // On failure isFirstStep is left as it was, so after a failed counting request the
            // next reply is again treated as a counting reply.
            lv_print_history.onRefreshComplete();
            globalApp.showToast(getString(R.string.toast_get_history_fail));
        }
    }

    private void handleDataRefresh(PrintHistoryResponseJson responseJson) {
        // An empty items list appends nothing but still stops the indicator and redraws.
        List<PrintModelJson> temp = responseJson.items;
        for(PrintModelJson json : temp) {
            StlModelBean bean = new StlModelBean();
            bean.modify(json);
            printHistoryList.add(bean);
        }
        refreshListView();
    }

    private void handleDeleteResult(boolean isDone) {
        // The busy flag is cleared whether or not the delete worked. Only a success removes the
        // deleted row, which List.remove matches by equals.
        deleteHistory.setOperating(false);
        // The busy flag is cleared before the outcome is checked, so a failed delete leaves the
        // row tappable again.
        printHistoryAdapter.notifyDataSetChanged();
        if(isDone) {
            printHistoryList.remove(deleteHistory);
            printHistoryAdapter.notifyDataSetChanged();
            globalApp.showToast(getString(R.string.toast_delete_done));
        } else {
            globalApp.showToast(getString(R.string.toast_delete_fail));
        }
    }

    private void showHistoryOperationDialog(StlModelBean modelBean) {
        if(modelBean != null) {
            historyControlDialog.show(modelBean);
        } else {
            globalApp.showToast(getString(R.string.toast_history_error));
        }
    }

    private static class MyHandler extends Handler {
        WeakReference<ModelDetailActivity> mActivity;

        MyHandler(ModelDetailActivity Activity) {
            mActivity = new WeakReference<ModelDetailActivity>(Activity);
        }

        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the handler, here the one running
            // onCreate, whatever thread the HTTP callbacks come from.
            ModelDetailActivity activity = mActivity.get();
            switch (msg.what) {
                case GET_HISTORY_DONE:
                    activity.handleHistoryResult((PrintHistoryResponseJson) msg.obj);
                    break;
                case GET_HISTORY_FAIL:
                    activity.handleHistoryResult(null);
                    break;
                case DELETE_DONE:
                    activity.handleDeleteResult(true);
                    break;
                case DELETE_FAIL:
                    activity.handleDeleteResult(false);
                    break;
                // NO_MORE_DATA only stops the refresh indicator and changes no data.
                case NO_MORE_DATA:
                    activity.refreshListView();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Pages through 1-based inclusive ranges of at most STEP_INTERVAL_MAX rows. setData records
     * the server's last range, and getNextStep moves one range on.
     */
    private class HistoryCountManager {
        private static final int STEP_INTERVAL_MAX = 20;
        private int count = 0;
        private int[] step = new int[2];
        public boolean hasNext = false;

        public void setData(int count, int start, int stop) {
            this.count = count;
            step[0] = start;
            step[1] = stop;
        }

        /**
         * Returns the internal array itself, so callers share it with later setData and
         * calculateStep calls.
         */
        public int[] getNextStep() {
            calculateStep();
            return step;
        }

        private void calculateStep() {
            // A start of 0 means only the count is known, as after the {0,0} reply. With count 45
            // the ranges go {1,20} (hasNext true), then {21,40} (true), then {41,45} (false). With
            // count 20 the result is {1,20} with hasNext false, since 20 is not less than 20.
            if(step[0] == 0) {
                step[0] = 1;
                if(STEP_INTERVAL_MAX < count) {
                    step[1] = STEP_INTERVAL_MAX;
                    hasNext = true;
                } else {
                    step[1] = count;
                    hasNext = false;
                }
            } else {
                step[0] = step[1] + 1;
                // Using >= makes the last range end exactly at count. For example, stop 40 with
                // count 60 gives {41,60} and hasNext false.
                if(step[1] + STEP_INTERVAL_MAX >= count) {
                    step[1] = count;
                    hasNext = false;
                } else {
                    step[1] = step[1] + STEP_INTERVAL_MAX;
                    hasNext = true;
                }
            }
        }
    }
}
