/*
 * Offers a choice between phone and email for sign-in or password reset, and returns the pick
 * together with the show type the dialog was opened for. show(int) records that type and decides
 * which buttons appear. Each button reports to the listener before dismissing.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;

/**
 * @classname：RegisterTypeDialog
 * @description：选择注册类型
 */
public class RegisterTypeDialog extends Dialog {
	/**
	 * Values for show(int); any other value leaves the title and button visibility as an earlier
	 * call set them.
	 */
	public static final int SHOWTYPE_SIGN_IN = 1;
	public static final int SHOWTYPE_RESET_PSW = 2;

	/**
	 * Second argument passed to Listener.setRegisterType.
	 */
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_EMAIL = 2;

	private Context mContext;
	TextView tv_title;
	Button btn_phone, btn_email;
	/**
	 * Set by show and passed back to the listener, so the caller learns which flow the choice
	 * belongs to.
	 */
	private int iShowType;

	public interface Listener {
		public void setRegisterType(int iShowType, int iRegisterType);
	}

	private Listener mListener;

	public RegisterTypeDialog(Context context, int theme, Listener listener) {
		super(context, theme);

		mContext = context;
		mListener = listener;

		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.dialog_register_type);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.setRegisterType(iShowType, TYPE_PHONE);
				}
				dismiss();
			}
		});

		btn_email = (Button) findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.setRegisterType(iShowType, TYPE_EMAIL);
				}
				dismiss();
			}
		});
	}

	public void show(int iShowType) {
		this.iShowType = iShowType;
		switch (iShowType) {
		case SHOWTYPE_SIGN_IN:
			tv_title.setText(mContext
					.getString(R.string.layout_title_register_type_1));
			btn_phone.setVisibility(View.VISIBLE);
			btn_email.setVisibility(View.VISIBLE);
			break;
		// Password reset hides the email button, so only TYPE_PHONE can come back for this show
		// type.
		case SHOWTYPE_RESET_PSW:
			tv_title.setText(mContext
					.getString(R.string.layout_title_register_type_1));
			btn_phone.setVisibility(View.VISIBLE);
			btn_email.setVisibility(View.GONE);
			break;
		}

		super.show();
	}
}
