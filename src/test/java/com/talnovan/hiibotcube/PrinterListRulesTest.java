/*
 * Unit checks of two list rules on bare PrinterController objects, with no Android screen started.
 * PrinterListCompare updates the shown list in place so that it follows the service's list, and
 * SortComparatorPrinterInfo sets the order of printers.
 */
package com.talnovan.hiibotcube;

import static org.junit.Assert.assertEquals;

import com.garsarel.common.module.printer.controller.PrinterController;
import com.talnovan.hiibotcube.util.PrinterListCompare;
import com.talnovan.hiibotcube.util.SortComparatorPrinterInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of the printer screens' lists: the merge of the service's list (PrinterListCompare) and the order. */
public class PrinterListRulesTest {

    @Test
    public void mergeFollowsTheServiceInThePlaceTheAdapterHolds() {
        PrinterController kept = printer("KEPT00000001", "Old", true, true);
        List<PrinterController> shown = new ArrayList<>(Arrays.asList(printer("GONE00000002", "Gone", true, true), kept));
        PrinterController keptNow = printer("KEPT00000001", "New", true, true);
        PrinterController added = printer("NEW000000003", "Added", false, true);
        // the service lists a printer bound by its MAC twice: the bound copy and the scanned one
        new PrinterListCompare(shown, Arrays.asList(keptNow, added, printer("NEW000000003", "Added", true, false)))
                .PrinterListCompare();
        // The same shown list object now holds the service's entry for the kept name, followed by
        // a single entry for the doubly listed name; the printer the service no longer lists is
        // gone.
        assertEquals(Arrays.asList(keptNow, added), shown);
    }

    @Test
    public void ownPrintersComeFirstThenLocalOnesThenByNickname() {
        PrinterController ownLocalA = printer("P1", "Attic", true, true), ownLocalB = printer("P2", "Basement", true, true);
        PrinterController ownRemote = printer("P3", "Aunt", true, false), otherLocal = printer("P4", "Lab", false, true);
        PrinterController otherRemote = printer("P5", "Cafe", false, false);
        // The input is given in the reverse of the expected order, so the sort has to move every
        // item.
        List<PrinterController> list = new ArrayList<>(Arrays.asList(otherRemote, otherLocal, ownRemote, ownLocalB, ownLocalA));
        Collections.sort(list, new SortComparatorPrinterInfo());
        // Own printers come before others, local before remote within each group, and then
        // nickname ascending, so Attic comes before Basement.
        assertEquals(Arrays.asList(ownLocalA, ownLocalB, ownRemote, otherLocal, otherRemote), list);
    }

    private static PrinterController printer(String name, String nickName, boolean own, boolean local) {
        // A bare controller whose printer gets only a name, a nickname and the own and local
        // flags.
        PrinterController printer = new PrinterController();
        printer.getPrinter().setName(name);
        printer.getPrinter().setNickName(nickName);
        printer.getPrinter().setbIsUser(own);
        printer.getPrinter().setbIsLocal(local);
        return printer;
    }
}
