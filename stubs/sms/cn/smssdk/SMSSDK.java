// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK (a sign-in service that can't be had
// here). It keeps its own small country table, makes the verification code itself and, instead of
// sending an SMS, writes the code to the log (tag "SMSSDK"). Results reach the registered
// EventHandlers on a background thread, as the real SDK's do.
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /**
     * The SDK's country table: {name, zone (dialling code), id, rule (phone number regex)}.
     */
    private static final String[][] COUNTRIES = {
            {"China", "86", "42", "^1[3-9]\\d{9}$"},
            {"Hong Kong", "852", "43", "^[5689]\\d{7}$"},
            {"Taiwan", "886", "44", "^9\\d{8}$"},
            {"Japan", "81", "45", "^[789]0\\d{8}$"},
            {"United States", "1", "1", "^[2-9]\\d{9}$"},
            {"United Kingdom", "44", "2", "^7\\d{9}$"},
            {"Germany", "49", "3", "^1[5-7]\\d{8,9}$"},
            {"France", "33", "4", "^[67]\\d{8}$"},
    };

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    /** Codes handed out, by "zone phone". */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Delivers the supported countries as a list of maps with "zone" and "rule".
     */
    public static void getSupportedCountries() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (String[] c : COUNTRIES) {
            HashMap<String, Object> country = new HashMap<String, Object>();
            country.put("zone", c[1]);
            country.put("rule", c[3]);
            list.add(country);
        }
        deliver(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
    }

    /**
     * Returns {name, zone, id} of the country with this id, or null.
     */
    public static String[] getCountry(String id) {
        for (String[] c : COUNTRIES) {
            if (c[2].equals(id)) {
                return new String[]{c[0], c[1], c[2]};
            }
        }
        return null;
    }

    /**
     * All countries of the table as {name, zone, id}, for the country list view.
     */
    public static ArrayList<String[]> getCountryList() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (String[] c : COUNTRIES) {
            list.add(new String[]{c[0], c[1], c[2]});
        }
        return list;
    }

    /**
     * Makes a 4-digit code for this number, keeps it and "sends" it by writing it to the log.
     * country is the zone (dialling code).
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(country + " " + phone, code);
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /**
     * Completes when code is the one last sent to this number (it is then used up), otherwise
     * delivers RESULT_ERROR with a Throwable.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        // The code is checked only against this in-memory map, so it is lost when the process
        // ends, whereas the real SDK checks submitted codes on its server.
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("verification code is wrong"));
        }
    }

    private static void deliver(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }
}
