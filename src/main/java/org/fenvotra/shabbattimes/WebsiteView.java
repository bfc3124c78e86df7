/*
 * Displays an article in a WebView by loading the base url followed by the headerArticleId extra,
 * and reports the load to analytics. Without extras nothing loads. If the key is missing, the id
 * stays 0, so "0" is appended. Links the page opens are loaded in the same view, and JavaScript is
 * enabled. onResume records the screen view.
 */
package org.fenvotra.shabbattimes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Web screen that shows the article given by its headerArticleId
 */
public class WebsiteView extends ActionBarActivity {
	private final String url = "http://articles.example/";
	private int headerArticleId;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_view);
		Bundle bundle = this.getIntent().getExtras();

		// Set up the web view and load the article
		if (bundle != null) {
			WebView mWebView = (WebView) this.findViewById(R.id.webview);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loads the link in this WebView itself, so the user stays inside the
					// activity.
					view.loadUrl(url);
					return false;
				}
			});
			mWebView.getSettings().setJavaScriptEnabled(true);

			if (bundle.containsKey("headerArticleId")) {
				this.headerArticleId = bundle.getInt("headerArticleId");
			}

			// The int is appended as decimal digits; for example, id 87131 gives the base url plus
			// "87131".
			mWebView.loadUrl(url + headerArticleId);
			((COApplication) this.getApplicationContext()).getTracker(COApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Internal Browser").setAction("Loading Url").setLabel(url + headerArticleId).build());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Tracker t = ((COApplication) this.getApplication()).getTracker(COApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Web Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
