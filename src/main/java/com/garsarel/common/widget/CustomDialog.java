/*
 * Builds a fixed-layout dialog with a title, a message and up to two buttons. The Builder collects
 * texts, listeners and cancelability; create inflates R.layout.custom_dialog into a new
 * CustomDialog, fills the text views and wires the buttons. A button with no text is hidden, and
 * one with text passes its clicks to its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, so the listener must dismiss the dialog if it should close.
 */
package com.garsarel.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsarel.common.R;

/**
 * 通用提示框：标题、内容、确定和取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Every instance uses the R.style.Dialog_Fullscreen theme.
        super(context, R.style.Dialog_Fullscreen);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * True by default, so unless set false the dialog can be dismissed without any button
         * being pressed.
         */
        private boolean cancelable = true;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * Setters only store values and return the builder for chaining; nothing is built until
         * create.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * create several dialogs.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            // The layout must be set before the findViewById calls below, which search it.
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            initButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * 未设置文字的按钮隐藏
         */
        private void initButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button does not close the dialog itself; closing is up to the listener.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
