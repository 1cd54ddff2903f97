/*
 * Holds a thread-safe list of printer controllers, seeded at construction with five placeholder
 * entries. Each placeholder gets the default nickname string and is marked as the user's own
 * printer. It also starts offline, with the STATUS_MY status.
 */
package com.garsarel.common.module.printer.bean;

import android.content.Context;

import com.garsarel.common.R;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.module.printer.controller.PrinterController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterListBean {
    private static final int LIST_INIT_SIZE = 5;
    private List<PrinterController> printerList;

    /**
     * Wrapping the list in Collections.synchronizedList makes each single call synchronized;
     * iterating over it still needs a lock on the list.
     */
    public PrinterListBean(Context context) {
        printerList = Collections.synchronizedList(new ArrayList<PrinterController>());
        InitList(context);
    }

    private void InitList(Context context) {
        for (int i = 0; i < LIST_INIT_SIZE; i++) {

            PrinterController printer = new PrinterController(context);
            printer.getPrinter().setNickName(context.getString(R.string.printer_init_nickName));
            printer.getPrinter().setbIsUser(true);
            printer.getPrinter().setbOnLine(false);
            printer.getPrinter().setStatus(Contants.STATUS_MY);

            printerList.add(printer);
        }
    }
}
