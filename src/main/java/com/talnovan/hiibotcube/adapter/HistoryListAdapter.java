/*
 * Lists saved STL models. Each row shows a web-rendered preview picked by the model's index, the
 * model name, and its three dimensions in millimetres. Text is red for the entry flagged as
 * operating and orange otherwise. Rows are reused through a holder stored in the view's tag, and
 * every bind reloads the preview page.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.json.StlInfoBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<StlInfoBean> {

	private static final int mResource = R.layout.history_list_item;

	private Context context;

	protected LayoutInflater mInflater;

	private List<StlInfoBean> contentList = new ArrayList<StlInfoBean>();

	public HistoryListAdapter(Context context, List<StlInfoBean> list) {
		super(context, 0, list);
		this.context = context;
		this.contentList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCacheOfOrder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewCacheOfOrder();
			holder.web_stl = (WebView) convertView.findViewById(R.id.web_stl);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_model_name);
			holder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_model_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}
		// JavaScript is enabled on every bind, before the page loads. Because loadUrl runs each
		// time getView is called, a recycled row reloads its preview whenever it scrolls into
		// view.
		holder.web_stl.getSettings().setJavaScriptEnabled(true);
		holder.web_stl.loadUrl("http://www.modelshop.example:8080/"
				+ "/user/stl/loader/?index="
				+ contentList.get(position).getIndex());

		holder.tv_name.setText(contentList.get(position).getName());

		// getSize must return at least three values. For example, {10.0, 20.5, 5.0} is shown as
		// "10.0mm × 20.5mm × 5.0mm".
		float[] stlSize = contentList.get(position).getSize();
		holder.tv_size.setText(stlSize[0] + "mm × " + stlSize[1] + "mm × "
				+ stlSize[2] + "mm");
		
		// Both text colors are set on every bind, so a recycled row does not keep the red left by
		// an operating entry.
		if(contentList.get(position).isOperating()){
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_size.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tv_size.setTextColor(context.getResources().getColor(R.color.orange));
		}
		
		return convertView;
	}

	static class ViewCacheOfOrder {

		WebView web_stl;
		TextView tv_name;
		TextView tv_size;
	}

}
