package cn.weldaren.shop.webView;

import android.webkit.WebChromeClient;

/** The app's WebChromeClient; MainActivity adds the progress bar and the file chooser. */
public class CustomWebChromeClient extends WebChromeClient {
}
