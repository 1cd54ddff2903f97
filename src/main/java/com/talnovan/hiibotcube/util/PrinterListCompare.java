/*
 * Keeps the two lists given at construction; calling the method PrinterListCompare, a void method
 * despite sharing the class's name, changes only the shown list and leaves the latest one as it
 * is.
 */
package com.talnovan.hiibotcube.util;

import com.garsarel.common.module.printer.controller.PrinterController;

import java.util.List;

/**
 * Merges the latest printer list into the shown one in place, so adapters holding the shown list
 * see the result. Printers are matched by PrinterController.equal (the printer name).
 */
public class PrinterListCompare {

    private List<PrinterController> shownList;
    private List<PrinterController> latestList;

    public PrinterListCompare(List<PrinterController> shown, List<PrinterController> latest) {
        shownList = shown;
        latestList = latest;
    }

    /**
     * Rows whose printer is gone are removed, rows present in both lists are replaced by the
     * latest object, and new printers are appended.
     */
    public void PrinterListCompare() {
        // Walks backwards so removing row i does not shift rows still to be visited.
        for (int i = shownList.size() - 1; i >= 0; i--) {
            PrinterController latest = find(latestList, shownList.get(i));
            if (latest == null) {
                shownList.remove(i);
            } else {
                // Replacing instead of keeping leaves the shown list holding the latest objects.
                shownList.set(i, latest);
            }
        }
        // After the first pass every shown row has a match in the latest list, so this only
        // appends new printers, in their latest order. Example: shown [A, B] and latest [B, C]
        // give [B] after the first pass and [B, C] after this one.
        for (PrinterController latest : latestList) {
            if (find(shownList, latest) == null) {
                shownList.add(latest);
            }
        }
    }

    /**
     * Linear search returning the first item whose equal is true, or null; the whole merge is
     * therefore quadratic in the list sizes.
     */
    private PrinterController find(List<PrinterController> list, PrinterController printer) {
        for (PrinterController item : list) {
            if (item.equal(printer)) {
                return item;
            }
        }
        return null;
    }
}
