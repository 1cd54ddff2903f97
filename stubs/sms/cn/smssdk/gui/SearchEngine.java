// Stand-in for the SMS verification SDK's cn.smssdk.gui.SearchEngine (a sign-in service that
// can't be had here). The real one builds its country search index first; the stand-in's list
// filters directly, so there is nothing to prepare.
package cn.smssdk.gui;

import android.content.Context;

public class SearchEngine {

    /**
     * Prepares the search index, then runs afterPrepare.
     */
    public static void prepare(Context context, Runnable afterPrepare) {
        afterPrepare.run();
    }
}
