/*
 * Shows a list of APBean access points by SSID, each with a label icon. Built with
 * LABALTYPE_PRINTER, every row gets the printer icon; otherwise the icon is one of four signal
 * images chosen by the entry's level. All icons are loaded once in the constructor and reused for
 * every row. Rows are recycled through a tag holder, and each row's height comes from imageSize,
 * which starts at 0 until setImageSize is called.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.common.bean.APBean;
import com.talnovan.hiibotcube.R;

import java.util.List;

public class WifiInfolistAdapter  extends ArrayAdapter<APBean>{
	List<APBean> MainList = null;
	private static final int mResource = R.layout.wifi_list_info_item;
	static class ViewCacheOfOrder {
		ImageView LableImage;
		TextView  ItemText;
		RelativeLayout RelativeLayoutFile;
	}
	protected LayoutInflater mInflater;
	private Context mcontext = null;
	int imageSize;
	public int iLabelType = 0;
	/**
	 * Index 0 holds the printer label that getView uses for the printer type; index 1 holds the
	 * wifi label.
	 */
	Drawable[] drawable = new Drawable[2];
	/**
	 * Ordered from strongest signal at index 0 to weakest at index 3, matching the level bands in
	 * getView.
	 */
	Drawable[] drawable_wifi = new Drawable[4];
	/**
	 * Only this value is tested in getView; LABALTYPE_NET, the default 0 and any other value all
	 * take the signal-level path.
	 */
	public static final int LABALTYPE_PRINTER = 1;
	public static final int LABALTYPE_NET = 2;
	public WifiInfolistAdapter(Context context,List<APBean> MainList,int iLabelType) {
		super(context, 0, MainList);
		mcontext = context;
		this.MainList = MainList;
		this.iLabelType = iLabelType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		drawable[0] = mcontext.getResources().getDrawable(R.drawable.printerlabel);
		drawable[1] = mcontext.getResources().getDrawable(R.drawable.wifilabel);
		
		drawable_wifi[0] = mcontext.getResources().getDrawable(R.drawable.icon_wifi_0);
		drawable_wifi[1] = mcontext.getResources().getDrawable(R.drawable.icon_wifi_1);
		drawable_wifi[2] = mcontext.getResources().getDrawable(R.drawable.icon_wifi_2);
		drawable_wifi[3] = mcontext.getResources().getDrawable(R.drawable.icon_wifi_3);
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCacheOfOrder holder;
		int ivalevel; 
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewCacheOfOrder();
			holder.LableImage = (ImageView)convertView.findViewById(R.id.iv_labal);
			holder.ItemText = (TextView)convertView.findViewById(R.id.tv_labal);
			holder.RelativeLayoutFile = (RelativeLayout)convertView.findViewById(R.id.rv_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}
		holder.ItemText.setText(MainList.get(position).getSSID());
		
		
		// The row height is set from imageSize on every bind, so a later setImageSize call takes
		// effect on rows bound after it.
		android.widget.RelativeLayout.LayoutParams btParams_all   = (android.widget.RelativeLayout.LayoutParams) holder.RelativeLayoutFile.getLayoutParams();
		btParams_all.height = imageSize;

		holder.RelativeLayoutFile.setLayoutParams(btParams_all);
		if(iLabelType==LABALTYPE_PRINTER){
			
			holder.LableImage.setBackgroundDrawable(drawable[0]);
		}else{
			// Bands are 0 to -50 for icon 0, -51 to -70 for icon 1, -71 to -80 for icon 2 and -81
			// to -100 for icon 3; a level of -65, for example, falls in the second band and gets
			// icon_wifi_1. A level above 0 or below -100 matches no band, and no background is
			// set.
			ivalevel = MainList.get(position).getLevel();
			if(ivalevel<=0&&ivalevel>=-50){
				holder.LableImage.setBackgroundDrawable(drawable_wifi[0]);
			}else if(ivalevel<-50&&ivalevel>=-70){
				holder.LableImage.setBackgroundDrawable(drawable_wifi[1]);
			}else if(ivalevel<-70&&ivalevel>=-80){
				holder.LableImage.setBackgroundDrawable(drawable_wifi[2]);
			}else if(ivalevel<-80&&ivalevel>=-100){
				holder.LableImage.setBackgroundDrawable(drawable_wifi[3]);
			}
			
		}
		
		return convertView;
	}
	public void setImageSize(int imageSize){
		this.imageSize = imageSize;
	}
	
	
	

}
