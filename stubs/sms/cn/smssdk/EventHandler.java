// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler (a sign-in service that can't be
// had here): the callback that SMSSDK calls when a request has finished.
package cn.smssdk;

public class EventHandler {

    /**
     * event: one of SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR (data is then
     * a Throwable). Called on the SDK's background thread.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
