// Stand-in for the push SDK's PushManager. There is no push server here: once the push service is
// started and the intent service registered, it hands that service a client id made on this device.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushService;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> service) {
        pushService = service;
        context.startService(new Intent(context, service));
        sendClientId(context);
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
        sendClientId(context);
    }

    private void sendClientId(Context context) {
        if (pushService == null || intentService == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        context.startService(new Intent(context, intentService)
                .putExtra(GTIntentService.CLIENT_ID, clientId));
    }
}
