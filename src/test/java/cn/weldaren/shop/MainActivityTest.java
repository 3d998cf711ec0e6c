/*
 * Drives MainActivity under Robolectric through the page's JavaScript bridge, its WebView clients,
 * activity results and permission callbacks. The tests check what it loads, starts, toasts and
 * logs. Each test calls start for a fresh activity. Application state such as preferences and the
 * cache directory lasts for the whole test, so a second start sees what the first left. Work
 * posted to the main looper runs only after idle. Started activities wait in a queue that started
 * and getNextStartedActivity take one at a time.
 */
package cn.weldaren.shop;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.weldaren.shop.webView.AndroidBridge;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SHOP = "https://www.spgk-ec.cn";
    /**
     * The URL handler factory set in the upload test stays for the whole JVM and reads this static
     * field, so it follows the latest server's port.
     */
    private static int serverPort;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    private AndroidBridge bridge;

    /**
     * Builds a fully set-up MainActivity and finds its WebView and the object registered as
     * window.Android. Returns the first activity it started: the tour on a first start, and null
     * once the tour has been shown.
     */
    private Intent start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("Android");
        return shadowOf(activity).getNextStartedActivity(); // the tour, on a first start
    }

    static void idle() {
        // Runs every task queued on the main looper, such as runOnUiThread posts from the bridge.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        // Idles first so a page or javascript: URL that MainActivity posted has been loaded before
        // the last URL is read.
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Takes the next activity started for a result, checks its request code and returns the intent
     * to pass back through receiveResult.
     */
    private Intent started(int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    @Test
    public void startLoadsTheShopWithTheBridgeAndTheHomeIcon() {
        start();
        assertTrue(logged("cn.weldaren.shop", "debug log"));
        assertEquals(SHOP, loaded());
        // The user agent ends with " ver/" and the version name, so the page can read the app
        // version.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" ver/1.0.0"));
        webView.loadUrl(SHOP + "/cart");
        // The action bar icon sends the WebView back to the shop's home after it moved to /cart.
        activity.findViewById(R.id.action_bar_icon).performClick();
        assertEquals(SHOP, loaded());
    }

    @Test
    public void theTourOpensOnTheFirstStartOnlyAndReturnsOk() {
        Intent tour = start();
        assertEquals(TutorialActivity.class.getName(), tour.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tour).setup().get();
        ViewGroup tourView = tutorial.findViewById(android.R.id.content);
        ((ViewGroup) tourView.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(RESULT_OK, shadowOf(tutorial).getResultCode());
        assertNull(start());
    }

    @Test
    public void historyReopensTheLastPageAndBackGoesBack() {
        start();
        // Without this the shadow reports no history, and back would not call goBack.
        shadowOf(webView).setCanGoBack(true);
        webView.loadUrl(SHOP + "/item/7");
        // Calling the client's callbacks by hand stands for a page load: starting shows the
        // progress bar and finishing hides it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SHOP + "/item/7", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SHOP + "/item/7");
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The back key and the home menu item each call goBack once, hence 2.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        start();
        // A new activity reopens /item/7, so the last page outlives the activity that showed it.
        assertEquals(SHOP + "/item/7", loaded());
    }

    @Test
    public void shopAndPaymentLinksStayInTheAppOthersOpenOutside() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false keeps a link in the WebView: the shop host with or without www, and the
        // two payment hosts.
        for (String url : new String[]{SHOP + "/a", "https://spgk-ec.cn", "https://m.95516.com/p",
                "https://unionpaysecure.com/p"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // notspgk-ec.cn ends with the shop's domain text yet still goes outside, so hosts are not
        // matched by a bare string suffix.
        for (String url : new String[]{"https://example.com/", "https://notspgk-ec.cn/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent outside = shadowOf(activity).getNextStartedActivity();
            // An overridden link becomes an ACTION_VIEW intent carrying the same URL.
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(url, outside.getDataString());
        }
    }

    @Test
    public void pdfLinksOpenInAPdfViewerElseAnyViewerElseAnError() throws Exception {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String pdf = SHOP + "/terms.pdf";
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // fallbacks below run as they would on a device.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "x://y");
        // With no viewer at all, the PDF link is still overridden and only the error toast shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, pdf));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        ComponentName viewer = new ComponentName("viewer", "viewer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        client.shouldOverrideUrlLoading(webView, pdf);
        // A viewer that accepts any https link but declares no PDF type gets a plain view intent
        // without a type.
        assertNull(shadowOf(activity).getNextStartedActivity().getType());
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        client.shouldOverrideUrlLoading(webView, pdf);
        // Once a viewer also declares application/pdf, the intent carries that type, so a PDF
        // viewer is preferred.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void thePageShowsInfoGetsTheVersionAndStartsTheCameraScanner() {
        start();
        bridge.showInfoDialog();
        // The dialog is posted to the main thread, so it only exists after idle.
        idle();
        assertEquals(app.getString(R.string.version, "1.0.0"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        bridge.showVersionInfo2();
        // The version goes back to the page as a javascript: URL that calls showVersionInfo.
        assertEquals("javascript:showVersionInfo('1.0.0');", loaded());
        bridge.startQrScan();
        // The camera scanner is started for result with request code 1001, and the tap is recorded
        // as a statistics event.
        assertEquals(QRCodeReaderActivity.class.getName(), started(1001).getComponent().getClassName());
        assertTrue(logged("StatService", "event start menu/QrButton"));
    }

    /**
     * Saves the bitmap as a PNG in the cache and opens the image picker, expecting request code 3.
     * Returns the file's URI as the pick, then idles so decoding and the dialog run.
     */
    private void pickQrPicture(Bitmap picture) throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.openImagePicker();
        shadowOf(activity).receiveResult(started(3), RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void aQrPictureOfAShopLinkLoadsItOthersGiveTheFormatError() throws Exception {
        start();
        pickQrPicture(qr(SHOP + "/item/9"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SHOP + "/item/9", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SHOP + "/item/9", loaded());
        String formatError = app.getString(R.string.qr_format_error);
        // An http link to the shop and a non-shop https link both decode. Confirming either loads
        // nothing and toasts the format error, so only https shop links are loaded.
        for (String other : new String[]{"https://example.com/", "http://www.spgk-ec.cn/"}) {
            pickQrPicture(qr(other));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The page is still /item/9; neither rejected code changed it.
        assertEquals(SHOP + "/item/9", loaded());
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next check can pass only on a new toast.
        ShadowToast.reset();
        // A blank 50 by 50 picture holds no code and also gives the format error.
        pickQrPicture(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals(formatError, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnImageAsksForTheReadPermissionThenCachesTheImage() throws Exception {
        start();
        // Without the permission, the bridge asks for READ_EXTERNAL_STORAGE instead of opening the
        // chooser.
        bridge.pickImageWithPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A grant reported under PermissionHelper's request code opens the chooser under request
        // 2.
        activity.onRequestPermissionsResult(PermissionHelper.READ_STORAGE_REQUEST,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        started(2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission already held, the chooser opens at once.
        bridge.pickImageWithPermission();
        Intent chooser = started(2);
        File image = new File(app.getFilesDir(), "photo.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Uri uri = Uri.fromFile(image);
        shadowOf(activity).receiveResult(chooser, RESULT_OK, new Intent().setData(uri));
        // The picked URI reaches the page through setFileUri, with a "uri : " prefix.
        assertEquals("javascript:setFileUri('uri : " + uri + "');", loaded());
        // The three written bytes are copied to cache.jpg, where the upload reads them.
        assertEquals(3, new File(app.getCacheDir(), "cache.jpg").length());
        assertEquals(app.getString(R.string.image_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadPostsTheFieldsTheImageAndTheCookiesElseShowsAnError() throws Exception {
        start();
        // No cache.jpg exists yet, so the upload fails and the page gets showError.
        bridge.uploadImage("{\"postUrl\": \"/upload\", \"token\": \"t0k\"}");
        assertEquals("javascript:showError();", loaded());
        Files.write(new File(app.getCacheDir(), "cache.jpg").toPath(), "JPEGDATA".getBytes());
        CookieManager.getInstance().setCookie(SHOP, "session=42");
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder received = new StringBuilder();
        // A one-slot array lets the handler lambda see the status change made later in the test.
        int[] status = {200};
        server.createContext("/upload", exchange -> {
            // The Cookie header is appended before the body, so the recorded text starts with the
            // cookie value.
            received.append(exchange.getRequestHeaders().getFirst("Cookie"))
                    .append(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        serverPort = server.getAddress().getPort();
        try {
            // base_url's https requests go to the server on this machine
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", serverPort, url.getFile()).openConnection();
                }
            });
            bridge.uploadImage("{\"postUrl\": \"/upload\", \"token\": \"t0k\"}");
            assertEquals("javascript:showSuccess();", loaded());
            assertEquals(app.getString(R.string.data_sent), ShadowToast.getTextOfLatestToast());
            String body = received.toString();
            assertTrue(body, body.startsWith("session=42"));
            // The token from the JSON is sent as a UTF-8 text field named _token, and postUrl is
            // sent as a field too.
            assertTrue(body.contains("name=\"_token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nt0k"));
            assertTrue(body.contains("name=\"postUrl\""));
            // The cached bytes arrive as the file part named cache.jpg, typed image/jpeg.
            assertTrue(body.contains("filename=\"cache.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA"));
            // A 500 reply counts as a failed upload, and the page gets showError again.
            status[0] = 500;
            bridge.uploadImage("{\"postUrl\": \"/upload\", \"token\": \"t0k\"}");
            assertEquals("javascript:showError();", loaded());
        } finally {
            // Stops the server even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void thePagesFileInputGetsThePickedFile() {
        start();
        Uri[][] chosen = new Uri[1][1];
        // The callback stores what it receives in a one-slot array, which the lambda is allowed to
        // change.
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // A cancelled pick, with result 0 and no data, hands null to the page's callback.
        shadowOf(activity).receiveResult(started(1), 0, null);
        assertNull(chosen[0]);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // An OK result passes the picked content URI as a one-element array.
        shadowOf(activity).receiveResult(started(1), RESULT_OK,
                new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());
    }

    @Test
    public void pushAsksForStorageThenStartsAndReceivesTheClientId() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.requestedPermissions = new String[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        start();
        // The push SDK's permission request uses code 0, separate from PermissionHelper's 1.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Even after the denial the push intent service runs; started services are only recorded,
        // so it is built and run by hand.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(PushIntentService.class.getName())) {
                Robolectric.buildService(PushIntentService.class, service).create().startCommand(0, 1);
            }
        }
        assertTrue(logged("GTIntentService", "onReceiveClientId -> clientid = "));
    }

    @Test
    public void pagesOfBothActivitiesGoToStatistics() {
        // Pausing each activity after setup should log both a page start and a page end to
        // statistics.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        Robolectric.buildActivity(QRCodeReaderActivity.class).setup().pause();
        // MainActivity is reported under the page name WebViewActivity.
        for (String page : new String[]{"WebViewActivity", "QRCodeReaderActivity"}) {
            assertTrue(logged("StatService", "page start " + page));
            assertTrue(logged("StatService", "page end " + page));
        }
    }

    @Test
    public void theOptionsMenuIsInflated() {
        start();
        // onCreateOptionsMenu must return true for the menu to be shown.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    /**
     * True if any log under the tag contains the text; logs collect for the whole test.
     */
    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    /**
     * Encodes the text as a 200 by 200 QR matrix and paints each set module black and each other
     * pixel white, so the bitmap decodes back to the same text.
     */
    static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
