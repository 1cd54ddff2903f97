/*
 * Hosts a printer screen with three tabs. Two of the tabs share one list fragment and switch it
 * with a flag, while the third swaps in a separate fragment for adding a printer. The list
 * fragment is placed in frg_content at start. iShowType records which fragment is on screen, so
 * each tab handler knows whether a fragment transaction is needed. Button backgrounds are set by
 * hand on every click to mark the selected tab.
 */
package com.talnovan.hiibotcube.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.fragment.NewPrinterListFragment;
import com.talnovan.hiibotcube.fragment.PrinterListFragment;

public class PrinterListActivity extends FragmentActivity {

    /**
     * Both fragments are created once with the activity and reused, so the list fragment keeps its
     * state across tab switches and the add fragment is added again after each removal.
     */
    PrinterListFragment printerListFragment = new PrinterListFragment();
    NewPrinterListFragment newPrinterListFragment = new NewPrinterListFragment();

    Button btn_user_printer;
    Button btn_other_printer;
    Button btn_new_printer;
    Button btn_close;

    private static final int SHOW_PRINTER = 1;
    private static final int ADD_PRINTER = 2;

    /**
     * Holds SHOW_PRINTER or ADD_PRINTER and must match what frg_content shows, since the handlers
     * run or skip their transactions based on it.
     */
    private int iShowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        btn_user_printer = (Button)findViewById(R.id.btn_user_printer);
        btn_user_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUserPrinterShow();
            }
        });

        btn_other_printer = (Button)findViewById(R.id.btn_other);
        btn_other_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOtherPrinterShow();
            }
        });

        btn_new_printer = (Button)findViewById(R.id.btn_new_printer);
        btn_new_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNewPrinterShow();
            }
        });

        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list fragment is the first content, so the state starts as SHOW_PRINTER and the
        // first click on either list tab needs no transaction.
        iShowType = SHOW_PRINTER;
        getFragmentManager().beginTransaction().replace(R.id.frg_content,printerListFragment,"printer")
                .commit();
    }

    private void handleUserPrinterShow(){
        btn_user_printer.setBackgroundResource(R.drawable.btn_bg_sel);
        btn_other_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        btn_new_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        printerListFragment.setShowType(true);
        // The flag is always passed to the list fragment, but the transaction runs only when
        // coming back from the add view. For example, new then other first hides the list and adds
        // the add fragment, then removes it and shows the list again with the flag false.
        if (SHOW_PRINTER!=iShowType){
            iShowType = SHOW_PRINTER;
            getFragmentManager().beginTransaction().remove(newPrinterListFragment)
                    .show(printerListFragment).commit();
        }
    }

    private void handleOtherPrinterShow(){
        btn_user_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        btn_other_printer.setBackgroundResource(R.drawable.btn_bg_sel);
        btn_new_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        printerListFragment.setShowType(false);
        if (SHOW_PRINTER!=iShowType){
            iShowType = SHOW_PRINTER;
            getFragmentManager().beginTransaction().remove(newPrinterListFragment)
                    .show(printerListFragment).commit();
        }
    }

    private void handleNewPrinterShow(){
        btn_user_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        btn_other_printer.setBackgroundResource(R.drawable.btn_bg_nor);
        btn_new_printer.setBackgroundResource(R.drawable.btn_bg_sel);
        // The state is checked before it is set, so a second click on this tab does not add the
        // same fragment again.
        if (SHOW_PRINTER==iShowType){
            getFragmentManager().beginTransaction().hide(printerListFragment)
                    .add(R.id.frg_content,newPrinterListFragment,"newPrinter")
                    .commit();
        }
        iShowType = ADD_PRINTER;
    }
}
