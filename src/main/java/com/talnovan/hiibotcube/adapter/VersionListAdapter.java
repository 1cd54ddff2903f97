/*
 * Shows a list of ColorVersionBean entries as rows that read "C0-" plus the version, with a flag
 * view visible only for entries marked selected. Rows are recycled through a holder kept in the
 * view's tag, and every row's height is forced to the value last passed to setItemHeight.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.common.bean.ColorVersionBean;
import com.talnovan.hiibotcube.R;

import java.util.List;

public class VersionListAdapter extends ArrayAdapter<ColorVersionBean> {
	private List<ColorVersionBean> contentList;
	private Context context;
	protected LayoutInflater mInflater;
	private static final int mResource = R.layout.version_list_item;
	/**
	 * Starts at 0 and is applied to every row in getView, so setItemHeight must be called before
	 * rows are drawn or they get zero height.
	 */
	private int itemHeight;
	public VersionListAdapter(Context context, List<ColorVersionBean> contentList) {
		super(context, 0, contentList);
		this.context = context;
		this.contentList = contentList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCacheOfOrder holder;
		// A new row is inflated with no parent and its child views are looked up once; the holder
		// stored in the tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewCacheOfOrder();
			holder.rv_all = (RelativeLayout)convertView.findViewById(R.id.rv_all);
			holder.tv_version =(TextView)convertView.findViewById(R.id.tv_version);
			holder.flage_select = (TextView)convertView.findViewById(R.id.flag_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}
		// For example, a version of 3 is shown as "C0-3".
		holder.tv_version.setText("C0-"+contentList.get(position).getVersion());
		if(contentList.get(position).getIsSelect()){
			holder.flage_select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the flag's space reserved, so the version text does
			// not shift between selected and unselected rows.
			holder.flage_select.setVisibility(View.INVISIBLE);
		}

		
		 // The cast works only while rv_all sits inside a RelativeLayout in the item layout; the
		 // height is reapplied on every bind, recycled rows included.
		 android.widget.RelativeLayout.LayoutParams Params_all=(android.widget.RelativeLayout.LayoutParams)holder.rv_all.getLayoutParams(); 
		 Params_all.height = itemHeight;
		 holder.rv_all.setLayoutParams(Params_all);
		return convertView;
	}
	public void setItemHeight(int height){
		itemHeight = height;
	}

	static class ViewCacheOfOrder {
		RelativeLayout rv_all;
		TextView tv_version;
		TextView flage_select;
	}

}
