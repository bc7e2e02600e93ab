/*
 * Shows a terms-of-service page through the EMFormWebView base, built from a controller rather
 * than an activity. doShow hides the progress widgets; when offline it shows a message and goes
 * back, otherwise it calls this class's own initWebView. That method only loads the URL, attaches
 * a default WebViewClient and enables JavaScript, skipping the parent's settings and clients.
 */
package com.garvatec.core.view.form;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.util.EMMasterUtil;

public class EMTosWebView extends EMFormWebView {
	public static final String TAG = "EMTosWebView";
	
	private String mUrl;

	public EMTosWebView(EMCoreControllerInterface controller, String url) {
		super(controller, null);
		this.mUrl = url;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public boolean handleMenuSelect() {
		if(getMenuAction().equals("MENU_ACTION_BACK"))
			activity.onBackPressed();
		
		return true;
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.webview);
		webView = (WebView) activity.findViewById(R.id.webview);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		textView = (TextView) activity.findViewById(R.id.textViewProgressBar);
		
		// Hidden up front because initWebView here attaches no chrome client that would update
		// them.
		if(progressBar != null) progressBar.setVisibility(View.GONE);
		if(textView != null) textView.setVisibility(View.GONE);
		
		if(!EMMasterUtil.isInternetConnected(activity)) {
			EMMasterUtil.showMessage(activity, activity.getString(R.string.check_internet_connection));
			activity.onBackPressed();
			return;
		}
		
		if(mUrl == null) return;
		initWebView(mUrl);
	}

	@Override
	protected void initWebView(String url) {
		webView.loadUrl(url);
		// A plain WebViewClient makes links open inside this WebView rather than in an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
	}

}
