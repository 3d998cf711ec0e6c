/*
 * Gives the page's JavaScript a set of calls that forward to MainActivity. WebView runs these
 * methods on its own background thread, not the main thread. Each call that shows UI is therefore
 * posted with runOnUiThread and returns at once. uploadImage calls MainActivity directly on the
 * bridge thread, so the network work stays off the main thread.
 */
package cn.weldaren.shop.webView;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.weldaren.shop.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The page's window.Android: calls that touch views go to the UI thread, the upload stays off it. */
public class AndroidBridge {
    private final MainActivity activity;

    /**
     * The context is not stored; every call goes through the activity.
     */
    public AndroidBridge(Context context, MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showInfoDialog() {
        activity.runOnUiThread(activity::showInfoDialog);
    }

    @JavascriptInterface
    public void showVersionInfo2() {
        activity.runOnUiThread(activity::showVersionInfo2);
    }

    @JavascriptInterface
    public void startQrScan() {
        activity.runOnUiThread(activity::startQrScan);
    }

    @JavascriptInterface
    public void openImagePicker() {
        activity.runOnUiThread(activity::openImagePicker);
    }

    @JavascriptInterface
    public void pickImageWithPermission() {
        activity.runOnUiThread(activity::pickImageWithPermission);
    }

    @JavascriptInterface
    public void uploadImage(String json) {
        try {
            // The page passes a JSON string, for example one holding postUrl and token.
            activity.uploadImage(new JSONObject(json));
        } catch (JSONException e) {
            // Malformed JSON is only logged, and nothing is reported back to the page.
            Log.e("AndroidBridge", "uploadImage: " + e.getMessage());
        }
    }
}
