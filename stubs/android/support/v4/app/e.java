// Stand-in for the support library's first-run record (android.support.v4.app.e), kept in SharedPreferences.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class e {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("first_run", Context.MODE_PRIVATE);
    }

    /** Whether the app has run before. */
    public static boolean a(Context context) {
        return prefs(context).getBoolean("has_run", false);
    }

    /** Records that the app has run. */
    public static void a(Activity activity) {
        prefs(activity).edit().putBoolean("has_run", true).apply();
    }
}
