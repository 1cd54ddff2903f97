/*
 * Lets the user pick a Z offset from seven round buttons and reports it through
 * PrinterZValueListener on submit. Button i stands for (3 - i) / 10, so the row runs 0.3, 0.2,
 * 0.1, 0, -0.1, -0.2, -0.3, and the selected button gets the circle_sel background. show
 * highlights the button matching the value passed. Submit closes the dialog before passing on the
 * value last tapped or shown.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talnovan.hiibotcube.R;

/**
 * 打印机高度修改对话框
 */
public class ModifyZValueDialog extends Dialog{
	Button btn_submit;
	Button btn_cancel;
	Button[] btns = new Button[7];
	int[] btn_id = new int[]{R.id.btn3, R.id.btn2, R.id.btn1, R.id.btn0, R.id.btn11, R.id.btn22, R.id.btn33};
	float ZVaule = 0f;
	PrinterZValueListener mListener;
	
	public ModifyZValueDialog(Context context, int theme, PrinterZValueListener listener) {
		super(context, theme);
		mListener = listener;
		InitDialog();
		// InitControl must follow InitDialog, which finds the submit and cancel buttons it wires.
		InitControl();
	}
	public void show(float ZVaule) {
		this.ZVaule = ZVaule;
		for (int i = 0; i < 7; i++) {
			// The value is compared after scaling by ten, with a tolerance, since 0.2f * 10 need
			// not be exactly 2. A value off this grid highlights no button but is still returned
			// unchanged on submit.
			if(bEquals(ZVaule*10, 3-i)) {
				btns[i].setBackgroundResource(R.drawable.circle_sel);
			} else {
				btns[i].setBackgroundResource(R.drawable.circle);
			}
		}		
		show();
	}
	private void InitDialog() {	
		setCancelable(true);
        setCanceledOnTouchOutside(true);
		/**初始化显示界面*/
		InitView();		
	}

	/**初始化显示界面*/
	private void InitView() {
		setContentView(R.layout.printer_zvalue);	
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		for (int i = 0; i < 7; i++) {
			final int item = i;
			btns[i] = (Button) findViewById(btn_id[i]);
			btns[i].setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					for (int t = 0; t < 7; t++) {
						btns[t].setBackgroundResource(R.drawable.circle);
					}					
					btns[item].setBackgroundResource(R.drawable.circle_sel);
					ZVaule = (3-item)/10.f;					
				}
			});
			if(bEquals(ZVaule*10, 3-i)) {
				btns[i].setBackgroundResource(R.drawable.circle_sel);
			} else {
				btns[i].setBackgroundResource(R.drawable.circle);
			}
			
		}
		
	}
	
	/**初始化控件*/
	private void InitControl() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.modifyZValue(ZVaule);
				}				
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel keeps any tapped value in ZVaule, but the next show overwrites it.
				dismiss();				
			}
		});
		
	}


	/**
	 * 用户自定义listener，用于返回修改后的Z值。
	 */
	public interface PrinterZValueListener {  
        public void modifyZValue(float ZValue);  
    }
	
	private boolean bEquals(float Z1, float Z2) {
		if (Z1-Z2 < 0.0001 && Z1-Z2 > -0.0001) {
			return true;
		}
		return false;
	}
}
