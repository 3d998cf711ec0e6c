/*
 * Drives QRCodeReaderActivity by feeding bitmaps straight to its barcode fragment's frame callback
 * and answering the dialog that appears. Shop and payment links return to the caller in a url
 * extra with RESULT_OK. Other content opens outside through ACTION_VIEW, and several codes in one
 * frame are listed together. SHOP, idle and qr come from MainActivityTest.
 */
package cn.weldaren.shop;

import static android.app.Activity.RESULT_OK;
import static cn.weldaren.shop.MainActivityTest.SHOP;
import static cn.weldaren.shop.MainActivityTest.idle;
import static cn.weldaren.shop.MainActivityTest.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderActivityTest {

    private QRCodeReaderActivity scanner;

    /**
     * Each scan builds a new scanner activity and returns the newest alert dialog, which the frame
     * should have opened.
     */
    private AlertDialog scan(Bitmap frame) {
        scanner = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        ((BarcodeCapture) scanner.getFragmentManager().findFragmentById(R.id.barcode)).onFrame(frame);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent display(String content) throws Exception {
        AlertDialog dialog = scan(qr(content));
        // The title is the confirm string, and the message is the decoded text followed by the
        // detected string.
        assertEquals(scanner.getString(R.string.confirm), shadowOf(dialog).getTitle().toString());
        assertEquals(content + scanner.getString(R.string.detected), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the positive button posts has run before the result is read.
        idle();
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void aShopCodeReadByTheCameraLoadsInTheShop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startQrScan();
        // The first start also opens the tour, which must leave the queue before the scanner
        // intent is read.
        shadowOf(main).getNextStartedActivity(); // the tour
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent result = display(SHOP + "/item/3");
        assertEquals(RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
        // Passing the scanner's result to MainActivity makes its WebView load the scanned link.
        shadowOf(main).receiveResult(scanIntent, RESULT_OK, result);
        assertEquals(SHOP + "/item/3", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void shopAndPaymentCodesComeBackOthersOpenOutside() throws Exception {
        // Subdomains of the shop and the two payment hosts return the link in the url extra.
        for (String url : new String[]{"https://m.spgk-ec.cn/a", "https://mcashier.95516.com/pay",
                "https://pay.unionpaysecure.com/p"}) {
            assertEquals(url, display(url).getStringExtra("url"));
        }
        for (String content : new String[]{"https://www.95516.com/pay", "https://example.com/",
                "http://pay.unionpaysecure.com/p"}) {
            display(content);
            assertEquals(content, shadowOf(scanner).getNextStartedActivity().getDataString());
        }
        // With checkActivities on, an intent that nothing handles throws, so plain text must be
        // shown and confirmed without an exception.
        shadowOf(scanner.getApplication()).checkActivities(true);
        display("plain text");
    }

    @Test
    public void severalCodesAreListed() throws Exception {
        // A 420-pixel-wide white frame holds two 200-pixel codes side by side, at x 0 and x 220,
        // with a 20-pixel gap between them.
        Bitmap frame = Bitmap.createBitmap(420, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(qr("one"), 0, 0, null);
        canvas.drawBitmap(qr("two"), 220, 0, null);
        String list = shadowOf(scan(frame)).getMessage().toString();
        // Both decoded texts appear in the one dialog message.
        assertTrue(list, list.contains("one") && list.contains("two"));
    }
}
