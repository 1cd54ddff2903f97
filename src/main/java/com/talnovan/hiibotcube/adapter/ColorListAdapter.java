/*
 * Shows a list of color entries as rows. Each row has a swatch filled with the entry's color, an
 * icon loaded from the entry's remote path on top of it, and a frame that is shown only for
 * entries whose version equals the selected version. Row views are reused through a holder kept in
 * the view's tag. Callers set the row height and the selected version through the setters, and the
 * values are read the next time getView binds a row.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsarel.common.bean.ColorBean;
import com.talnovan.hiibotcube.R;
import com.garsarel.common.imageOptions.ImageShowOptionsForModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ColorListAdapter extends ArrayAdapter<ColorBean> {

	private static final int mResource = R.layout.color_list_item;

	private Context context;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	protected LayoutInflater mInflater;
	DisplayImageOptions options;

	private List<ColorBean> contentList;

	/**
	 * With -1, no frame is shown unless some entry has version -1. Every entry whose version
	 * matches shows its frame, not only the first one.
	 */
	private int selectVersion = -1;
	private int itemHeight;

	public ColorListAdapter(Context context, List<ColorBean> list) {
		super(context, 0, list);
		this.context = context;
		this.contentList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = ImageShowOptionsForModel.getListOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCacheOfOrder holder;
		// A row is inflated only when no recycled view is passed in. Storing the holder in the tag
		// limits findViewById to once per row view, so a recycled view's tag must be a holder of
		// this type.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewCacheOfOrder();
			holder.rv_all = (RelativeLayout) convertView
					.findViewById(R.id.rv_all);
			holder.iv_color = (ImageView) convertView
					.findViewById(R.id.iv_color);

			convertView.setTag(holder);
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}
		// Subtracting 0x01000000 wraps the RGB value to a fully opaque color
		holder.iv_color.setBackgroundColor(contentList.get(position).getColor()
				- 16777216);
		// The icon path is appended to a fixed server base. The loader draws into the same
		// ImageView whose background holds the color.
		imageLoader.displayImage("http://www.modelshop.example:8080/"
				+contentList.get(position).getColorIconPath(),
				holder.iv_color, options);// 小图
		
		if(contentList.get(position).getVersion()==selectVersion){
			holder.rv_all.setVisibility(View.VISIBLE);
		}else{
			holder.rv_all.setVisibility(View.GONE);
		}
		
		// The cast needs rv_all's parent to be a RelativeLayout. Until setItemHeight is called, a
		// height of 0 is applied.
		RelativeLayout.LayoutParams Params_all = (RelativeLayout.LayoutParams) holder.rv_all.getLayoutParams();
		Params_all.height = itemHeight;
		holder.rv_all.setLayoutParams(Params_all);
		return convertView;
	}

	public void setItemHeight(int height) {
		this.itemHeight = height;
	}
	
	public void setSelectVersion(int version){
		this.selectVersion =version;
	}

	static class ViewCacheOfOrder {

		RelativeLayout rv_all;
		ImageView iv_color;
	}

}
