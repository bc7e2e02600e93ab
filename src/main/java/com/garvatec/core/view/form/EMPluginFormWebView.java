/*
 * Shows a form's web survey in a WebView. doShow inflates the webview layout, reads the form's
 * "url" element and passes it to initWebView. initWebView configures the settings, loads the page
 * and attaches three things: a chrome client for progress, console and geolocation, a view client
 * that keeps navigation inside the WebView, and a JavaScript bridge named "Android". The view
 * client flags each page start so that the matching finish injects a width-capping script once.
 * handleWebResult turns a survey status, content id and token into the form's "result" value,
 * submits the form, then posts a rating dialog or a message to the UI thread. Subclasses reuse
 * initWebView and override onReceivedErrorHandle.
 */
package com.garvatec.core.view.form;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.dialog.EMSurveyRatingDialog;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMViewPlugin;

public class EMPluginFormWebView extends EMViewPlugin {
	public static final String TAG = "EMFormWebView";

	//UI
	protected WebView webView = null;
	protected ProgressBar progressBar;
	protected TextView textView;
	protected EMWebChromeClient mWebChromeClient = null;

	//MODELS
	private EMTForm form;

	/**
	 * form may be null, as subclasses pass it that way. doShow and handleMenuSelect dereference
	 * it, so those subclasses override both.
	 */
	public EMPluginFormWebView(EMCorePluginActivityAbstract activity, EMTForm form) {
		super(activity, null);
		this.form= form;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_SURVEY_FLAG";
	}

	@Override
	public boolean handleMenuSelect() {
		if(getMenuAction().equals("MENU_ACTION_SURVEY_FLAG")) {
			String contentId = form.find("content_id").value;
		}
		return true;
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.webview);
		webView = (WebView) activity.findViewById(R.id.webview);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		textView = (TextView) activity.findViewById(R.id.textViewProgressBar);
		
