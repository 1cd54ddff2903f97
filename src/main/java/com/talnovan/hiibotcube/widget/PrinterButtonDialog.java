/*
 * Presents a printer's control menu with three fixed buttons and two status buttons. The fixed
 * buttons hand nickname editing, Z-value editing and unbinding to a listener. show(String, int)
 * sets the label, tag and visibility of the two status buttons from a printer status code. The
 * three-argument constructor loads the layout and wires the click handlers, so the views exist
 * before show is called. Each click dismisses the dialog and then reports to the listener, and the
 * status buttons carry their command as a tag string that handleButtonTag maps to a CmdType.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsarel.common.contants.Contants;
import com.garsarel.common.contants.Contants.CmdType;
import com.garsarel.common.utils.NoDoubleClickListener;
import com.talnovan.hiibotcube.R;

/**
 * 3D 打印机控制对话框
 */

public class PrinterButtonDialog extends Dialog {

	/**
	 * Callbacks through which the host carries out each menu choice; printerOperation receives the
	 * command picked from a status button.
	 */
	public interface printerButtonListener {
		public void modifyNickname();

		public void modifyZValue();

		public void unbindPrinter();

		public void printerOperation(CmdType type);
	}

	/**
	 * May be null; every handler checks it, and with no listener a click only dismisses the
	 * dialog.
	 */
	printerButtonListener mListener;

	public PrinterButtonDialog(Context context) {
		super(context);
	}

	public PrinterButtonDialog(Context context, int theme,
			printerButtonListener listener) {
		super(context, theme);

		mListener = listener;

		// InitView must run before InitContorl, because the click handlers are attached to the
		// buttons that InitView looks up.
		InitDialog();
		InitView();
		InitContorl();
	}

	private void InitDialog() {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	TextView tv_title;
	Button btn_nickname, btn_zvalue, btn_unbind, btn_4, btn_5;

	private void InitView() {
		setContentView(R.layout.printer_control_button);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_nickname = (Button) findViewById(R.id.btn_nickname);
		btn_zvalue = (Button) findViewById(R.id.btn_zvalue);
		btn_unbind = (Button) findViewById(R.id.btn_unbind);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
	}

	private void InitContorl() {
		btn_nickname.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				if (null != mListener) {
					mListener.modifyNickname();
				}
			}
		});

		btn_zvalue.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				if (null != mListener) {
					mListener.modifyZValue();
				}
			}
		});

		btn_unbind.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				if (null != mListener) {
					mListener.unbindPrinter();
				}
			}
		});

		// The command is read from the tag at click time, so it follows whatever the latest show
		// call wrote; with no tag set the click only dismisses.
		btn_4.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				if (btn_4.getTag() != null) {
					String Tag = btn_4.getTag().toString();
					handleButtonTag(Tag);
				}
			}
		});

		btn_5.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				if (btn_5.getTag() != null) {
					String Tag = btn_5.getTag().toString();
					handleButtonTag(Tag);
				}
			}
		});
	}

	/**
	 * Maps a tag to a command by its suffix. Each tag written by show matches exactly one branch:
	 * "StartHeat" and "StopHeat" end in "Heat", not "Stop", so the "Stop" branch fires only for
	 * the tag "Stop". A tag matching no suffix sends nothing.
	 */
	private void handleButtonTag(String Tag) {
		if (mListener == null) {
			return;
		}
		if (Tag.endsWith("StartHeat")) {
			mListener.printerOperation(CmdType.STARTHEAT);
		}
		if (Tag.endsWith("StopHeat")) {
			mListener.printerOperation(CmdType.STOPHEAT);
		}
		if (Tag.endsWith("Stop")) {
			mListener.printerOperation(CmdType.STOP);
		}
		if (Tag.endsWith("Pause")) {
			mListener.printerOperation(CmdType.PAUSE);
		}
		if (Tag.endsWith("Resume")) {
			mListener.printerOperation(CmdType.RESUME);
		}
	}

	// 根据打印机状态码设置操作按钮
	public void show(String selectNickname, int staus) {
		// A tag stays on a button after the button is hidden, but only visible buttons can be
		// clicked, and each case sets the tag of every button it makes visible.
		tv_title.setText(selectNickname);
		// Example: STATUS_WORKING shows btn_4 tagged "Stop" and btn_5 tagged "Pause"; tapping
		// btn_5 leads handleButtonTag to send CmdType.PAUSE.
		switch (staus) {
		case Contants.STATUS_IDLE:
			btn_4.setText(R.string.layout_btn_startheat);
			btn_4.setTag("StartHeat");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);

			break;
		// While preparing or stopping, and for any status not listed, both status buttons are
		// hidden and only the three fixed buttons remain.
		case Contants.STATUS_PREPARE:
			btn_4.setVisibility(View.GONE);
			btn_5.setVisibility(View.GONE);

			break;
		case Contants.STATUS_WAITMAKING:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_4.setTag("Stop");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);
			break;
		case Contants.STATUS_HEATING:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_4.setTag("Stop");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);
			break;
		case Contants.STATUS_WORKING:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_5.setText(R.string.layout_btn_pause);
			btn_4.setTag("Stop");
			btn_5.setTag("Pause");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.VISIBLE);
			break;
		case Contants.STATUS_MANUALPAUSE:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_5.setText(R.string.layout_btn_resume);
			btn_4.setTag("Stop");
			btn_5.setTag("Resume");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.VISIBLE);
			break;
		case Contants.STATUS_AUTOPAUSE:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_4.setTag("Stop");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);
			break;
		case Contants.STATUS_LONGPAUSE:
			btn_4.setText(R.string.layout_btn_cancelprint);
			btn_5.setText(R.string.layout_btn_resume);
			btn_4.setTag("Stop");
			btn_5.setTag("Resume");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.VISIBLE);
			break;
		// In this state btn_4 alone carries the pause command, not btn_5.
		case Contants.STATUS_REHEATING:
			btn_4.setText(R.string.layout_btn_pause);
			btn_4.setTag("Pause");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);
			break;
		case Contants.STATUS_STOPING:
			btn_4.setVisibility(View.GONE);
			btn_5.setVisibility(View.GONE);
			break;
		case Contants.STATUS_CHANGEMATERAIL:
			btn_4.setText(R.string.layout_btn_stopheat);
			btn_4.setTag("StopHeat");
			btn_4.setVisibility(View.VISIBLE);
			btn_5.setVisibility(View.GONE);
			break;
		default:
			btn_4.setVisibility(View.GONE);
			btn_5.setVisibility(View.GONE);
		}

		// The base show runs after the buttons are set, so the dialog opens with buttons that
		// match the given status.
		super.show();
	}

}
