/*
 * Runs a camera barcode capture fragment and lets the user decide what to do with each code it
 * reads. A confirm dialog shows the raw value. Accepting returns https links on the shop or
 * payment hosts to the caller as a "url" extra with RESULT_OK and finishes, and opens any other
 * value in an external app. Cancelling just closes the dialog. Time spent in the activity is
 * reported to StatService between resume and pause.
 */
package cn.weldaren.shop;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;
import java.util.Locale;

/**
 * Reads QR codes with the camera and hands shop and payment links back to the caller.
 */
public class QRCodeReaderActivity extends android.support.v7.app.c
        implements b.a.a.c {

    /**
     * The most recently shown confirm dialog, kept so onDestroy can dismiss it.
     */
    AlertDialog dialog;

    /**
     * Exact or subdomain host match, ignoring case; for example, "pay.unionpaysecure.com" matches
     * "unionpaysecure.com".
     */
    private static boolean isHostInDomain(String url, String... domains) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message is the raw scanned value followed by the detected text; the value is shown even
     * when it is not a link.
     */
    private void showConfirmDialog(final String content) {
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        // get localized strings from resources.

        String confirmText = getResources().getString(R.string.confirm);
        String displayText = getResources().getString(R.string.display);
        String detectedText = getResources().getString(R.string.detected);
        String cancelText = getResources().getString(R.string.cancel);

        // message and title
        alertbox.a(confirmText);
        alertbox.b(content+detectedText);

        // set display button
        alertbox.a(displayText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if(content.startsWith("https://") && (isHostInDomain(content, "spgk-ec.cn") ||
                        (content.startsWith("https://mcashier.") &&
                                isHostInDomain(content, "95516.com", "unionpaysecure.com")) ||
                        isHostInDomain(content, "unionpaysecure.com"))
                        ) {

                    Intent output = new Intent();
                    output.putExtra("url", content);
                    // MainActivity's request-code-1001 branch loads this URL in its WebView.
                    setResult(RESULT_OK, output);
                    finish();
                }
                else{
                    // A value no app can handle, such as plain text, shows an error toast and
                    // keeps this activity open.
                    Uri uri = Uri.parse(content);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(QRCodeReaderActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // set cancel button
        alertbox.b(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        // display box
        this.dialog = alertbox.b();
        this.dialog.show();
    }

    /**
     * Callback for barcode when we read the barcode under the focus area
     */
    @Override
    public void a(final Barcode barcode) {

        Log.d("BarcodeMain", "Barcode read: " + barcode.d_3);

        // runOnUiThread makes sure the dialog is built on the UI thread, whichever thread delivers
        // the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(barcode.d_3);
            }
        });
    }

    @Override
    public void a(Barcode barcode, final List<com.google.android.gms.samples.vision.barcodereader.a_2> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultValue = "Code selected : ";

                for (int i = 0; i < list.size(); i++) {
                    Barcode barcode = list.get(i).a();
                    // The right-hand side adds i + 1 as a number before joining strings, so two
                    // codes give "Code selected : 1. A\n2. B\n".
                    resultValue += i + 1 + ". " + barcode.d_3 + "\n";
                }

                new AlertDialog.Builder(QRCodeReaderActivity.this).a("code retrieved").b(resultValue).c();
            }
        });

    }

    /**
     * Barcode detected in the camera view
     *
     * @param detectedItems containing coordinated of highlighted barcode
     */
    @Override
    public void a(SparseArray<Barcode> detectedItems) {
    }

    @Override
    public void a(String reason) {
    }

    //==============================================================================================
    // Activity Methods

    /**
     * Initializes the UI and hooks this activity up to the barcode capture fragment.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrcodereader);

        BarcodeCapture barcode = (BarcodeCapture)
                e().a(R.id.barcode);
        barcode.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.dialog != null) {
            // Dismissing here stops a dialog from outliving its destroyed activity's window.
            this.dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        StatService.onPageEnd(this, "QRCodeReaderActivity");
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "QRCodeReaderActivity");
    }
}
