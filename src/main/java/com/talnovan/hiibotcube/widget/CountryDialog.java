/*
 * Lets the user pick a country from the SMS SDK's country list and reports the chosen id through
 * Listener. Each show call prepares the SDK search engine, and once that finishes, it fetches the
 * supported-country rules from the SDK if none are held yet. For that fetch it registers an event
 * handler that fills countryRules from the reply. A tapped row is accepted only when its code is a
 * key in countryRules; otherwise a toast appears and the dialog stays open. Rules can also be
 * supplied up front with setCountryRuls, which skips the fetch.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryListView;
import cn.smssdk.gui.GroupListView;
import cn.smssdk.gui.SearchEngine;

import com.talnovan.hiibotcube.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 国家列表的对话框
 */
public class CountryDialog extends Dialog {
	/**
	 * Set only while a supported-countries request may be pending.
	 */
	private EventHandler handler;
	private CountryListView lv_country;
	private EditText edit_search;
	private Button btn_close;
	

	/**
	 * Keyed by each server entry's "zone" value, valued by its "rule". It stays null until a reply
	 * with at least one complete entry arrives or setCountryRuls is called.
	 */
	private HashMap<String, String> countryRules;// 国家规则列表
	private Listener mListener;
    private String currentCountryId;

    private Context mContext;
	public CountryDialog(Context context, int theme, Listener listener) {
		super(context, theme);
		mContext = context;
		mListener = listener;
		initDialog();
	}

	/** 初始化dialog */
	private void initDialog() {
		setContentView(R.layout.dialog_code_country);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {

		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		edit_search = (EditText) findViewById(R.id.edit_search);
    	edit_search.setHint(mContext.getString(R.string.edit_search));
    	edit_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search text is lowercased before filtering, so "CH" and "ch" give the same
				// result.
				lv_country.onSearch(s.toString().toLowerCase());				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		lv_country = (CountryListView) findViewById(R.id.lv_country);

		lv_country.setOnItemClickListener(new GroupListView.OnItemClickListener() {

			public void onItemClick(GroupListView parent, View view, int group, int position) {
				String[] c = lv_country.getCountry(group, position);
				// c[1] is matched against the zone keys and c[2] is what the listener receives.
				// With no rules loaded, every row falls to the toast branch.
				if (countryRules != null && countryRules.containsKey(c[1])) {
					currentCountryId = c[2];
					if (mListener != null) {
						mListener.getCountry(currentCountryId);
					}
					dismiss();
				} else {
					// The toast text is looked up by name at run time; if no resource is found (id
					// 0), nothing is shown.
					int resId = com.mob.tools.utils.R.getStringRes(mContext,
							"smssdk_country_not_support_currently");
					if (resId > 0) {
						Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
	}

	/** 显示选择国家的对话框 */
	public void show(String currentCode) {
		// This is only the initial value; a tapped supported row replaces it before the listener
		// is called.
		currentCountryId = currentCode;
		// Calls this class's private onCreate, which starts the asynchronous prepare; the dialog
		// is shown right away without waiting for it.
		this.onCreate();
		super.show();
	}

	@Override
	public void dismiss() {
		// the SDK keeps a registered handler, and the dialog with it; show registers a new one
		if (handler != null) {
			SMSSDK.unregisterEventHandler(handler);
			handler = null;
		}
		super.dismiss();
	}

    private void onCreate() {
		SearchEngine.prepare(mContext, new Runnable() {

			public void run() {
				afterPrepare();
			}

		});
	}
    
    // 初始化
 	private void afterPrepare() {

 		// A non-empty rule map means an earlier show or setCountryRuls already supplied rules, so
 		// no new request or handler is made.
 		if (countryRules == null || countryRules.size() <= 0) {
 			handler = new EventHandler() {
 				public void afterEvent(int event, int result, Object data) {
 					if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
 						if (result == SMSSDK.RESULT_COMPLETE) {
 							onCountryListGot((ArrayList<HashMap<String, Object>>) data);
 						} else {
 							((Throwable) data).printStackTrace();
 							int resId = com.mob.tools.utils.R.getStringRes(mContext,
 									"smssdk_network_error");
 							if (resId > 0) {
 								Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
 							}
 							// On failure the dialog closes itself, and dismiss also unregisters
 							// this handler.
 							CountryDialog.this.dismiss();
 						}
 					}
 				}

 			};
 			SMSSDK.registerEventHandler(handler);
 			SMSSDK.getSupportedCountries();
 		}

 	}
 	
    private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
 		// 解析国家列表
 		for (HashMap<String, Object> country : countries) {
 			String code = (String) country.get("zone");
 			String rule = (String) country.get("rule");
 			// Entries lacking either zone or rule are skipped, and a repeated zone keeps the last
 			// rule seen. The map is created lazily, so a reply with no complete entry leaves it
 			// null and the next show fetches again.
 			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(rule)) {
 				if (countryRules == null) {
 					countryRules = new HashMap<String, String>();
 				}
 				countryRules.put(code, rule);
 			}
 		}
 	}
 	
 	/**
 	 * Storing a non-empty map here makes afterPrepare skip the server request.
 	 */
 	public void setCountryRuls(HashMap<String, String> countryRules) {
 		this.countryRules = countryRules;
 	}
 	
 	/** 用户自定义listener，用于返回选中的国家 */
	public interface Listener {
		public void getCountry(String currentCountryId);
	}

}
