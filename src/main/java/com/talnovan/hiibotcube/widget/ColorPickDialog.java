/*
 * Builds its whole content in the constructor: a cancel button and one swatch per COLORS entry
 * added to ll_color_swatches. show(int) marks the current colour with a check mark before showing,
 * and a tap on a swatch dismisses the dialog and then reports that colour.
 */
package com.talnovan.hiibotcube.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovan.hiibotcube.R;

/**
 * 颜色选择对话框: a row of colour swatches; a tap reports that colour and closes the dialog.
 */
public class ColorPickDialog extends Dialog {

	/**
	 * Opaque ARGB colours.
	 */
	private static final int[] COLORS = new int[]{
			0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
			0xFF1E88E5, 0xFF8E24AA, 0xFFFFFFFF, 0xFF424242};

	/**
	 * Kept so show(int) can refresh the marks on every opening.
	 */
	private TextView[] swatches = new TextView[COLORS.length];
	private ColorChangeListener mListener;

	public ColorPickDialog(Context context, int theme, ColorChangeListener listener) {
		super(context, theme);
		mListener = listener;
		initView(context);
	}

	private void initView(Context context) {
		setContentView(R.layout.dialog_color_pick);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LinearLayout ll_color_swatches = (LinearLayout) findViewById(R.id.ll_color_swatches);
		// 48 dp in pixels; for example, density 3.0 gives a 144 px high swatch and a 12 px margin.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		int margin = size / 12;
		for (int i = 0; i < COLORS.length; i++) {
			final int color = COLORS[i];
			TextView swatch = new TextView(context);
			GradientDrawable background = new GradientDrawable();
			background.setColor(color);
			// The border is half the margin but never less than 1 px.
			background.setStroke(Math.max(1, margin / 2), Color.GRAY);
			swatch.setBackground(background);
			swatch.setGravity(Gravity.CENTER);
			// Only the entry equal to 0xFFFFFFFF gets black text; every other swatch gets white.
			swatch.setTextColor(color == 0xFFFFFFFF ? Color.BLACK : Color.WHITE);
			swatch.setTextSize(20);
			// Width 0 with weight 1 gives every swatch an equal share of the row's width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
			params.setMargins(margin, margin, margin, margin);
			ll_color_swatches.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener runs; with no listener a tap only
					// closes it.
					dismiss();
					if (mListener != null) {
						mListener.colorChange(color);
					}
				}
			});
			swatches[i] = swatch;
		}
	}

	/**
	 * Marks the swatch of the current colour (if it is one of them) and shows the dialog.
	 */
	public void show(int current) {
		for (int i = 0; i < COLORS.length; i++) {
			// Exact int comparison, alpha included; a colour not in the list leaves every swatch
			// blank.
			swatches[i].setText(COLORS[i] == current ? "\u2713" : "");
		}
		show();
	}

	public interface ColorChangeListener {
		void colorChange(int color);
	}
}
