// Stand-in for the push SDK's GTIntentService: the app's callbacks, run when the SDK starts it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String CLIENT_ID = "client_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(CLIENT_ID)) {
            // Only the client id arrives here; unlike the push SDK, this stub never calls the
            // message, state, pid or command callbacks.
            onReceiveClientId(this, intent.getStringExtra(CLIENT_ID));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);
    public abstract void onReceiveClientId(Context context, String clientId);
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
    public abstract void onReceiveOnlineState(Context context, boolean online);
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
