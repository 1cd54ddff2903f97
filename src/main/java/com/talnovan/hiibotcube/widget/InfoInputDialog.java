/*
 * Asks the user for one line of text under a title and hint, with the length capped by a watcher.
 * show fills the title, hint and text, and null arguments leave the earlier values. It hands the
 * same text and hint to the watcher as what to restore when input goes over the limit. OK with
 * non-empty text passes it to inputBack and closes the dialog; empty text calls inputNull and the
 * dialog stays open. Going over the limit reaches outOfLength through the watcher's own listener.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;

public class InfoInputDialog extends Dialog {
	
	/**
	 * Initialized as a field so it already exists when the constructor's InitDialog attaches it in
	 * InitView. Its callback reads mListener only when it fires, by which time the constructor has
	 * set it.
	 */
	MaxLengthWatcher lengthWatcher = new MaxLengthWatcher(new MaxLengthWatcher.TextLengthListener() {		
		@Override
		public void OutOfLength() {
			if (mListener != null) {
				mListener.outOfLength();
			}						
		}
	});
	
	Button btn_ok;
	Button btn_cancel;
	EditText edit_content;
	TextView tv_title;
	String hintString;
	String text;
	
	InputListener mListener;
	
	
	public InfoInputDialog(Context context, int theme, InputListener listener) {
		super(context, theme);
		mListener = listener;
		InitDialog();

	}
	public void show(String text, String hintString, String title) {
		if (title != null) {
			tv_title.setText(title);
		}
		
		if (hintString != null) {
			edit_content.setHint(hintString);
			this.hintString = hintString;
		}
		if (text != null) {
			edit_content.setText(text);
			this.text = text;
		}
		// Passes the raw arguments, so a null text here leaves the watcher with nothing to
		// restore, even if an earlier show set one.
		lengthWatcher.setEditText(text, hintString);
		show();
	}
	
	/**
	 * Takes effect on the next edit; the default limit is 20 characters.
	 */
	public void setTextLength(int textLength) {
		lengthWatcher.setMaxLen(textLength);
	}
	
	private void InitDialog() {
		
		setContentView(R.layout.info_input);
		
		setCancelable(true);
        setCanceledOnTouchOutside(true);
		
		/**初始化显示界面*/
		InitView();
		
		/**初始化控件*/
		InitControl();
		
	
	}

	/**初始化控件*/
	private void InitControl() {
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strEdit = edit_content.getText().toString();
				if (strEdit.length()>0) {
					// With no listener, the text is dropped and the dialog stays open.
					if (mListener != null) {
						mListener.inputBack(strEdit);
						dismiss();
					}					
				} else { 
					if (mListener != null) {
						mListener.inputNull();
					}
				} 
								
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}

	/**初始化显示界面*/
	private void InitView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		edit_content = (EditText) findViewById(R.id.edit_content);
		// The watcher needs the EditText reference before it is attached, since onTextChanged
		// reads the text through that reference.
		lengthWatcher.setEditText(edit_content);
		edit_content.addTextChangedListener(lengthWatcher);
	}
	
	/**
	 * When the field grows past maxLen, it restores the text and hint given to show and notifies
	 * the listener. With no restore text, or one itself past maxLen, the longer input stays.
	 */
	private static class MaxLengthWatcher implements TextWatcher {

		public interface TextLengthListener {  
	        public void OutOfLength();  
	    } 
		private EditText editText = null;
	    private int maxLen = 20;
	    private TextLengthListener mListener;
	    private String text;
	    private String hintString;
		public MaxLengthWatcher(TextLengthListener lengthListener) {
			mListener = lengthListener;
		}
		
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
		public void setMaxLen(int maxLen) {
			this.maxLen = maxLen;
		}
		public void setEditText(String text, String hintString) {
			this.text = text;
			this.hintString = hintString;
			if (editText != null && text != null) {
				editText.setSelection(text.length());
			}
			
		}
		@Override
		public void afterTextChanged(Editable s) {		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (editText != null) {
				Editable editable = editText.getText();
				int len = editable.length();				

				// Example with maxLen 20 and restore text "abc": typing a 21st character resets
				// the field to "abc", notifies the listener, and moves the cursor to position 3.
				if (len > maxLen) {
					if (text != null && text.length() <= maxLen) {
						// setText fires this watcher again. The nested call does nothing because the
						// restored text is within maxLen.
						editText.setText(text);
					}					
					if (hintString != null) {
						editText.setHint(hintString);
					}
					if (mListener != null) {
						mListener.OutOfLength();						
					}
					editText.setSelection(editText.getText().length());		
				}
			}
			
			
		}
		
	}

	public interface InputListener {
		void inputBack(String content);
		void inputNull();
		void outOfLength();
	}
}
