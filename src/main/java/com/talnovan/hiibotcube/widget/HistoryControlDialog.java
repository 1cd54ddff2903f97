/*
 * Offers print and delete actions for one history entry and forwards each button press to
 * DialogListener. Neither button dismisses the dialog, so closing it after an action is up to the
 * listener or a cancel gesture. The show overloads set the title first: an StlInfoBean shows its
 * name, and an StlModelBean shows an empty title.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlModelBean;

public class HistoryControlDialog extends Dialog {

	private Button btn_print;
	private Button btn_delete;
	private TextView tv_title;
	private DialogListener mListener;
	private Context mContext;
    
    public HistoryControlDialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		mContext = context;
		mListener = listener;
		initView();
	}


    private void initView() {
        
        setContentView(R.layout.dialog_history_control);
        
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.delete();
				}
			}
		});
		btn_print = (Button) findViewById(R.id.btn_print);
		btn_print.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.print();
				}
				
			}
		});
	}


	public void show(StlInfoBean bean) {
		tv_title.setText(bean.getName());
		this.show();
	}
	public void show(StlModelBean bean) {
		// An StlModelBean gives no title, so the text is cleared rather than left over from an
		// earlier show.
		tv_title.setText("");
		this.show();

	}
    
    public interface DialogListener {
    	public void print();
    	public void delete();
    }
}
