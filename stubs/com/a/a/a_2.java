// Stand-in for the logging library (com.a.a.a_2): a(Context) keeps the application, a(String) logs a line.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private static Context application;

    public static void a(Context context) {
        application = context.getApplicationContext();
    }

    public static void a(String message) {
        Log.d(application == null ? "a_2" : application.getPackageName(), message);
    }
}
