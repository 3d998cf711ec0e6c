/*
 * Hosts the shop's web pages in a WebView and links them to native features: QR scanning, image
 * picking and caching, multipart upload, and push setup. onCreate sets up the action bar, the
 * WebView clients and the JavaScript bridge named "Android". It then loads the URL last saved in
 * the "history" preferences, or the base URL if none is saved. Public methods such as startQrScan,
 * openImagePicker and openFileChooser start other activities, and onActivityResult sorts their
 * results by request code: 3 for a QR image to decode, 2 for an upload image to cache, 1 for the
 * WebView file chooser, and 1001 for a camera scan. uploadImage later posts the cached file, and
 * results reach the page through javascript: URLs that are always run on the WebView's thread.
 */
package cn.weldaren.shop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.e;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.weldaren.shop.dialog.InfoDialogFragment;
import cn.weldaren.shop.webView.AndroidBridge;
import cn.weldaren.shop.webView.CustomSwipeRefreshLayout;
import cn.weldaren.shop.webView.CustomWebChromeClient;
import cn.weldaren.shop.webView.ImageCacheUtil;
import cn.weldaren.shop.webView.MultipartForm;

import com.baidu.mobstat.StatService;
import com.google.android.gms.vision.barcode.Barcode;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
		extends android.support.v7.app.c
		implements CustomSwipeRefreshLayout.ScrollUpCallback {

    /**
     * Passed to PushManager.initialize both when the storage permission is already granted and
     * after the permission result; onResume passes PushService.class directly instead.
     */
    private Class<?> pushServiceClass = PushService.class;
	private Drawable backArrow;
	private SharedPreferences prefs;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * Request code used by openFileChooser; the matching branch of onActivityResult caches the
	 * picked image for uploadImage.
	 */
	protected final int pickerRequestCode = 2;
	/**
	 * Read by the pre-Lollipop request-code-1 branch, which delivers a single Uri and then clears
	 * it; while it is null that branch only forwards to super.
	 */
	private ValueCallback<Uri> filePathCallback;
	/**
	 * Pending callback from onShowFileChooser. onActivityResult answers it once and sets it to
	 * null, so each chooser request gets exactly one reply.
	 */
	private ValueCallback<Uri[]> filePathCallbackLollipop;
	/**
	 * Set true once an upload image has been cached and reset by uploadImage; uploadImage itself
	 * checks that cache.jpg exists, not this flag.
	 */
	private boolean imageSelected;

	WebView webView;
	private CustomSwipeRefreshLayout swipeRefresh;

	/**
	 * Opens the content URI read-only, decodes the whole image at full size and closes the
	 * descriptor. BitmapFactory returns null when the data is not a decodable image.
	 */
	private Bitmap decodeBitmap(Uri uri) throws IOException {
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
		FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
		Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
		parcelFileDescriptor.close();
		return image;
	}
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
	 * Returns the installed package's versionName, or the empty string if the package lookup
	 * throws NameNotFoundException.
	 */
	private static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Hands the bitmap to b.a.a.a_2.a together with an anonymous callback. Only the SparseArray
	 * overload acts on results; the other overloads just log or do nothing.
	 */
	private void scanQrCode(Bitmap bitmap) {
		b.a.a.a_2.a(
				this,
				bitmap,
				0,
				new b.a.a.c() {

					@Override
					public void a(SparseArray<Barcode> barcodeSparseArray) {
						// An empty array means no code was found in the image.
						if(barcodeSparseArray.size() == 0) {
							Toast.makeText(context, R.string.qr_format_error, Toast.LENGTH_LONG).show();
						}
						else{
							Log.e("kek", "onBitmapScanned: " +
									barcodeSparseArray.toString());
							// Only the first detected code is used. A null entry becomes "", which
							// then fails the https check and shows the format error.
							final String url =
									barcodeSparseArray.valueAt(0) != null ?
										barcodeSparseArray.valueAt(0).c_3 : "";
							ScanResultDialog resultDialog = ScanResultDialog.newInstance(
									url, R.string.detected, R.string.display);
							resultDialog.setPositiveListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Only https links on spgk-ec.cn or its subdomains load in the
									// WebView. Payment hosts that shouldOverrideUrlLoading would
									// allow are rejected here.
									if(url.startsWith("https://") && isHostInDomain(url, "spgk-ec.cn")) {
										webView.loadUrl(url);
									}
									else {
										Toast.makeText(context, R.string.qr_format_error, Toast.LENGTH_LONG).show();
									}
								}
							});
							// Cancelling only closes the dialog.
							resultDialog.setNegativeListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							resultDialog.show(getFragmentManager(), "dialog_fragment");
						}
					}

					@Override
					public void a(String reason) {
						Log.e("kek", "onRetrievedFailed: " +reason);
					}

					@Override
					public void a(Barcode barcode) {
						Log.e("kek", "onRetrieved: " +barcode.d_3 + "; " +barcode.c_3);
					}

					@Override
					public void a(Barcode barcode,
							List<com.google.android.gms.samples.vision.barcodereader.a_2> list) {
					}
				}
		);

	}

	/**
	 * Backslashes are escaped before quotes. In the reverse order, the backslashes added for
	 * quotes would be doubled again. For example, a'b becomes a\'b here, not a\\'b. The page's
	 * setFileUri receives the value prefixed with "uri : ".
	 */
	private void showFileUri(String uri) {
		// escape the value so it stays inside the JavaScript string literal
		webView.loadUrl("javascript:setFileUri('uri : "
				+ uri.replace("\\", "\\\\").replace("'", "\\'") + "');");
	}
	/**
	 * Request code 0 is the code that onRequestPermissionsResult uses to start the push SDK once
	 * the user answers.
	 */
	private void requestStoragePermission() {

		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
	}

	/**
	 * Posting to the WebView moves loadUrl onto the WebView's own thread, so this can be called
	 * from any thread.
	 */
	private void showSuccess() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:showSuccess();");
			}
		});
	}

	private void showError() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:showError();");
			}
		});
	}

	/**
	 * Posts the image cached by the request-code-2 branch to base_url plus data's "postUrl". It
	 * attaches the WebView's cookies for that URL so the request carries the page's session. Every
	 * key in data, including postUrl itself, becomes a form field, and "token" is renamed
	 * "_token". Each value is cast to String, so values must be strings. For example,
	 * {"postUrl":"/up","token":"t","id":"5"} sends _token=t, id=5 and postUrl=/up, plus the file
	 * part.
	 */
	public void uploadImage(JSONObject data) {
		if(!new File(context.getCacheDir()+"/cache.jpg").exists()) {
				showError();
				return;
		}
		String url = getString(R.string.base_url);
		String uploadUrl = null;
		String cookies = null;
		try {
			// A missing "postUrl" throws JSONException here, which shows the page error and leaves
			// imageSelected unchanged.
			uploadUrl = url + (String) data.get("postUrl");
			cookies = CookieManager.getInstance().getCookie(uploadUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			showError();
			return;
		}
		Iterator<String> it = data.keys();
		try{
			MultipartForm multipartForm = new MultipartForm(uploadUrl, "UTF-8", cookies);
			while (it.hasNext()) {
				String key = it.next();
				if (key.equals("token")) {
					multipartForm.addFormField("_token", (String) data.get(key));
				}
				else {
					multipartForm.addFormField(key, (String)data.get(key));
				}
			}
			multipartForm.addFilePart("file", new File(context.getCacheDir()+"/cache.jpg"));
			// Success is reported to the page only when finish returns without throwing.
			Log.d("", multipartForm.finish().toString());
			showSuccess();
			Toast.makeText(context, getString(R.string.data_sent), Toast.LENGTH_LONG).show();
		} catch (JSONException e){
			Log.e("ERROR", e.getMessage());
			showError();
		} catch (IOException e) {
			Log.e("ERROR", e.getMessage());
			showError();
		}
		// Reached after both success and caught failures, so a failed upload still clears the
		// flag.
		imageSelected = false;
	}

	void noop() {

	}

	/**
	 * Registered with swipeRefresh in onCreate; returns true whenever the page is scrolled below
	 * its top.
	 */
	@Override
	public boolean canChildScrollUp() {
	    return webView.getScrollY() > 0;
	}

	public void showInfoDialog() {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
	    infoDialog.show(getFragmentManager(), "");
	}

	/**
	 * Opens QRCodeReaderActivity with request code 1001. Its "url" extra comes back to
	 * onActivityResult, which loads it in the WebView.
	 */
	public void startQrScan() {
		StatService.onEventStart(this, "menu", "QrButton");
		Intent switchActivityIntent = new Intent(
				getApplication(),
				QRCodeReaderActivity.class
		);
		startActivityForResult(switchActivityIntent, 1001);
	}

	/**
	 * Request code 3 sends the picked image to scanQrCode for decoding, not to the upload cache.
	 */
	public void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 3);
	}
	/**
	 * The version name is inserted between single quotes without escaping.
	 */
	public void showVersionInfo2() {
		String currentVersion = getVersionName(this);
		webView.loadUrl("javascript:showVersionInfo('"+currentVersion+"');");
	}

	/**
	 * Below API 23, permissions are granted at install, so the chooser opens directly. On newer
	 * systems READ_EXTERNAL_STORAGE must be granted first, and the request's answer arrives
	 * through onRequestPermissionsResult.
	 */
	public void pickImageWithPermission() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			openFileChooser();
		} else {
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				PermissionHelper.requestReadStoragePermission(this);
			} else {
				openFileChooser();
			}
		}
	}

	// the action to carry out after user gets back to app from an external activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			returnedIntent) {
		// we use this method for actions that need to handle the bitmap or uri
		// from returned intents like the bitmap decoder (qr code image scanner)
		// and the custom image/file poster.
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// QR image branch: decoding failures show an error toast instead of scanning.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// QR CODE IMAGE RETRIEVED
			if (returnedIntent != null) {
				Uri imageUri = returnedIntent.getData();
				Log.i("", "Uri: " + imageUri.toString());
				try {
					scanQrCode(decodeBitmap(imageUri));
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		} else if(requestCode == 1000 &&
				resultCode == RESULT_OK) {
		} else if (requestCode == pickerRequestCode && resultCode == RESULT_OK) {
			// FILE/IMAGE UPLOAD RETURN, CACHES THE FILE FROM THE URI.
			Uri imageUri = returnedIntent.getData();
			// The page sees the URI before caching starts. The stream is opened only to confirm
			// the URI is readable, and the image is cached only when a stream comes back.
			showFileUri(imageUri.toString());
			try {
				InputStream imageStream = context.getContentResolver().openInputStream(returnedIntent.getData());
				if (imageStream != null) {
					// Process if file loaded properly
					imageSelected = true;
					ImageCacheUtil.cacheImage(returnedIntent.getData(), context);
					Toast.makeText(context, getString(R.string.image_ready), Toast.LENGTH_LONG).show();
					imageStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// Lollipop and later use the array callback stored by onShowFileChooser; older systems
			// use the single-Uri callback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (filePathCallbackLollipop == null) {
					super.onActivityResult(requestCode, resultCode, returnedIntent);
					return;
				}
				// Null is delivered on cancel or missing data as well. Because onShowFileChooser
				// returned true, the WebView expects every request to be answered through this
				// callback.
				Uri[] results = null;

				// Check that the response is a good one
				if (resultCode == RESULT_OK) {
					String dataString = returnedIntent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}

				filePathCallbackLollipop.onReceiveValue(results);
				// Clearing the callback makes it single-use, and a later stray result reaches the
				// null check above.
				filePathCallbackLollipop = null;
			} else {
				if (filePathCallback == null) {
					super.onActivityResult(requestCode, resultCode, returnedIntent);
					return;
				}

				// Check that the response is a good one
				Uri result = resultCode == RESULT_OK && returnedIntent != null ? returnedIntent.getData() : null;
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		} else if (requestCode == 1001 &&
				resultCode == RESULT_OK) {
			// The URL was already limited to the shop and payment hosts by QRCodeReaderActivity
			// before it returned RESULT_OK.
			String url = returnedIntent.getStringExtra("url");
			webView.loadUrl(url);
		}
	}
	/** Initializing the app **/
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Kept so anonymous listeners and toasts can reach the activity.
		context = this;
		// Remote WebView debugging is turned on only for debuggable builds on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Display the tutorial when the app is first run.
		if (!e.a((Context) this)) {
			// Request code 1000 has an empty branch in onActivityResult, so the tutorial's result
			// is ignored.
			Intent tourIntent = new Intent(
					getApplication(),
					TutorialActivity.class
					);
			startActivityForResult(tourIntent, 1000);
		}
		e.a(this);
		// Setting up the app action bar
		f().e(true);
		f().d(false);
		f().a((Drawable) null);
		f().b(true);
		f().a(false);
		f().c(true);

		// This is the back arrow icon that only shows up
		// if there is a page history to go back to.
		backArrow = getResources().getDrawable(R.drawable.arrow_back);
		// SRC_ATOP tints the arrow's opaque pixels with colorTutorial and keeps its shape.
		backArrow.setColorFilter(getResources().getColor(R.color.colorTutorial), PorterDuff.Mode.SRC_ATOP);

		// attaching the custom action bar layout.
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v = inflater.inflate(R.layout.custom_action_bar_views, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// The inflated view fills the whole action bar, and findViewById later finds the
		// action_bar_icon inside it.
		f().a(v, lp);

		// Code for the custom loading progress bar.
		progressBar = findViewById(R.id.progressBar);

		// Starts false on every creation, so it never carries over a previous instance's cached
		// image.
		imageSelected = false;
		//import webview from the layout
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		// Page scripts reach the bridge as window.Android. The bridge is given this activity, so
		// it can call its public methods.
		webView.addJavascriptInterface(new AndroidBridge(getApplicationContext(),
				this), "Android");

		String ua = webView.getSettings().getUserAgentString();
		String version = getVersionName(this);
		// Appends " ver/" and the version name to the default agent, for example "... ver/2.1", so
		// every page request carries the app version.
		webView.getSettings().setUserAgentString(ua+" ver/"+version);

		webView.setWebChromeClient(new CustomWebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100 and fills the bar while a page loads.
				progressBar.setProgress(progress);
				super.onProgressChanged(view, progress);
			}
			//	Needed some features to be enabled to support the option for html <button> uploads.

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Any earlier request still pending is answered with null first, so it is not left
				// open when it is replaced.
				if(filePathCallbackLollipop != null) {
					filePathCallbackLollipop.onReceiveValue(null);
				}
				filePathCallbackLollipop = filePathCallback;

				// The intent always asks for images and ignores the page's fileChooserParams. Its
				// answer comes back on request code 1.
				Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
				chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
				chooserIntent.setType("image/*");
				startActivityForResult(chooserIntent, 1);
				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebView", "onPageFinished - " + url);

                super.onPageFinished(view, url);
				// The bar is hidden when a page finishes and shown again in onPageStarted.
				progressBar.setVisibility(View.GONE);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                Log.d("WebView", "coookie - " + (cookieManager.getCookie(url) != null));

				// swipeRefresh is assigned later in onCreate; this relies on page callbacks
				// arriving after onCreate has finished.
				swipeRefresh.setRefreshing(false);

                //configuring how to display the action bar log and back arrow.
                if (webView.canGoBack()) {
                    f().b(backArrow);
                } else {
                    f().b(null);
                }
            }

			/**
			 * Update application preferences with the url we are currently on.
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				// prefs is also assigned after the client is set. Every page start, including
				// redirects, overwrites "url", so the next launch reopens the last page started.
				SharedPreferences.Editor editor = prefs.edit();

				editor.putString("url", url);
				editor.apply();
			}

			/**
			 * These two hooks allow to implement custom error handling after each
			 * error (on displaying a web resource).
			 */

			@Override
			public void onReceivedError(
					WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(WebView view,
											WebResourceRequest request,
											WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			/** This hook captures every link press in the page: only our web domain and the
			 * payment pages load inside the app, PDFs open in a viewer and other links
			 * open externally.**/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Hosts on this list stay inside the app; every other URL, including ones with no
				// host, goes to an external app.
				if (isHostInDomain(url, "spgk-ec.cn", "95516.com",
                        "unionpaysecure.com")) {
					// Only exact ".pdf" endings match, so a PDF link followed by a query string
					// loads in the WebView.
					if(url.endsWith(".pdf")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri pdfFileUri = Uri.parse(url);
						intent.setDataAndType(pdfFileUri, "application/pdf");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// PDF viewer isn't installed, open the url without the pdf type
							try {
								// setData clears the type set earlier, so the second attempt lets
								// any viewer of the URL handle it.
								intent.setData(pdfFileUri);
								startActivity(intent);
							} catch (ActivityNotFoundException e2) {
								Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
							}
						}
						return true;
					}
					// Returning false lets the WebView load the page itself.
					return false;
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, getString(R.string.error), Toast.LENGTH_LONG).show();
					}
					// Returning true stops the WebView from loading the URL even when no app could
					// open it.
					return true;
				}
			}
		});

		// reads the prefs to load the last visited page
		prefs = getSharedPreferences("history", MODE_PRIVATE);
		// The empty default means no page has started yet, so the base URL loads instead.
		String loadPage = prefs.getString("url", "");
		if (loadPage.length() > 0){
			webView.loadUrl(loadPage);
		}else{
			webView.loadUrl(getString(R.string.base_url));
		}
		// When clicking the action bar icon this will load the home page
		ImageView iconView = findViewById(R.id.action_bar_icon);
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				webView.loadUrl(getString(R.string.base_url));
			}
		});

		swipeRefresh = findViewById(R.id.refresh);
		swipeRefresh.setCanChildScrollUpCallback(this);
		// Pull-to-refresh starts disabled; the callback is registered regardless.
		swipeRefresh.setEnabled(false);

		StatService.setDebugOn(false);

        PackageManager pkgManager = getPackageManager();

        // 读写 sd card 权限非常重要, android6.0默认禁止的, 建议初始化之前就弹窗让用户赋予该权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // On API 23 and later without storage permission, push initialization waits for the
        // request-code-0 answer in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission) {
            requestStoragePermission();
        } else {
			PushManager.getInstance().initialize(
					getApplicationContext(),
					pushServiceClass
			);
		}
		// The intent service is registered on every creation, whichever branch ran above.
		PushManager.getInstance().registerPushIntentService(
				getApplicationContext(),
				PushIntentService.class
		);
	}
	//menu inflation, add some activity options here
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	// handle the runtime permissions request results
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// PermissionHelper receives every result and sorts out its own request codes.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// File selector permission
		PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
		// getui sdk permissions
		if (requestCode == 0) {
			// Both branches initialize the push SDK; the only difference is the warning log.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
			} else {
				Log.e("WebView", "We highly recommend that you need to grant the special " +
						"permissions before initializing the SDK, otherwise some "
						+ "functions will not work");
				PushManager.getInstance().initialize(
						getApplicationContext(),
						pushServiceClass
				);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The back key walks the page history first and falls back to the default behaviour only when
	 * there is none.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//prev page functionality
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button is the back arrow shown in onPageFinished, so it also walks the page
		// history.
		switch (item.getItemId()) {
			case android.R.id.home:
				webView.goBack();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Goes through the system chooser with request code 2, so the picked image is cached for
	 * uploadImage, not scanned.
	 */
	void openFileChooser() {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "File Chooser"), pickerRequestCode);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so the time spent in this
		// activity is tracked.
		StatService.onPageEnd(this, "WebViewActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "WebViewActivity");
		// Runs on every resume, in addition to the initialization done in onCreate or after the
		// permission result.
		PushManager.getInstance().initialize(
				getApplicationContext(),
				PushService.class
		);
	}

}
