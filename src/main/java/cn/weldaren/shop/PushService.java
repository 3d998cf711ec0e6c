/*
 * A started service the push SDK runs inside.
 */
package cn.weldaren.shop;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the push SDK runs in; PushManager.initialize starts it. */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives a binding client nothing to call, so the service is used by being
        // started.
        return null;
    }
}
