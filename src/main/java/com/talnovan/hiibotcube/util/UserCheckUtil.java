/*
 * Validates registration input; each check returns "done" or a localised message, and the first
 * failing rule decides which message.
 */
package com.talnovan.hiibotcube.util;

import android.content.Context;

import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.activity.RegisterActivity;

/**
 * Checks the account and password input before it is sent. Each check returns "done" or the
 * message to show.
 */
public class UserCheckUtil {

    /**
     * type USER_PHONE: a phone number of 11 digits; USER_EMAIL: an e-mail address.
     */
    public static String checkUser(Context context, int type, String user) {
        if (RegisterActivity.USER_PHONE == type) {
            // matches needs the whole string, so exactly 11 digits with no sign or spaces:
            // "12345678901" passes, a 10-digit string fails.
            if (user.matches("\\d{11}")) {
                return "done";
            }
            return context.getString(R.string.util_phone_error);
        }
        if (user.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}")) {
            return "done";
        }
        return context.getString(R.string.util_email_error);
    }

    /**
     * The password must have 6 to 16 characters and both entries must be equal.
     */
    public static String checkPassword(Context context, String p1, String p2) {
        // Only p1's length is checked and p2 just has to equal it; the length rule comes first, so
        // a short, mismatched pair reports the length error.
        if (p1.length() > 16 || p1.length() < 6) {
            return context.getString(R.string.util_psw_length_error);
        }
        if (!p1.equals(p2)) {
            return context.getString(R.string.util_psw_not_same);
        }
        return "done";
    }
}
