/*
 * Lists the signed-in user's uploaded models in a pull-to-refresh list and lets each one be
 * printed or deleted. Loading takes two requests: a 0..0 request whose reply gives the total
 * count, then HistoryCountManager turns that count into the first page range. Later pages are
 * requested on pull-up. Every HTTP callback posts a Message to MyHandler, whose handleMessage
 * calls the handle methods that change historyList and notify the adapter.
 */
package com.talnovan.hiibotcube.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.utils.FastJsonTools;
import com.talnovan.hiibotcube.Http.HttpHistoryController;
import com.talnovan.hiibotcube.Http.HttpHistoryDeleteController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.HistoryListAdapter;
import com.talnovan.hiibotcube.application.AppApplication;
import com.talnovan.hiibotcube.json.HistoryResponseJson;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlInfoJson;
import com.talnovan.hiibotcube.util.ListInitController;
import com.talnovan.hiibotcube.widget.HistoryControlDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryActivity extends Activity {

	private AppApplication globalApp;
    PullToRefreshListView lv_history;
	private HistoryListAdapter historyListAdapter;

	/**
	 * Shared by reference with HistoryListAdapter, so every change here needs notifyDataSetChanged
	 * before the rows update.
	 */
	private List<StlInfoBean> historyList = Collections.synchronizedList(new ArrayList<StlInfoBean>());

	Button btn_close;

    private HttpHistoryController httpHistoryController;

    MyHandler myHandler;

    HistoryControlDialog historyControlDialog;
    private HistoryCountManager historyCountManager = new HistoryCountManager();
	/**
	 * True while the next history reply answers a 0..0 count request; that reply adds no rows and
	 * only triggers the request for the first page.
	 */
	private boolean isFirstStep = true;
    /**
     * selectHistory is the row last tapped. deleteHistory keeps the row a delete was sent for, so
     * handleDeleteResult acts on it even if another row is tapped before the reply.
     */
    private StlInfoBean selectHistory;
    private StlInfoBean deleteHistory;
	/**
	 * Makes the first page received clear the list whatever its start is, dropping whatever
	 * ListInitController put there in onCreate.
	 */
	private boolean isInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		globalApp = (AppApplication) this.getApplication();

		myHandler = new MyHandler(this);

		historyControlDialog = new HistoryControlDialog(this,R.style.Dialog_Fullscreen,
				dialogListener);

		try {
			ListInitController.initlist(StlInfoBean.newIntance(),historyList,10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Order matters here: globalApp must be set before initHttpController reads the user id
		// from it, and myHandler and the controller must exist before getHistoryStl sends the
		// first request.
		initHttpController();
		initView();

		getHistoryStl(initStep);
	}


	private void initView() {
		btn_close = (Button) this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});

		initListView();

	}

	private void initListView() {
		historyListAdapter = new HistoryListAdapter(this, historyList);
		lv_history = (PullToRefreshListView) this.findViewById(R.id.lv_history);
		lv_history.setAdapter(historyListAdapter);

		lv_history.setMode(PullToRefreshBase.Mode.BOTH);
		lv_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isFirstStep = true;
				getHistoryStl(initStep);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasNext comes from the last calculateStep. It starts false, so a pull-up before
				// any page has loaded only shows the no-more toast.
				if(historyCountManager.hasNext){
					getHistoryStl(historyCountManager.getNextStep());
				}else{
					globalApp.showToast(getString(R.string.toast_no_more_history));
					// Ending the refresh is posted through myHandler rather than called here, so
					// refreshListView runs after this listener returns.
					Message message = new Message();
					message.what = NO_MORE_HISTORY;
					myHandler.sendMessage(message);
				}
			}
		});

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts a header row at position 0, so the adapter index
				// is position minus one. Rows marked operating, which have a delete in flight,
				// ignore taps.
				selectHistory = historyList.get(position - 1);
				if (!selectHistory.isOperating()) {
					showHistoryOperationDialog(selectHistory);
				}
			}
		});

		ILoadingLayout startLabels = lv_history.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.layout_progress_pulldown));
		startLabels.setRefreshingLabel(getString(R.string.layout_progress_refreshing));
		startLabels.setReleaseLabel(getString(R.string.layout_progress_release));

		ILoadingLayout endLabels = lv_history.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.layout_progress_pullup));
		endLabels.setRefreshingLabel(getString(R.string.layout_progress_loading));
		endLabels.setReleaseLabel(getString(R.string.layout_progress_release_load));

		refreshListView();
	}

	private void initHttpController(){
	   // The user id is read once here, so every request targets the user who was signed in when
	   // the screen opened. Only errorCode 0 counts as success; a parse failure, any other code,
	   // or a transport error all become GET_HISTORY_FAIL.
	   httpHistoryController = new HttpHistoryController(new HttpCallBack(){
		   @Override
		   public void finish(String recStr) {
			   HistoryResponseJson responseJson = FastJsonTools.createJsonBean(recStr, HistoryResponseJson.class);
			   Message message = new Message();
			   if(responseJson!=null&&responseJson.errorCode==0){
                   message.what = GET_HISTORY_DONE;
				   message.obj = responseJson;
			   }else{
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
	   },globalApp.userController.getUserBean().getIndex());
   }

    /**
     * Only the two ints are copied, so passing HistoryCountManager's own step array here is safe
     * from later changes to it.
     */
    private void getHistoryStl(int[] step){
        httpHistoryController.setData(step[0],step[1]);
        httpHistoryController.Get();
    }

    /**
     * Never changed after this; it is the count request used on first load and on pull-down.
     */
    int[] initStep = {0,0};

    HistoryControlDialog.DialogListener dialogListener = new HistoryControlDialog.DialogListener() {
        @Override
        public void print() {
            handlePrint();
        }

        @Override
        public void delete() {
            handleDelete();
        }
    };

    private void handleHistoryResult(HistoryResponseJson responseJson){

		if(responseJson!=null) {

			// The reply's start and stop become the base for the next range, so paging follows the
			// range the server returned, not the one requested.
			historyCountManager.setData(responseJson.count, responseJson.start, responseJson.stop);

			if (isFirstStep) {
				// Example: a count of 45 from the 0..0 reply gives the range 1..20 with hasNext
				// true; the reply to that range lands in the else branch.
				getHistoryStl(historyCountManager.getNextStep());
				isFirstStep = false;
			}else{
				// A page starting at 1, as after a pull-down reload, replaces the list; later
				// pages are appended.
				if(responseJson.start == 1||isInit) {
                    isInit = false;
					historyList.clear();
				}
				handleDataRefresh(responseJson);
			}
		}else{
			// A failure leaves isFirstStep unchanged, so a failed count request keeps the next
			// successful reply on the count path.
			lv_history.onRefreshComplete();
			globalApp.showToast(getString(R.string.toast_get_history_fail));
		}

    }

	private void handleDataRefresh(HistoryResponseJson responseJson){

		// Each StlInfoJson is copied into a new StlInfoBean through modify and appended in reply
		// order.
		List<StlInfoJson> temp = responseJson.items;

		for (StlInfoJson json : temp) {
			StlInfoBean bean = new StlInfoBean();
			bean.modify(json);
			historyList.add(bean);
		}

		refreshListView();
	}

    private void handlePrint() {
        historyControlDialog.dismiss();
        // The chosen model is stored on the application object before ModelDetailActivity starts.
        globalApp.setPrintStl(selectHistory);

        startActivity(new Intent(HistoryActivity.this, ModelDetailActivity.class));
    }

    private void handleDelete() {
        historyControlDialog.dismiss();
        deleteHistory = selectHistory;
        // Marking the row as operating and notifying the adapter before Post makes the row ignore
        // taps until the result arrives.
        selectHistory.setOperating(true);
        historyListAdapter.notifyDataSetChanged();
        deleteController.setData(selectHistory.getIndex());
        deleteController.Post();
    }

    /**
     * This field initializer runs before onCreate, but the callbacks read myHandler only when a
     * reply arrives, after onCreate has set it.
     */
    HttpHistoryDeleteController deleteController =new HttpHistoryDeleteController(new HttpCallBack(){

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

    private void handleDeleteResult(boolean isDone){
        // The operating flag is cleared in both outcomes; only success removes deleteHistory from
        // the list.
        deleteHistory.setOperating(false);
        historyListAdapter.notifyDataSetChanged();
        if(isDone){
            historyList.remove(deleteHistory);
            historyListAdapter.notifyDataSetChanged();
            globalApp.showToast(getString(R.string.toast_delete_done));
        }else{
            globalApp.showToast(getString(R.string.toast_delete_fail));
        }
    }

	private void refreshListView() {
		lv_history.onRefreshComplete();
		historyListAdapter.notifyDataSetChanged();
	}


	private void showHistoryOperationDialog(StlInfoBean stlInfoBean) {
		if (stlInfoBean != null) {
			// Rows whose name is the loading text are treated as not yet loaded and get a toast
			// instead of the dialog.
			if("loading......".equals(stlInfoBean.getName()))
				globalApp.showToast(getString(R.string.toast_history_not_ready));
			else
				historyControlDialog.show(stlInfoBean);
		} else {
			globalApp.showToast(getString(R.string.toast_history_error));
		}
	}

	private static final int GET_HISTORY_DONE = 1;
	private static final int GET_HISTORY_FAIL = 2;
	private static final int DELETE_DONE = 3;
	private static final int DELETE_FAIL = 4;
	private static final int NO_MORE_HISTORY = 5;

	/**
	 * Holds the activity weakly so queued messages don't keep a closed screen in memory. Because
	 * it is created in onCreate, it handles messages on the main looper.
	 */
	private static class MyHandler extends Handler {
		WeakReference<HistoryActivity> mActivity;

		MyHandler(HistoryActivity Activity) {
			mActivity = new WeakReference<HistoryActivity>(Activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HistoryActivity activity = mActivity.get();
			switch (msg.what) {
			case GET_HISTORY_DONE:
				activity.handleHistoryResult((HistoryResponseJson) msg.obj);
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

			case NO_MORE_HISTORY:
				activity.refreshListView();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	}
    /**
     * Keeps the total count and the last 1-based inclusive range, and works out the next range of
     * at most STEP_INTERVAL_MAX items.
     */
    private class HistoryCountManager{
        private static final int STEP_INTERVAL_MAX = 20;
        public boolean hasNext = false;
        /**
         * getNextStep returns this array by reference, so both setData and calculateStep overwrite
         * the array that callers got earlier.
         */
        private int[] step = new int[2];
        private int count = 0;

        public HistoryCountManager(){
        }

        public void setData(int count,int start,int stop){
            this.count = count;
            this.step[0] = start;
            this.step[1] = stop;
        }

        public int[] getNextStep(){
            calculateStep();
            return step;
        }

        /**
         * Advances step[] to the next page of at most STEP_INTERVAL_MAX items.
         */
        private void calculateStep(){
            // A start of 0 means the last reply was the 0..0 count reply. Example: a count of 12
            // gives 1..12 with hasNext false, and a count of 0 gives 1..0.
            if(step[0] == 0) {//第一次
                 step[0] = 1;
                if (STEP_INTERVAL_MAX < count) {
                    step[1] = STEP_INTERVAL_MAX;
                    hasNext = true;
                }else{
                    step[1] = count;
                    hasNext = false;
                }
            } else {//非第一次

                // Example: with a count of 45, after 1..20 the next range is 21..40 with hasNext
                // true; after 21..40 it is 41..45 with hasNext false.
                step[0] = step[1]+1;

                if (step[1] + STEP_INTERVAL_MAX >= count) {
                    step[1] = count;
                    hasNext = false;
                }else{
                    step[1] = step[1] + STEP_INTERVAL_MAX;
                    hasNext = true;
                }
            }
        }
    }
}
