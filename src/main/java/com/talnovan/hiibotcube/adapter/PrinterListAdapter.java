/*
 * Shows each printer controller as a row. A row has the name or nickname, a status line, a
 * circular progress wheel colored and filled according to the printer state, a lamp button, and a
 * file area whose visibility depends on the display mode. ShowType_Mine covers the user's
 * printers, optionally narrowed to one selected printer id. ShowType_Others shows local printers
 * the user has not added. Wheel progress is in degrees, percent × 3.6. Lamp clicks go to the
 * listener set with setLampListener. The imageSize given at construction sizes the file area and
 * the margins.
 */
package com.talnovan.hiibotcube.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.widget.ProgressWheel;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.application.AppApplication;

import java.util.List;

public class PrinterListAdapter extends ArrayAdapter<PrinterController> {

	private static final int mResource = R.layout.printer_list_info_item;

	List<PrinterController> ContentList = null;
	
	private Context mcontext = null;
	private AppApplication globalApp;
	
	/**
	 * In the material-change state, readings below iMinP count as not heating yet. In the
	 * reheating and material-change states, readings at or above iMaxP are shown as 100%.
	 */
	int iMinP = 5;
	int iMaxP = 98;
	/**
	 * Values accepted by setShowType. Any value other than ShowType_Mine is handled as the others
	 * mode.
	 */
	public static final int  ShowType_Mine= 2000;
	public static final int  ShowType_Others	  = 2001;
	public int iShowType= ShowType_Mine;
	
	/**
	 * Index 0 is the lamp-on background and index 1 the lamp-off background. The same two Drawable
	 * instances are set on every row.
	 */
	Drawable[] drawable_lamp= new Drawable[2];
	
	int imageSize ;
	/**
	 * Only a positive id narrows the file area to one printer, so -1 means no selection.
	 */
	private int selectPrinterId = -1;
	protected LayoutInflater mInflater;
	
	/**
	 * The application context must be an AppApplication, or the cast throws.
	 */
	public PrinterListAdapter(Context context,List<PrinterController> list,int imageSize) {
		super(context, 0, list);
		mcontext =context;
		this.ContentList = list;
		this.imageSize =imageSize;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		globalApp=(AppApplication)mcontext.getApplicationContext();

		drawable_lamp[0] = mcontext.getResources().getDrawable(R.drawable.btn_lamp_sel);
		drawable_lamp[1] = mcontext.getResources().getDrawable(R.drawable.btn_lamp_nor);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewCacheOfOrder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource,null);
			holder = new ViewCacheOfOrder();

