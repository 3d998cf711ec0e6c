/*
 * Starts the app under Robolectric the way a launcher would and prints what happens. It prints the
 * logs captured so far, then streams all later logs to standard output. It builds MainActivity
 * from the package's launch intent and prints its name, title, the URL given to the WebView and
 * the user agent. Finally it drains the activities and services the launch started, and runs the
 * push intent service so its logs appear too.
 */
package cn.weldaren.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start (mvn -q test -Dtest=Launch): opens the app as a launcher does and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Logs written before the stream is set, such as during application start, would otherwise
        // never be printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and becoming visible, as a real
        // launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Opened " + activity.getLocalClassName() + ", titled " + activity.getTitle());
        System.out.println("Page loading: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        // Each call removes one queued intent, so the loop ends when the queue is empty; on a
        // first start this shows the tour.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Opened on top: " + started.getComponent().getShortClassName());
        }
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("Service started: " + service.getComponent().getShortClassName());
            if (service.getComponent().getClassName().equals(PushIntentService.class.getName())) {
                // Robolectric only records a started service; building it and calling startCommand
                // with flags 0 and start id 1 makes its code actually run.
                Robolectric.buildService(PushIntentService.class, service).create().startCommand(0, 1);
            }
        }
    }
}
