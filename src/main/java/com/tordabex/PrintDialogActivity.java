package com.tordabex;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.AppHelper;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PrintDialogActivity extends AppCompatActivity {

	private WebView webView;
	/**
	 * The WebViewClient callbacks write this and the bridge methods read it, and WebView calls
	 * bridge methods on a separate thread; volatile makes the latest URL visible to that thread.
	 */
	private volatile String currentPageUrl;
	Intent intent;

	private boolean isPrintDialogPage() {
		String url = currentPageUrl;
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "www.google.com".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// 65743 matches the scanner request started in shouldOverrideUrlLoading.
		if (requestCode == 65743 && resultCode == RESULT_OK) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			String scheme = contents == null ? null : Uri.parse(contents).getScheme();
			// Only http and https scan results are loaded; other schemes and a missing result are
			// ignored.
			if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
				webView.loadUrl(contents);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_dialog);
        AppHelper.getInstance().applyLanguage();
		try {
			MainApp.getInstance().getTracker().setScreenName("Order Details Screen - AndroidPrintDialog");
			MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			Timber.e(e);
		}

		webView = (WebView) findViewById(R.id.webview);
		intent = getIntent();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PrintWebViewClient());
		// The name must match window.AndroidPrintDialog in the script that onPageFinished injects.
		webView.addJavascriptInterface(new PrintDialogJsInterface(), "AndroidPrintDialog");
		webView.loadUrl("https://www.google.com/cloudprint/dialog.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	final class PrintDialogJsInterface {

		@JavascriptInterface
		public String getType() {
			if (!isPrintDialogPage()) {
				return "";
			}
			return intent.getType();
		}
		
		@JavascriptInterface
		public String getTitle() {
			if (!isPrintDialogPage()) {
				return "";
			}
			// The extras must contain "title". Decoding turns, for example, "Order%20100" into
			// "Order 100"; on a decode error the raw text is kept.
			String name = intent.getExtras().getString("title");
			// Title is passed URL-encoded
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Timber.e(e);
			}
			return name;
		}

		@JavascriptInterface
		public String getContent() {
			if (!isPrintDialogPage()) {
				return "";
			}
			try {
				ContentResolver contentResolver = getContentResolver();
				// The content URI from the intent is read in 4096-byte chunks until read returns
				// -1. The whole file is held in memory and then base64 encoded; an I/O failure
				// yields an empty string.
				InputStream inputStream = contentResolver.openInputStream(intent.getData());
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int bytesRead = inputStream.read(buffer);
				while (bytesRead >= 0) {
					bytes.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
				inputStream.close();
				bytes.flush();
				return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
			} catch (IOException e) {
				Timber.e(e);
				return "";
			}
		}

		@JavascriptInterface
		public String getEncoding() {
			// Must agree with the Base64 encoding used by getContent.
			return "base64";
		}

		@JavascriptInterface
		public void onPostMessage(String message) {
			// The page posts a message starting with "cp-dialog-on-close" when the dialog closes.
			if (message.startsWith("cp-dialog-on-close")) {
				finish();
			}
		}
	}

	private final class PrintWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// If no scanner app is installed, the URL is loaded in the view instead.
			if (url.startsWith("http://zxing.appspot.com")) {
				Intent intent = new Intent(
						"com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				try {
					startActivityForResult(intent, 65743);
				} catch (ActivityNotFoundException e) {
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recording the URL as soon as loading starts keeps the bridge's host check in step
			// with the page being loaded.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			currentPageUrl = url;
			// Script is injected only when the finished URL is exactly the dialog page; the
			// document is set first, then the message listener is added.
			if ("https://www.google.com/cloudprint/dialog.html".equals(url)) {
				view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(window.AndroidPrintDialog.getType(),window.AndroidPrintDialog.getTitle(),window.AndroidPrintDialog.getContent(),window.AndroidPrintDialog.getEncoding()))");
				view.loadUrl("javascript:window.addEventListener('message',function(evt){window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
			}
		}
	}
}
