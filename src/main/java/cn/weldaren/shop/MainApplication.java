/*
 * Makes two com.a.a.a_2.a calls once, when the application process starts.
 */
package cn.weldaren.shop;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.a.a.a_2.a(this);
        com.a.a.a_2.a("debug log");
    }
}
