package com.brilaren.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Sets up a WebView for in-app pages: JavaScript on, links open inside the WebView.
 */
public class WebViewUtil {

	public WebViewUtil(Context context) {
	}

	/**
	 * @param url         the address to load
	 * @param progressBar not used, may be null
	 * @param webView     the view to set up
	 * @param type        not used
	 */
	public void setWebView(String url, final ProgressBar progressBar,
			WebView webView, int type) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport with overview mode scales a page laid out wider than the screen to fit its
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// With a null url the view is only set up.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
