/*
 * Wraps an Android Dialog that shows a loading message. The constructor builds it once through
 * init; after that, setText and setTypeface change the message view, and show and dismiss toggle
 * it. Back press and outside touches can't cancel it, so every show needs a matching dismiss from
 * the caller.
 */
package com.garsarel.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.garsarel.common.R;

public class MyProgressDialog {

    private Context context;
    private Dialog progressDialog;
    private TextView progressDialogMsg = null;

    public MyProgressDialog(Context context) {
        this.context = context;
        init();
    }

    public void init(){
        progressDialog = new Dialog(context, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // setText and setTypeface both write to this view, so they depend on the layout containing
        // this id.
        progressDialogMsg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

    }

    public void setTypeface(Typeface typeface){
        // A null typeface is ignored and the current one stays.
        if(typeface!=null)
            progressDialogMsg.setTypeface(typeface);
    }

    public void setText(String s){
        progressDialogMsg.setText(s);
    }
    public void show(){
        progressDialog.show();
    }

    public void dismiss(){
        progressDialog.dismiss();
    }
}
