/*
 * Shows a web page whose address comes from the "url" intent extra, passed through ServerUrl.swap
 * and set up by WebViewUtil. The chrome client confirms JavaScript alerts without a dialog and,
 * when loading reaches 100, hides the progress bar and uses the page title as the action bar
 * title. Back steps through the WebView history before closing.
 */
package com.brilaren.home.activity;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.util.WebViewUtil;
import com.telterel.util.ServerUrl;

public class HtmlActivity extends BeeBaseActivity {

	WebView webView;

	ProgressBar progressBar;

	@Override
	protected int getContentView() {
		return R.layout.act_html;
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebViewUtil webViewUtil = new WebViewUtil(context);
		String url = getIntent().getStringExtra("url");
		// The URL is passed through ServerUrl.swap before WebViewUtil loads it into webView.
		webViewUtil.setWebView(ServerUrl.swap(context, url), null, webView, 0);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming and returning true lets the page continue without showing a dialog.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and the page's own title replaces the empty title from
				// getActionBarTitle.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					setActionBarTitle(view.getTitle());
				}
			}

		});
	}

	@Override
	protected String getActionBarTitle() {
		// Empty until the page finishes loading.
		return "";
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected void onKeyBack() {
		// Back goes to the previous page while there is one, and finishes the activity only on the
		// first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
