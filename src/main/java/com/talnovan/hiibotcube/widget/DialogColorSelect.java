/*
 * Shows a printer's print configurations as a version list beside a color list, and returns the
 * chosen configuration through Listener when OK is pressed. setPrinter must first supply a printer
 * whose config list is non-empty, because show builds the version list from its first entry. show
 * rebuilds both lists from that config list, marks the first version as selected and hands it to
 * the color adapter. It also shows the passed configuration as the current pick. Tapping a version
 * moves the single selected flag; tapping a color replaces the current pick and updates the
 * preview.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.common.bean.ColorBean;
import com.garsarel.common.bean.ColorVersionBean;
import com.garsarel.common.bean.PrinterConfigBean;
import com.garsarel.common.json.PrinterConfigJson;
import com.garsarel.common.json.PrinterJson;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.adapter.ColorListAdapter;
import com.talnovan.hiibotcube.adapter.VersionListAdapter;
import com.garsarel.common.imageOptions.ImageShowOptionsForModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DialogColorSelect extends Dialog {
	TextView tv_version_select;
	TextView tv_printerName;
	ImageView iv_color_select;
	ListView lv_version;
	ListView lv_color;
	Button btn_ok;


	ColorListAdapter colorListAdapter;
	VersionListAdapter versionListAdapter;

    
	/**
	 * Starts as the configuration passed to show and is replaced by each tapped color; the OK
	 * button hands it to the listener.
	 */
	private PrinterConfigBean selectPrinterConfig;//当前选择的打印配置

	/**
	 * Replaced by setPrinter. With the default empty list, createVersionList fails on get(0).
	 */
	private List<PrinterConfigJson> printerConfigList = new ArrayList<PrinterConfigJson>();//源打印的数据
    private List<ColorVersionBean> colorVersionList = new ArrayList<ColorVersionBean>();//颜色版本列表
    private List<ColorBean> colorList = new ArrayList<ColorBean>();//颜色列表
	public ImageLoader imageLoader=ImageLoader.getInstance();
	DisplayImageOptions options;

	private Context mContext;
	private Listener mListener;
	
	public DialogColorSelect(Context context, int theme, Listener listener) {
		super(context, theme);
		mContext = context;
		mListener = listener;
		options=ImageShowOptionsForModel.getListOptions();
		initDialog();
	}

	public void setPrinter(PrinterJson printer ,String printerName) {
		// A null printer or name leaves the previous config list and printer title in place.
		if (printer != null && printerName != null) {
			printerConfigList = printer.printerConfig;
			tv_printerName.setText(printerName);
		}		
	}

	/**
	 * Order matters: both lists are rebuilt before setSelectResult reads colorVersionList.get(0)
	 * and refreshes the adapters.
	 */
	public void show(PrinterConfigBean printerConfigBean) {
		selectPrinterConfig = printerConfigBean;		
		createVersionList();
		createColorList();
		setSelectResult();
		super.show();
	}
	
	/**
	 * The first version is the one selected on show, whatever version the passed configuration
	 * has.
	 */
	private void setSelectResult() {
		colorVersionList.get(0).bSelect();
		colorListAdapter.setSelectVersion(colorVersionList.get(0).getVersion());
		
		// A color value of zero or below means no color is chosen: the preview is hidden and the
		// no-color title is shown instead.
		if (selectPrinterConfig.getColor() > 0) {
			iv_color_select.setVisibility(View.VISIBLE);
			iv_color_select.setBackgroundColor(selectPrinterConfig.getColor() - 0X1000000);
			imageLoader.displayImage("http://www.cubeprint.example:8080/" + selectPrinterConfig.getColorIconPath(), iv_color_select, options);
			tv_version_select.setText("CO-" + selectPrinterConfig.getVersion());
		} else {
			iv_color_select.setVisibility(View.GONE);
			tv_version_select.setText(R.string.layout_title_no_color);
		}
		refreshListView();
	}
	
	private void refreshListView() {
		colorListAdapter.notifyDataSetChanged();
		versionListAdapter.notifyDataSetChanged();
	}
	//版本列表
	private void createVersionList() {
		// The lists are cleared and refilled in place, so the list objects given to the adapters
		// in initListView stay the same ones.
		colorVersionList.clear();		
		ColorVersionBean colorVersionBean = new ColorVersionBean();		
		colorVersionBean.setVersion(printerConfigList.get(0).version);
		colorVersionBean.bSelect();
		colorVersionList.add(colorVersionBean);		
		int theLastVersion = printerConfigList.get(0).version;
		// Only adjacent duplicates collapse. Versions 1,1,2,2 give entries 1 and 2, but 1,2,1
		// gives three entries, so the config list is expected to be grouped by version.
		for (int i = 1; i < printerConfigList.size(); i++) {
			if (theLastVersion!= printerConfigList.get(i).version) {
				ColorVersionBean colorVersion = new ColorVersionBean();
				colorVersion.setVersion(printerConfigList.get(i).version);
				colorVersionList.add(colorVersion);
				theLastVersion = printerConfigList.get(i).version;
			}			
		}
		
	}
	//颜色列表
	private void createColorList() {
		colorList.clear();
		// There is one ColorBean per configuration, in the same order, so a position in colorList
		// matches the configuration index.
		for (int i = 0; i < printerConfigList.size(); i++) {
			ColorBean colorBean = new ColorBean();
			colorBean.modify(printerConfigList.get(i));
			colorList.add(colorBean);
		}		
	}


	private void initDialog() {
		setContentView(R.layout.dialog_color_select);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// initView must run before initListView, which sets adapters on the list views initView
		// finds.
		initView();
		initListView();
		
	}
	private void initListView() {
		versionListAdapter = new VersionListAdapter(mContext, colorVersionList);
		versionListAdapter.setItemHeight(70);
		lv_version.setAdapter(versionListAdapter);
		
		colorListAdapter = new ColorListAdapter(mContext, colorList);		
		lv_color.setAdapter(colorListAdapter);
		colorListAdapter.setItemHeight(70);
	}

	/** 初始化显示界面 */
	private void initView() {
		btn_ok = (Button) findViewById(R.id.btn_ok);

		lv_version = (ListView) findViewById(R.id.lv_version);
		lv_color = (ListView) findViewById(R.id.lv_color);
		tv_version_select = (TextView) findViewById(R.id.tv_select_version);
		iv_color_select = (ImageView) findViewById(R.id.iv_select_color);
		tv_printerName = (TextView) findViewById(R.id.tv_printer_name);
		
		initControl();

	}

	/** 初始化控件 */
	private void initControl() {
		// OK reports the current pick but does not dismiss; closing is left to the listener or a
		// cancel gesture.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.colorSelect(selectPrinterConfig);
				}
			}
		});
		
		lv_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The tapped row position is used directly as an index into colorList.
				selectPrinterConfig = colorList.get(position);
				iv_color_select.setVisibility(View.VISIBLE);
				iv_color_select.setBackgroundColor(selectPrinterConfig.getColor() - 0X1000000);
				imageLoader.displayImage("http://www.cubeprint.example:8080/" + selectPrinterConfig.getColorIconPath(), iv_color_select, options);
				tv_version_select.setText("CO-" + selectPrinterConfig.getVersion());
			}
		});
		
		lv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Clearing every flag first keeps exactly one version marked as selected.
				for (ColorVersionBean versionBean : colorVersionList) {
					versionBean.cancelSelect();
				}
				colorVersionList.get(position).bSelect();
				colorListAdapter.setSelectVersion(colorVersionList.get(position).getVersion());
				refreshListView();
			}
		});
		
		
	}
	


	/**
	 * 根据URL获取图片
	 */
	public Bitmap returnBitMap(String url) {
		// Returns null when the URL is malformed or the read fails. The download and decode run on
		// the calling thread, so the caller waits for the whole transfer.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);// 允许输入流，即允许下载
			conn.connect();
			InputStream is = conn.getInputStream();// 获取输入流
			bitmap = BitmapFactory.decodeStream(is);// 解码网络上的图片
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	/** 用户自定义listener，用于返回选中的颜色配置 */
	public interface Listener {
		public void colorSelect(PrinterConfigBean currentBean);
	}


}
