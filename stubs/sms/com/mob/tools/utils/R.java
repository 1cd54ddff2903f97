// Stand-in for the SMS verification SDK's helper com.mob.tools.utils.R (a sign-in service that
// can't be had here): finds the SDK's resources by name in the app's resources.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    /**
     * The id of the string resource with this name, or 0 when there is none.
     */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
