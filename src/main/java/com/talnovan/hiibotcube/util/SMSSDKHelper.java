/*
 * Sends and checks SMS verification codes through the SMS SDK. registerSDK must come first so
 * results reach the listener, and unregisterSDK ends delivery. getVerificationCode and
 * submitVerificationCode only start requests; their outcomes arrive later through the listener, as
 * getCodeEvent, submitCodeEvent or resultError.
 */
package com.talnovan.hiibotcube.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Wraps the SMS verification SDK: requests and checks codes and hands the SDK's events to a
 * Listener on the main thread.
 */
public class SMSSDKHelper {

    /**
     * The country used when nothing else is chosen (China, +86).
     */
    private static final String DEFAULT_COUNTRY_ID = "42";

    public interface Listener {
        /** The submitted code was accepted. */
        void submitCodeEvent();

        /** The code was sent. */
        void getCodeEvent();

        /** status is the SDK event that failed, des the SDK's description. */
        void resultError(int status, String des);
    }

    /**
     * Kept so unregisterSDK can remove the same handler that was registered.
     */
    private EventHandler eventHandler;
    private Handler mainHandler;

    /**
     * The SDK calls its handlers on its own thread; the events are posted to the main looper.
     */
    public void registerSDK(Context context, final Listener listener) {
        mainHandler = new Handler(Looper.getMainLooper());
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // Event values are captured as finals and replayed on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent(listener, event, result, data);
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    public void unregisterSDK() {
        // The null check makes a second call, or a call before registerSDK, do nothing.
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }
        if (mainHandler != null) {
            // Drops events posted but not yet run, so the listener is not called after
            // unregistering.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleEvent(Listener listener, int event, int result, Object data) {
        if (result == SMSSDK.RESULT_COMPLETE) {
            // A completed event of any other type reaches no listener method.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                listener.submitCodeEvent();
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                listener.getCodeEvent();
            }
        } else {
            // For a result other than complete, data is cast to Throwable and its message passed
            // on together with the event id.
            listener.resultError(event, ((Throwable) data).getMessage());
        }
    }

    /**
     * Returns {name, dialling code, id} of the default country.
     */
    public String[] getCurrentCountry(Context context) {
        return SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
    }

    public void getVerificationCode(String countryCode, String phone) {
        SMSSDK.getVerificationCode(countryCode, phone);
    }

    public void submitVerificationCode(String countryCode, String phone, String code) {
        SMSSDK.submitVerificationCode(countryCode, phone, code);
    }
}