		String url = form.find("url").value;
		// With no url value, nothing is loaded and the layout stays on an empty WebView.
		if(url == null) return;
		initWebView(url);
	}
	
	/**
	 * Must run after doShow has bound webView, textView and progressBar, because the chrome client
	 * created here captures those views.
	 */
	protected void initWebView(String url) {
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically (true);

		// Resizes the window when the soft keyboard opens, so form fields near the bottom stay
		// reachable.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		webView.loadUrl(url);

		// Progress goes to the bar and label found in doShow. The URL is kept so geolocation
		// requests can be checked against it.
		mWebChromeClient = new EMWebChromeClient(activity, textView, progressBar, url);
		webView.setWebChromeClient(mWebChromeClient);

		//set up a custom client to open links inside the WebView as well
		webView.setWebViewClient(new EMWebViewClient(this));

		//Javascript injection
		webView.addJavascriptInterface(new EMWebAppInterface(), "Android");
	}

	public WebView getWebView() {
		return webView;
	}
	
	private static void logDebugMessage(EMCorePluginActivityAbstract activity, String message) {
		if(!EMCoreConstant.DEBUG) return;

	}

	/**
	 * Builds a multi-line snapshot of the WebView's state for debug logging. A null view yields
	 * the text "null", and the transition name is only added on API 21+, where getTransitionName
	 * exists.
	 */
	private static String getViewString(WebView view) {
		if(view == null) return "null";
		String str = "settings:" + view.getSettings();
		str += "\ntitles:" + view.getTitle();
		str += "\nurl:" + view.getUrl();
		str += "\noriginalTitle:" + view.getOriginalUrl();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			str += "\ntransitionName:" + view.getTransitionName();
		str += "\nprogress:" + view.getProgress();
		str += "\ntag:" + view.getTag();
		return str;
	}
	
	/**
	 * Keeps every link inside this WebView, runs the width script after each started page
	 * finishes, and forwards load errors to the enclosing view's onReceivedErrorHandle.
	 */
	private class EMWebViewClient extends WebViewClient {
		public static final String TAG = "EMWebViewClient";
		EMPluginFormWebView mWebView;
		/**
		 * Set by onPageStarted and cleared by onPageFinished, so the script runs once per started
		 * load even if finish fires more than once.
		 */
		boolean mRemoveWidthConstraints = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest  request) {
			// API 24+ delivers this request-based callback and older versions the string-based one
			// below. Each version guard ensures only one of them calls loadUrl, and returning true
			// stops the WebView's own navigation so the page is not loaded twice.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				view.loadUrl(request.getUrl().toString());
			}
			return true;
		}
		
		@Override@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				view.loadUrl(url);
			}
			return true;
		}
		
		//The following are the main callback functions called by WebViewClient
		//onPageStarted() onPageFinished() onLoadResource() shouldOverrideUrlLoading() onReceivedError()
		
		EMWebViewClient(EMPluginFormWebView mWebView) {
			this.mWebView = mWebView;
		}
		
		//onPageStarted : is called before the resources are loaded. The loading of the resources can be stopped by calling view.stopLoading()
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(EMCoreConstant.DEBUG) {
				String msg = "onPageStarted: " + getViewString(view);
				android.util.Log.d(TAG, msg);
				logDebugMessage(mWebView.activity, msg);
			}

			mRemoveWidthConstraints = true;
		}

		//onPageFinished : is called after all the resources have been loaded. It's safe to make changes to the UI in here with methods like view.loadUrl(" ...")
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(EMCoreConstant.DEBUG) {
				String msg = "onPageFinished " + getViewString(view);
				android.util.Log.d(TAG, msg);
				logDebugMessage(mWebView.activity, msg);
			}
			if(mRemoveWidthConstraints) {
				mRemoveWidthConstraints = false;
				// evaluateJavascript exists from API 19, so on older devices the width fix is
				// skipped.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript(getJSRemoveWidth(), null);
				}
			}
		}

		//onReceivedError() : to intercept an error that might occur while loading resources
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			EMLog.d(TAG, "onReceivedError desc" + description);
			EMLog.d(TAG, "onReceivedError code" + errorCode);
			EMLog.d(TAG, "onReceivedError failingUrl" + failingUrl);
			
			onReceivedErrorHandle(description);
		}
		
		/**
		 * The script walks every element and shrinks any inline width wider than the window to 96%
		 * of innerWidth. It sets each element's max-width to 92% of the screen width in
		 * density-independent pixels and turns on word wrapping. Example: 1080 pixels at density 3
		 * gives 360, so max-width becomes 360 - (360 * .08) = 331.2.
		 */
		private String getJSRemoveWidth() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			if(mWebView.activity != null) {
				mWebView.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			}
			String javaScript = "function removeWidthFromAllElements(){\tvar allElementTags = document.getElementsByTagName(\"*\");"
					+ "\tfor (var i = 0; i < allElementTags.length; i++)   {   \t"
					+ "if (parseInt(allElementTags[i].style.width, 10) > window.innerWidth)   \t{\t\t"
					+ "\tallElementTags[i].style.width = window.innerWidth - (window.innerWidth * .04);"
					+ "\t\t} "
					+ "\t\tallElementTags[i].style.maxWidth  = " + (displayMetrics.widthPixels / displayMetrics.density)
					+ " - (" + (displayMetrics.widthPixels / displayMetrics.density) + " * .08);"
					+ "\t\tallElementTags[i].style.wordWrap  =  'break-word';   }}removeWidthFromAllElements(); ";

			return javaScript;
		}
	}

	/**
	 * Static, so it holds only the references passed in and not the outer view.
	 */
	private static class EMWebChromeClient extends WebChromeClient {
		public static final String TAG = "EMWebChromeClient";
		private EMCorePluginActivityAbstract mActivity;
		private TextView mTextView;
		private ProgressBar mProgressBar;
		private String mUrl;

		EMWebChromeClient(EMCorePluginActivityAbstract activity, TextView textView, ProgressBar progressBar, String url) {
			mActivity = activity;
			mTextView = textView;
			mProgressBar = progressBar;
			mUrl = url;
		}

		public void onProgressChanged(WebView view, int progress) {
			// Updates are ignored once the activity is no longer valid or there is no progress
			// bar.
			if(!EMMasterUtil.isValidActivity(mActivity) || mProgressBar == null) return;

			mProgressBar.setProgress(progress);
			mTextView.setText(progress + " %");

			// The bar and percent label stay visible while loading and are hidden once progress
			// reaches 100.
			if(progress == 100) {
				mProgressBar.setProgress(progress);
				mTextView.setText(progress + " %");
				mProgressBar.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
			}
		}

		//Console Log
		public boolean onConsoleMessage(ConsoleMessage cm) {
			if(EMCoreConstant.DEBUG) {
				String msg = "onConsoleMessage: " + cm.message();
				android.util.Log.d(TAG, msg);
				logDebugMessage(mActivity, msg);
			}
			return super.onConsoleMessage(cm);
		}

		// Fix for geolocation support: only the survey's own origin gets the location
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The third argument false means the decision is not remembered, so every request from
			// the page is checked again.
			callback.invoke(origin, EMFormWebView.isOwnOrigin(mUrl, origin), false);
		}
	}

	/**
	 * Interface exposed to the page's JavaScript as "Android"
	 */
	public class EMWebAppInterface {

		@JavascriptInterface
		public void surveyResult(String status, String contentId, String token, String message) {
		}

		@JavascriptInterface
		public void surveyResult(String status, String contentId, String token) {
		}

	}

	/**
	 * Empty arguments or an unknown status only produce the error message. CANCEL shows nothing,
	 * and INCOMPLETE shows its own message. For COMPLETE, PENDING, SCREENOUT and QUOTA, the
	 * content id must equal the form's content_id and the token must equal the user device's
	 * token. A match sets result "1", a mismatch sets "0" with the checks in errorMsg, and either
	 * way the form is submitted.
	 */
	private void handleWebResult( EMCoreActivity activity,
			String status,
			String contentId,
			String token,
			EMTForm form,
			String message) {

		boolean showRatingDialog = false;
		boolean showMessage = false;
		String resultMessage = null;
		String keepContentId = form.find("content_id").value;

		//Checks
		if(TextUtils.isEmpty(status) || TextUtils.isEmpty(contentId) || TextUtils.isEmpty(token)) {
			resultMessage = activity.getResources().getString(R.string.websurvey_error);
			showMessage = true;
		} else if (status.equals("COMPLETE") || status.equals("PENDING") || status.equals("SCREENOUT") || status.equals("QUOTA")) {
			//Check: values user/content match
			boolean contentIdCheck = contentId.equals(keepContentId);
			boolean tokenCheck = token.equals(activity.getUserDevice().getToken());

			// Example: SCREENOUT with a matching id but a different token gives true and false.
			// The form then fails with errorMsg "contentIdMatches: true; tokenMatches: false".
			boolean matches = contentIdCheck && tokenCheck ? true : false;

			//Treatment
			if(matches && status.equals("COMPLETE")) {
				setFormSuccess(form);
				resultMessage = activity.getResources().getString(R.string.websurvey_complete);
				showRatingDialog = true;
			} else if (matches && status.equals("PENDING")) {
				setFormSuccess(form);
				resultMessage = activity.getResources().getString(R.string.websurvey_complete);
				showRatingDialog = true;
			} else if(matches && status.equals("SCREENOUT")) {
				setFormSuccess(form);
				resultMessage = activity.getResources().getString(R.string.websurvey_screenout);
			} else if(matches && status.equals("QUOTA")) {
				setFormSuccess(form);
				resultMessage = activity.getResources().getString(R.string.websurvey_screenout);
			} else {
				setFormFail(form);
				form.errorMsg = "contentIdMatches: " + contentIdCheck + "; tokenMatches: " + tokenCheck;
				resultMessage = activity.getResources().getString(R.string.websurvey_error);
			}

			showMessage = true;
			EMRestMethods.submit(activity, form);
		} else if(status.equals("CANCEL")) {
			resultMessage = null;
		} else if(status.equals("INCOMPLETE")) {
			resultMessage = activity.getResources().getString(R.string.websurvey_incomplete);
			showMessage = true;
		} else {
			resultMessage = activity.getResources().getString(R.string.websurvey_error);
			showMessage = true;
		}

		final boolean showRatingDialogFin = showRatingDialog;
		final boolean showMessageFin = showMessage;
		final String keepContentIdFin = keepContentId;
		// A message supplied by the page takes precedence over the default one
		final String messageFin = !TextUtils.isEmpty(message) ? message : resultMessage;
		// The dialog and message are shown on the UI thread. A rating dialog replaces the message,
		// and only the message path triggers a sync.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(showRatingDialogFin) {
					EMSurveyRatingDialog dialog = new EMSurveyRatingDialog(activity, keepContentIdFin, "complete");
					dialog.show();
				} else if(showMessageFin) {
					EMMasterUtil.showMessage(activity, messageFin);
					EMRestMethods.sync(activity);
				}
			}
		});

		// Runs straight after posting, without waiting for the posted runnable.
		activity.cleanUpWebView();
	}

	/**
	 * A form without a "result" element is left unchanged, here and in setFormFail.
	 */
	private void setFormSuccess(EMTForm form) {
		EMTFormElement fooResult = form.find("result");
		if(fooResult != null) {
			fooResult.value = "1";
		}
	}

	private void setFormFail(EMTForm form) {
		EMTFormElement fooResult = form.find("result");
		if(fooResult != null) {
			fooResult.value = "0";
		}
	}

	/**
	 * Hook for load errors reported by the view client. It does nothing here, so subclasses decide
	 * the reaction.
	 */
	public void onReceivedErrorHandle(String description) {
		//NOTHING
	}

}