			holder.PrinterName =(TextView) convertView.findViewById(R.id.PrinterName);
			holder.PrinterStatus =(TextView) convertView.findViewById(R.id.PrinterStatus);
			holder.TurnOnLamp =(Button) convertView.findViewById(R.id.TurnOnLamp);
			holder.progressBar = (ProgressWheel)convertView.findViewById(R.id.progressBar);
			holder.RelativeLayoutFile = (RelativeLayout)convertView.findViewById(R.id.RelativeLayoutFile);
			holder.rv_all = (RelativeLayout)convertView.findViewById(R.id.rv_all);
			convertView.setTag(holder); 
		} else {
			holder = (ViewCacheOfOrder) convertView.getTag();
		}
		// In mine mode the file area first follows whether the printer belongs to the user. A
		// positive selected id then overrides that, and only the printer with that id shows it.
		if(ShowType_Mine==iShowType){
			//自己已经添加好的打印机
			if (!ContentList.get(position).getPrinter().getbIsUser()) {
				holder.RelativeLayoutFile.setVisibility(View.GONE); 
			} else {
				//自己添加的
				holder.RelativeLayoutFile.setVisibility(View.VISIBLE); 
			}
			if (selectPrinterId > 0) {
				//显示选中的
				if (ContentList.get(position).getPrinter().getPrinter_id() == selectPrinterId) {
					holder.RelativeLayoutFile.setVisibility(View.VISIBLE); 
				} else {
					holder.RelativeLayoutFile.setVisibility(View.GONE);
				}
			}
		}else{// ShowType_Others
			// In others mode the file area shows only for printers that are local and not yet the
			// user's.
			if (ContentList.get(position).getPrinter().isbIsLocal() && !ContentList.get(position).getPrinter().getbIsUser()) {
				//局域网未添加过的
				holder.RelativeLayoutFile.setVisibility(View.VISIBLE);
			} else {
				holder.RelativeLayoutFile.setVisibility(View.GONE); 
			}
		}
		
		// An exception anywhere in this block is printed and skips the rest of it. The name color
		// and layout sizing after the catch still run.
		try {
			// A null nickname shows the name. An empty one uses the last six characters of a name
			// longer than six, so "ABCDEFGH" gives "Hiibot_CDEFGH"; shorter names show as they are.
			holder.PrinterName.setText(ContentList.get(position).getPrinter().getName());
			if(ContentList.get(position).getPrinter().getNickName() != null) {
				//显示昵称
				if(ContentList.get(position).getPrinter().getNickName().equals("")){
					int L=ContentList.get(position).getPrinter().getName().length();
					if(L>6){
						holder.PrinterName.setText("Hiibot_" + ContentList.get(position).getPrinter().getName().substring(L-6, L));	
					}
				}else{
					holder.PrinterName.setText(ContentList.get(position).getPrinter().getNickName());				
				}
			}
			
			// The status branches are checked in order and the first match wins. Each branch sets
			// the wheel colors, label and progress, and the status text.
			if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_IDLE) {
				holder.progressBar.setRimColor(Color.GREEN); //设置外部环的颜色
			    holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0)); //设置内部环的颜色
			    holder.progressBar.setBarColor(Color.RED); //设置进度的颜色
				holder.progressBar.setText(mcontext.getString(R.string.progress_free));
				holder.progressBar.setProgress(0);
				holder.PrinterStatus.setText(R.string.printerStatus_free);
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_PREPARE || ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_WAITMAKING) {
				holder.progressBar.setRimColor(Color.YELLOW);
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0));
				holder.progressBar.setBarColor(Color.RED);
				holder.progressBar.setText(mcontext.getString(R.string.progress_prepare));
				holder.progressBar.setProgress(0);
				if(ContentList.get(position).getPrinter().getModelName() != null){//显示模型名
					if(ContentList.get(position).getPrinter().getModelName().equals("")) {
						holder.PrinterStatus.setText(R.string.printerStatus_prepare);
					} else {
						holder.PrinterStatus.setText(mcontext.getString(R.string.printerStatus_prepare) + ContentList.get(position).getPrinter().getModelName());
					}
				} else {
					holder.PrinterStatus.setText(R.string.printerStatus_prepare);
				}
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_HEATING) {
				holder.progressBar.setRimColor(Color.YELLOW);
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0));
				holder.progressBar.setBarColor(Color.RED);
				// The label shows the temperature reading followed by a percent sign. The wheel
				// turns it into degrees, so a reading of 50 fills 180.
				holder.progressBar.setText(ContentList.get(position).getPrinter().getCurrentTemperature()+"%");
				
				int temp = ContentList.get(position).getPrinter().getCurrentTemperature();
				temp =(int)(temp*3.6);
				if(ContentList.get(position).getPrinter().getModelName() != null){
					if(ContentList.get(position).getPrinter().getModelName().equals("")) {
						holder.PrinterStatus.setText(R.string.printerStatus_heat);
					} else {
						holder.PrinterStatus.setText(mcontext.getString(R.string.printerStatus_heat_prepare) + ContentList.get(position).getPrinter().getModelName());
					}
				} else {
					holder.PrinterStatus.setText(R.string.printerStatus_heat);
				}
				holder.progressBar.setProgress(temp);
				
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_WORKING) {
				holder.progressBar.setRimColor(	Color.RED);
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0));
				holder.progressBar.setBarColor(Color.GREEN);
				
				// The print percent feeds both the label and the wheel, so 25% becomes 90 degrees.
				// In this state a model name of "NULL" is treated like an empty one.
				int temp = ContentList.get(position).getPrinter().getPrintProgress();
				holder.progressBar.setText(temp+"%");
				if(ContentList.get(position).getPrinter().getModelName() != null){
					if(ContentList.get(position).getPrinter().getModelName().equals("") || ContentList.get(position).getPrinter().getModelName().equals("NULL")) {
						holder.PrinterStatus.setText(R.string.printerStatus_print);
					} else {
						holder.PrinterStatus.setText(mcontext.getString(R.string.printerStatus_print) + ContentList.get(position).getPrinter().getModelName());
					}
				} else {
					holder.PrinterStatus.setText(R.string.printerStatus_print);
				}
				
				temp =(int)(temp*3.6);
				holder.progressBar.setProgress(temp);
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_MANUALPAUSE
					||ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_AUTOPAUSE
					||ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_LONGPAUSE) {
				// All three pause states look the same: an empty wheel with a light gray inner
				// circle.
				holder.progressBar.setRimColor(Color.RED);
				holder.progressBar.setCircleColor(	Color.LTGRAY);
				holder.progressBar.setBarColor(Color.GREEN); 
				
				holder.progressBar.setText(mcontext.getString(R.string.progress_pause));
				holder.progressBar.setProgress(0);
				
				if(ContentList.get(position).getPrinter().getModelName() != null){
					if(ContentList.get(position).getPrinter().getModelName().equals("")) {
						holder.PrinterStatus.setText(R.string.printerStatus_pause);
					} else {
						holder.PrinterStatus.setText(mcontext.getString(R.string.printerStatus_pause) + ContentList.get(position).getPrinter().getModelName());
					}
				} else {
					holder.PrinterStatus.setText(R.string.printerStatus_pause);
				}
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_REHEATING) {
				holder.progressBar.setRimColor(Color.YELLOW);
				holder.progressBar.setCircleColor(Color.LTGRAY);
				holder.progressBar.setBarColor(Color.RED);
				// For example, a reading of 60 shows "60%" and fills 216 degrees. A reading of 99
				// is raised to 100 and fills the full 360.
				int temp = ContentList.get(position).getPrinter().getCurrentTemperature();
				if(temp>=iMaxP){
					temp =100;
				}
				holder.progressBar.setText(temp+"%");
				
				temp =(int)(temp*3.6);
				if(temp>350){
					temp=360;
				}
				holder.progressBar.setProgress(temp);
				
				if(ContentList.get(position).getPrinter().getModelName() != null){
					if(ContentList.get(position).getPrinter().getModelName().equals("")) {
						holder.PrinterStatus.setText(R.string.printerStatus_resume);
					} else {
						holder.PrinterStatus.setText(mcontext.getString(R.string.printerStatus_resume) + ContentList.get(position).getPrinter().getModelName());
					}
				} else {
					holder.PrinterStatus.setText(R.string.printerStatus_resume);
				}
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_STOPING) {
				// This branch sets no bar color, so the wheel keeps whatever bar color it already
				// had.
				holder.progressBar.setRimColor(Color.YELLOW);
				holder.progressBar.setCircleColor(Color.LTGRAY);
				holder.progressBar.setText(mcontext.getString(R.string.progress_finish));
				holder.progressBar.setProgress(0);
				holder.PrinterStatus.setText(R.string.printerStatus_finish);
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_CHANGEMATERAIL) {
				holder.progressBar.setRimColor(Color.YELLOW);
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0));
				holder.progressBar.setBarColor(Color.RED);
				// A reading below 5 shows the change prompt with an empty wheel. Otherwise the
				// reading becomes a percent. Past 350 degrees, which means a reading of 98 or more
				// raised to 100, the status reads heat finished. For example, 50 gives 180 degrees
				// and the heating status.
				int temp = ContentList.get(position).getPrinter().getCurrentTemperature();
						
				if(temp<iMinP){
					holder.progressBar.setText(mcontext.getString(R.string.progress_change));
					holder.progressBar.setProgress(0);
					holder.PrinterStatus.setText(R.string.printerStatus_change);
				}else{
					if(temp>=iMaxP){
						temp =100;
					}
					holder.progressBar.setText(temp+"%");
					
					temp =(int)(temp*3.6);
					if(temp>350){
						temp = 360;
						holder.PrinterStatus.setText(R.string.printerStatus_heat_finish);
					}else{
						holder.PrinterStatus.setText(R.string.printerStatus_heating);
					}
					holder.progressBar.setProgress(temp);
				}
			}else if(ContentList.get(position).getPrinter().getStatus() == Contants.STATUS_MY) {
				// A dimmed, semi-transparent wheel with "?" marks this state as offline.
				holder.progressBar.setRimColor(	Color.argb(68, 0, 0, 0));
				holder.progressBar.setBarColor(Color.argb(68, 0, 0, 0));
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0)); //设置内部环的颜色
				holder.progressBar.setProgress(0);
				holder.progressBar.setText("?");
				holder.PrinterStatus.setText(R.string.printerStatus_offline);
			}else{
				// Any status not matched above gets a dimmed wheel and the turn-on prompt.
				holder.progressBar.setRimColor(	Color.argb(68, 0, 0, 0));
				holder.progressBar.setBarColor(Color.argb(68, 0, 0, 0));
				holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0)); //设置内部环的颜色
				holder.progressBar.setProgress(0);
				holder.progressBar.setText(mcontext.getString(R.string.progress_turnOn));
				holder.PrinterStatus.setText(R.string.printerStatus_turnOn);
			}
			
			// The lamp is always visible in others mode. In mine mode it is visible only for local
			// printers. Remote printers hide it with INVISIBLE, which keeps its space, and when
			// they are offline the wheel and status set above are replaced by the offline look.
			if(ShowType_Others==iShowType){
				//显示类别：其他人的打印机则显示灯
				holder.TurnOnLamp.setVisibility(View.VISIBLE); 
			}else{
				if(ContentList.get(position).getPrinter().isbIsLocal()){
					holder.TurnOnLamp.setVisibility(View.VISIBLE); 
				}else{
					if(!ContentList.get(position).getPrinter().isbOnLine()){
						holder.progressBar.setRimColor(	Color.argb(68, 0, 0, 0));
						holder.progressBar.setBarColor(Color.argb(68, 0, 0, 0));
						holder.progressBar.setCircleColor(Color.argb(0, 0, 0, 0)); //设置内部环的颜色
						holder.progressBar.setProgress(0);
						holder.progressBar.setText(mcontext.getString(R.string.progress_offline));
						holder.PrinterStatus.setText(R.string.printerStatus_offline_);
					}
					holder.TurnOnLamp.setVisibility(View.INVISIBLE); 
				}
			}
			
			if(ContentList.get(position).getPrinter().isbTurnOnLamp()){
				holder.TurnOnLamp.setBackgroundDrawable(drawable_lamp[0]);
			}else{
				holder.TurnOnLamp.setBackgroundDrawable(drawable_lamp[1]);
			}

			// A new listener is attached on every bind. It captures the position of this bind and
			// reads mListener when clicked, so a listener set later still receives clicks.
			holder.TurnOnLamp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener!=null){
						mListener.LampOn(position,ContentList.get(position).getPrinter().getIP(), ContentList.get(position).getPrinter().getName());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//显示布局和文字等的设置
		if(ContentList.get(position).getPrinter().isOperating()){
			holder.PrinterName.setTextColor(mcontext.getResources().getColor(R.color.red));
		}else{
			holder.PrinterName.setTextColor(mcontext.getResources().getColor(R.color.black));
		}
		//Files
		RelativeLayout.LayoutParams btParams_all = (RelativeLayout.LayoutParams) holder.RelativeLayoutFile.getLayoutParams();
		// The cast assumes each view's parent is a RelativeLayout.
		btParams_all.height = imageSize;
		holder.RelativeLayoutFile.setLayoutParams(btParams_all);
		
		//TurnOnLamp
		RelativeLayout.LayoutParams btParams_TrunOnLamp = (RelativeLayout.LayoutParams) holder.TurnOnLamp.getLayoutParams();
		// The margin scales with imageSize using integer division. For example, 320 gives 40 and
		// 100 gives 12.
		btParams_TrunOnLamp.rightMargin = (imageSize*20)/160 ;
		holder.TurnOnLamp.setLayoutParams(btParams_TrunOnLamp);
		
		//progressBar
		RelativeLayout.LayoutParams btParams_progressBar = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
		btParams_progressBar.leftMargin = (imageSize*20)/160 ;
		holder.progressBar.setLayoutParams(btParams_progressBar);
		return convertView;
	}
	/**
	 * The mode is read by getView, so it takes effect on the rows bound afterwards.
	 */
	public void setShowType(int  iShowType){
		this.iShowType=iShowType;
	}
	public int getShowType(){
		return this.iShowType;
	}
	
	/**
	 * Selecting a printer also switches to mine mode, because only that mode filters the file area
	 * by the selected id.
	 */
	public void setSelectPrinterId(int id) {
		selectPrinterId = id;
		iShowType= ShowType_Mine;
	}
	static class ViewCacheOfOrder {
		RelativeLayout RelativeLayoutFile;
		RelativeLayout rv_all;
		TextView PrinterName;
		TextView PrinterStatus;

		Button TurnOnLamp;
		ProgressWheel progressBar;
	}
	///小灯泡的点击
	PrinterLampListener mListener ;
	/**
	 * Receives lamp clicks with the row position and the printer's IP and name, as read at click
	 * time.
	 */
	public static interface PrinterLampListener {
		public void LampOn(int item,String ip,String name);
	} 
	public void setLampListener(PrinterLampListener printerLampListener){
		this.mListener=printerLampListener;
	}
	
}
