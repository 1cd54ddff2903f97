/*
 * Turns a printer's TCP reply into a bare success or failure for a listener. The request text
 * comes from the inherited send data set by the caller, and only a parsed reply with errorCode 0
 * succeeds.
 */
package com.garsarel.common.module.printer.channel.tcp;

import com.garsarel.common.Tcp.TcpController;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.utils.FastJsonTools;

public class PostWifiInfoController extends TcpController {

    public interface PostWifiInfoListener {
        void success();

        void fail();
    }

    private PostWifiInfoListener listener;

    @Override
    protected void handleRecv(String recv) {
        ResponseJson receiveInfoJson = FastJsonTools.createJsonBean(recv, ResponseJson.class);
        // Only errorCode 0 is success; an unreadable reply, a nonzero code and channel errors both reach fail() without
        // the code.
        if (receiveInfoJson != null && receiveInfoJson.errorCode == 0) {
            if (listener != null) {
                listener.success();
            }
        } else {
            if (listener != null) {
                listener.fail();
            }
        }
    }

    @Override
    protected void handleError(int errorCode) {
        if (listener != null) {
            listener.fail();
        }
    }

    /**
     * The listener may be left null, in which case every outcome is dropped.
     */
    public void setListener(PostWifiInfoListener listener) {
        this.listener = listener;
    }
}
