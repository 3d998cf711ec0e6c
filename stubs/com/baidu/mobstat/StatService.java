// Stand-in for the statistics SDK's StatService: each call is written to the log; nothing leaves the device.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void setDebugOn(boolean on) {
        Log.i(TAG, "debug " + on);
    }

    public static void onPageStart(Context context, String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onEventStart(Context context, String event, String label) {
        Log.i(TAG, "event start " + event + "/" + label);
    }
}
