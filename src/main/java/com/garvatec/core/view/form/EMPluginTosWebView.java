/*
 * Shows a terms-of-service page by URL, reusing the parent's full WebView setup and clients with
 * no form attached. doShow binds the same layout views; when offline it shows a message and goes
 * back, otherwise it loads the URL. The menu action only navigates back. A load error reported by
 * the parent's view client is handed to the activity's onHandleTosXml.
 */
package com.garvatec.core.view.form;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;
import com.garvatec.core.util.EMMasterUtil;

public class EMPluginTosWebView extends EMPluginFormWebView {
	public static final String TAG = "EMTosWebView";
	
	private String mUrl = "";

	public EMPluginTosWebView(EMCorePluginActivityAbstract activity, String url) {
		super(activity, null);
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
		
		if(!EMMasterUtil.isInternetConnected(activity)) {
			EMMasterUtil.showMessage(activity, activity.getString(R.string.check_internet_connection));
			activity.onBackPressed();
			return;
		}
		
		// A null URL leaves the layout showing an empty WebView.
		if(mUrl == null) return;
		initWebView(mUrl);
	}

	/**
	 * Method invoked if there was an error
	 * during webview loading
	 */
	@Override
	public void onReceivedErrorHandle(String description) {
		activity.onHandleTosXml();
	}
}
