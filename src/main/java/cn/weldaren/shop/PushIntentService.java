/*
 * Receives events from the Getui push SDK; MainActivity registers this service through
 * registerPushIntentService. Only the client ID callback acts, by logging the ID at error level,
 * and all other events are ignored.
 */
package cn.weldaren.shop;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Token更新
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        //透传消息
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
