package com.brilaren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Sets up a WebView for in-app pages: JavaScript on, links open inside the WebView, progress and
 * page title shown while loading.
 */
public class WebViewUtil {

	/** type: url is an address to load */
	public static final int TYPE_URL = 0;
	/** type: url is HTML text to show */
	public static final int TYPE_HTML = 1;

	private Context context;

	public WebViewUtil(Context context) {
		this.context = context;
	}

	/**
	 * @param url         the address (TYPE_URL) or the HTML text (TYPE_HTML)
	 * @param progressBar shows the load progress and hides at 100, may be null
	 * @param webView     the view to set up
	 * @param type        TYPE_URL or TYPE_HTML
	 */
	public void setWebView(String url, final ProgressBar progressBar,
			WebView webView, int type) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// web pages stay in this WebView
					return false;
				}
				// tel:, mailto: ... go to the app that handles them
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(newProgress >= 100 ? View.GONE
							: View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (context instanceof Activity && title != null) {
					((Activity) context).setTitle(title);
				}
			}
		});
		if (url == null) {
			return;
		}
		if (type == TYPE_HTML) {
			webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		} else {
			webView.loadUrl(url);
		}
	}
}
