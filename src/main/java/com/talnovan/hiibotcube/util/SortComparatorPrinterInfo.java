/*
 * Orders printers for display by three keys in turn: whether the printer is the user's, then
 * whether it is local, then its nickname.
 */
package com.talnovan.hiibotcube.util;

import com.garsarel.common.bean.PrinterBean;
import com.garsarel.common.module.printer.controller.PrinterController;

import java.util.Comparator;

/**
 * The user's (bound) printers first, then local before remote, then by nickname.
 */
public class SortComparatorPrinterInfo implements Comparator<PrinterController> {

    @Override
    public int compare(PrinterController lhs, PrinterController rhs) {
        PrinterBean p1 = lhs.getPrinter();
        PrinterBean p2 = rhs.getPrinter();
        // Example: a user's remote printer comes before a non-user local one, because the first
        // key already differs.
        if (p1.getbIsUser() != p2.getbIsUser()) {
            return p1.getbIsUser() ? -1 : 1;
        }
        if (p1.isbIsLocal() != p2.isbIsLocal()) {
            return p1.isbIsLocal() ? -1 : 1;
        }
        // String order is case-sensitive by UTF-16 code unit, so upper-case names sort before
        // lower-case ones.
        return p1.getNickName().compareTo(p2.getNickName());
    }
}
