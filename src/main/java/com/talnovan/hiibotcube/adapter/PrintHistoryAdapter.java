/*
 * Lists print records for one model. Each row shows the scaled print size, which is the model's
 * original dimensions times the record's scale rate, and a speed label picked from the layer
 * height. All rows share the original size passed to setModelOriSize. Until that call it stays
 * three zeros, so every size reads "0.0 × 0.0 × 0.0". Text turns red for the operating record and
 * orange otherwise.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.json.StlModelBean;

import java.util.ArrayList;
import java.util.List;

public class PrintHistoryAdapter extends ArrayAdapter<StlModelBean> {

	private static final int mResource = R.layout.print_history_list_item;

	private Context context;

	protected LayoutInflater mInflater;

	private List<StlModelBean> contentList = new ArrayList<StlModelBean>();
	/**
	 * setModelOriSize replaces this reference with the caller's array, which must hold at least
	 * three values.
	 */
	private float[] orien_size = new float[3];

	public PrintHistoryAdapter(Context context, List<StlModelBean> list) {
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
			holder.tv_layerHeight = (TextView) convertView
					.findViewById(R.id.tv_layer);
			holder.tv_printSize = (TextView) convertView
					.findViewById(R.id.tv_printer_size);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}

		StlModelBean content = contentList.get(position);
		// Each axis is multiplied separately. For example, an original size of {20, 10, 5} at
		// scale 1.5 shows "30.0 × 15.0 × 7.5".
		holder.tv_printSize.setText(orien_size[0]*content.getScaleRate() + " × "+orien_size[1]*content.getScaleRate() +" × "+orien_size[2]*content.getScaleRate());
		
		// The layer height is compared exactly as a float: 0.1 gives slow, 0.2 normal and 0.3
		// fast. Any other value sets no text, so the view keeps what it held before.
		if(0.1f==content.getLayerHeight()){
			holder.tv_layerHeight.setText(	R.string.layout_title_slow);
		}else if(0.2f==content.getLayerHeight()){
			holder.tv_layerHeight.setText(	R.string.layout_title_normal);
		}else if(0.3f==content.getLayerHeight()){
			holder.tv_layerHeight.setText(	R.string.layout_title_fast);
		}
		
		// Both views are recolored on every bind, so recycled rows do not carry over the red
		// highlight.
		if(contentList.get(position).isOperating()){
			holder.tv_layerHeight.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_printSize.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.tv_printSize.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tv_layerHeight.setTextColor(context.getResources().getColor(R.color.orange));
		}
		return convertView;
	}
	
	public void setModelOriSize(float[] size){
		this.orien_size =size;
	}

	static class ViewCacheOfOrder {

		TextView tv_layerHeight;
		TextView tv_printSize;
	}

}
