/*
 * Shows the survey page named by a form's "url" element in a WebView and turns the page's reported
 * outcome into a form result that is then submitted. doShow sets the layout and finds the views.
 * initWebView configures the WebView and attaches three pieces: a chrome client for progress,
 * geolocation and file picking; a view client that keeps navigation in the app and narrows wide
 * elements; and an "Android" JavaScript bridge. Bridge calls go to handleWebResult, which checks
 * the content id and token, writes "1" or "0" into the "result" element, submits the form, posts a
 * dialog or message to the UI thread and asks the activity to clean up the WebView. File uploads
 * share the static mUploadMessage and mImageFilePath between onShowFileChooser,
 * handleOnActivityResult and onRequestPermissionsResult, and every path answers the pending
 * callback once and then clears it.
 */
package com.garvatec.core.view.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.dialog.EMSurveyRatingDialog;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

import java.io.File;
import java.util.Arrays;

// shows a form's web survey in a web view and reports the survey result
public class EMFormWebView extends EMView
{
  public static final String TAG = "EMFormWebView";

  /**
   * Source of the "url" and "content_id" values, and the target of the "result" value that
   * handleWebResult writes before submitting.
   */
  private EMTForm form;
  protected WebView webView = null;
  protected ProgressBar progressBar;
  protected TextView textView;
  protected EMWebChromeClient mWebChromeClient = null;
  /**
   * Holds the path returned by the camera intent helper until the capture result reads it, or
   * until cleanUp or a new capture deletes the file.
   */
  protected static String mImageFilePath;

  /**
   * Pending file chooser callback. It is static so that the static chrome client can set it and
   * this view's result handlers can answer it. It is nulled after every reply, so that a later
   * result is never delivered to a request that was already answered.
   */
  public static ValueCallback<Uri[]> mUploadMessage;

  public EMFormWebView(EMCoreControllerInterface controller, EMTForm data)
  {
    super(controller, null);
    this.form = data;
  }

  @Override
  protected String getMenuAction()
  {
    return "MENU_ACTION_SURVEY_FLAG";
  }

  @Override
  public boolean handleMenuSelect()
  {
    // getMenuAction always returns this same constant, so every menu selection opens a "flag"
    // rating dialog for the form's content id.
    if( getMenuAction().equals("MENU_ACTION_SURVEY_FLAG") ) {
      String contentID = form.find("content_id").value;
      new EMSurveyRatingDialog(activity, contentID, "flag").show();
    }
      return true;
  }
  
  @Override public void doShow()
  {
    // The layout must be set before the findViewById lookups below, otherwise they return null.
    activity.setContentView(R.layout.webview);

    webView = (WebView)activity.findViewById(R.id.webview);
    progressBar = (ProgressBar)activity.findViewById(R.id.progressBar) ;
    textView = (TextView) activity.findViewById(R.id.textViewProgressBar);

    String url = form.find("url").value;

    // A form without a url value leaves the layout empty and installs no WebView clients or
    // bridge.
    if (url == null)
      return;
    initWebView(url);
  }

  protected void initWebView(String url)
  {
    // The settings are applied before loadUrl so that the first page load already runs with
    // JavaScript, DOM storage and the app cache enabled.
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    // With ADJUST_RESIZE the window shrinks when the keyboard opens, so survey inputs near the
    // bottom stay visible.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    webView.loadUrl(url);
    // The start url is handed to the chrome client, which compares geolocation origins against it.
    mWebChromeClient = new EMWebChromeClient(activity, textView, progressBar, url);
    webView.setWebChromeClient(mWebChromeClient);
    webView.setWebViewClient(new EMWebViewClient(activity));

    // The page reaches the bridge as window.Android.surveyResult with either three or four string
    // arguments.
    webView.addJavascriptInterface(new EMWebAppInterface(), "Android");
  }

  public class EMWebAppInterface {
    @JavascriptInterface
    public void surveyResult(String result, String contentId, String token, String message) {
      handleWebResult(activity, result, contentId, token, form, message);
    }

    @JavascriptInterface
    public void surveyResult(String result, String contentId, String token) {
      handleWebResult(activity, result, contentId, token, form, "");
    }
  }

  public WebView getWebView()
  {
    return webView;
  }

  /** Whether the origin is the page's own: the same scheme and authority. */
  static boolean isOwnOrigin(String pageUrl, String origin) {
    // The authority includes any port. A page on https with host h therefore matches an origin of
    // https and host h, but not an origin of http and host h, and not the same host on a different
    // port.
    Uri page = Uri.parse(pageUrl), asking = Uri.parse(origin);
    return TextUtils.equals(page.getScheme(), asking.getScheme())
            && TextUtils.equals(page.getAuthority(), asking.getAuthority());
  }

  /**
   * Builds a multi-line dump of the view's state for debug logs. A null view yields the text
   * "null".
   */
  private static String getViewString(WebView view){
    if(view == null){
      return "null";
    }
    String viewString = "settings:"+view.getSettings();
    viewString += "\ntitles:"+view.getTitle();
    viewString += "\nurl:"+view.getUrl();
    viewString += "\noriginalTitle:"+view.getOriginalUrl();
    // getTransitionName exists only from API 21, so older devices skip that line.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      viewString += "\ntransitionName:"+view.getTransitionName(); //requires API 21
    }
    viewString += "\nprogress:"+view.getProgress();
    viewString += "\ntag:"+view.getTag();
    return viewString;
  }

  private void handleWebResult(EMCoreActivity activity, String result, String contentID, String token, EMTForm form, String message) {
    boolean showRatingDialog = false;
    boolean showMessage = false;

    // The error text is the default. It is shown for empty arguments and for unknown results,
    // unless the page supplied its own message.
    String displayMessage = activity.getResources().getString(R.string.websurvey_error);

    String formContentID = form.find("content_id").value;
    String returnMessage = message;

    // An empty result, content id or token leaves the form unchanged and unsubmitted and only
    // shows a message.
    if(TextUtils.isEmpty(result) || TextUtils.isEmpty(contentID) || TextUtils.isEmpty(token)) {
      showMessage = true;
    }
    else if(result.equals("COMPLETE") || result.equals("PENDING") ||
            result.equals("SCREENOUT") || result.equals("QUOTA")) {
      // For these four outcomes the form is always submitted. If either check fails, "result"
      // becomes "0" and errorMsg records which check failed; for example, a right token with a
      // wrong content id gives "contentIdMatches: false; tokenMatches: true".
      boolean contentIdMatches = contentID.equals(formContentID);
      boolean tokenMatches = token.equals(activity.getUserDevice().getToken());

      // COMPLETE and PENDING both count as success, show the complete text and open the rating
      // dialog. SCREENOUT and QUOTA also count as success but show the screenout text and open no
      // dialog.
      if(contentIdMatches && tokenMatches && result.equals("COMPLETE")) {
        setFormSuccess(form);
        displayMessage = activity.getResources().getString(R.string.websurvey_complete);

        showRatingDialog = true;

      }
      else if(contentIdMatches && tokenMatches && result.equals("PENDING")){
        setFormSuccess(form);
        displayMessage = activity.getResources().getString(R.string.websurvey_complete);
        showRatingDialog = true;
      }
      else if(contentIdMatches && tokenMatches && result.equals("SCREENOUT")){
        setFormSuccess(form);
        displayMessage = activity.getResources().getString(R.string.websurvey_screenout);
      }
      else if(contentIdMatches && tokenMatches && result.equals("QUOTA")){
        setFormSuccess(form);
        displayMessage = activity.getResources().getString(R.string.websurvey_screenout);
      }
      else {
        setFormFail(form);
        form.errorMsg = "contentIdMatches: "+ contentIdMatches + "; tokenMatches: " + tokenMatches;
      }

      EMRestMethods.submit(activity, form);

      showMessage = true;
    }
    else if (result.equals("CANCEL")){
      //don't show message or dialog
    }
    else if (result.equals("INCOMPLETE")) {
      displayMessage = activity.getResources().getString(R.string.websurvey_incomplete);
      showMessage = true;
    }
    else {
      showMessage = true;
    }

    // A non-empty page message replaces whichever text was chosen, including the error text. It is
    // not seen when the rating dialog is shown, because the dialog takes precedence.
    if(!TextUtils.isEmpty(returnMessage)){
      displayMessage = returnMessage;
    }
    final boolean showRatingDialogFin = showRatingDialog;
    final boolean showMessageFlag = showMessage;
    final String messageFin = displayMessage;
    // The bridge call arrives off the UI thread, so the dialog and message are posted to it.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Only the message branch triggers a sync. A matched COMPLETE or PENDING opens just the
        // rating dialog.
        if(showRatingDialogFin) {
          new EMSurveyRatingDialog(activity, formContentID, "complete").show();
        }
        else if(showMessageFlag){
          EMMasterUtil.showMessage(activity, messageFin);
          EMRestMethods.sync(activity);
        }
      }
    });

    // This runs at once on the calling thread and does not wait for the posted Runnable.
    activity.cleanUpWebView();
    return;
  }

  /**
   * Writes "1" into the "result" element. A form without that element is left unchanged.
   */
  private void setFormSuccess(EMTForm data) {
    EMTFormElement resultElement = data.find("result");
    if(resultElement != null) {
      resultElement.value = "1";
    }
  }

  /**
   * Writes "0" into the "result" element, with the same handling when the element is absent.
   */
  private void setFormFail(EMTForm data) {
    EMTFormElement resultElement = data.find("result");
    if(resultElement != null) {
      resultElement.value = "0";
    }
  }

  /**
   * With no activity there is nowhere to send the message, so it is dropped.
   */
  private static void logDebugMessage(EMCoreActivity activity, String message) {
    if(activity == null){
      return;
    }
    EMRestMethods.logClientMessage(activity, message);
  }

  /**
   * Keeps every navigation inside this WebView and, once per page start, injects a script that
   * narrows elements wider than the screen.
   */
  protected static class EMWebViewClient extends WebViewClient
  {
    public static final String TAG = "EMWebViewClient";

    EMCoreActivity mActivity;
    boolean mRemoveWidthConstraints = false;

    EMWebViewClient(EMCoreActivity activity)
    {
      mActivity = activity;

    }

    /**
     * Returning true stops the WebView's default handling. On devices below N the URL is loaded
     * here. From N on, the request-based overload below loads it, so each navigation is loaded
     * only once.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
      // before N the URL is loaded here, from N on by the request based method
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        webView.loadUrl(url);

      return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        view.loadUrl(request.getUrl().toString());

      return true;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      // Arms the width script for this load. onPageFinished disarms it, so extra finish callbacks
      // for the same load do not inject it again.
      mRemoveWidthConstraints = true;
    }

    @Override public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);

      if (EMCoreConstant.DEBUG)
      {
        String msg = "onPageFinished "+getViewString(view);
        Log.d(TAG, msg);
        logDebugMessage(mActivity, msg);
      }

      if (!mRemoveWidthConstraints)
        return;

      mRemoveWidthConstraints = false;
      // evaluateJavascript exists only from API 19, so older devices keep the page's original
      // widths.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        view.evaluateJavascript(getJSRemoveWidth(), null);
      }
    }

    /**
     * Errors are only logged; the WebView keeps whatever content it shows.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      EMLog.d(TAG, "onReceivedError desc" + description);
      EMLog.d(TAG, "onReceivedError code" + errorCode);
      EMLog.d(TAG, "onReceivedError failingUrl" + failingUrl);
    }

    /**
     * The screen width is converted to dp as widthPixels / density; for example, 1080 px at
     * density 3.0 gives "360.0". The script sets any element whose inline width exceeds
     * window.innerWidth to 96% of innerWidth, sets every element's maxWidth to the expression
     * "360.0 - (360.0 * .08)", and turns on word wrapping.
     */
    private String getJSRemoveWidth() {
      DisplayMetrics metrics = new DisplayMetrics();
      if(mActivity != null) {
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      }
      EMLog.d("tag", "metrics "+metrics.toString());

      String dipW = (metrics.widthPixels/metrics.density) + "";

      String jsRemoveMaxWidth = "function removeWidthFromAllElements(){" +
              "\tvar allElementTags = document.getElementsByTagName(\"*\");" +
              "\tfor (var i = 0; i < allElementTags.length; i++)   {" +
              "   \tif (parseInt(allElementTags[i].style.width, 10) > window.innerWidth)   " +
              "\t{\t\t\tallElementTags[i].style.width = window.innerWidth - (window.innerWidth * .04);\t\t} " +
              "\t\tallElementTags[i].style.maxWidth  = " + dipW + " - (" + dipW + " * .08);" +
              "\t\tallElementTags[i].style.wordWrap  =  'break-word';   }}" +
              "removeWidthFromAllElements(); ";

      return jsRemoveMaxWidth;
    }
  }

  /**
   * Drives the progress bar and label, forwards console messages in debug builds, limits
   * geolocation to the survey's origin and starts file or camera picking for uploads.
   */
  protected static class EMWebChromeClient extends WebChromeClient
  {
    public static final String TAG = "EMWebChromeClient";

    private EMCoreActivity mActivity;
    private int mCurPageProgress;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private String mUrl;

    EMWebChromeClient(EMCoreActivity activity, TextView textView, ProgressBar progressBar, String url)
    {
      mActivity = activity;
      mTextView = textView;
      mProgressBar = progressBar;
      mUrl = url;
    }

    @Override public void onProgressChanged(WebView view, int progress)
    {
      // Updates are skipped once the activity is no longer valid or when there is no progress bar.
      if(EMMasterUtil.isValidActivity(mActivity) && mProgressBar != null) {
        mProgressBar.setProgress(progress);
        mTextView.setText(progress + " %");
        mCurPageProgress = progress;

        // At 100 both views are hidden. Any lower value shows them again, so a new navigation
        // brings them back.
        if (progress == 100) {
          mProgressBar.setProgress(progress);
          mTextView.setText(progress + " %");

          mProgressBar.setVisibility(View.GONE);
          mTextView.setVisibility(View.GONE);
        } else {
          mProgressBar.setVisibility(View.VISIBLE);
          mTextView.setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    public boolean onConsoleMessage (ConsoleMessage consoleMessage)
    {
      if (EMCoreConstant.DEBUG) {
        String msg = "onConsoleMessage: "+consoleMessage.message();
        Log.d(TAG, msg);
        logDebugMessage(mActivity, msg);
      }
      // Returns the default result, so the console message is still handled the default way.
      return super.onConsoleMessage(consoleMessage);
    }

    @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
      // only the survey's own origin gets the location, and it is not remembered
      callback.invoke(origin, isOwnOrigin(mUrl, origin), false);
    }

    /**
     * Any earlier pending callback is first answered with null, so the page's older request ends
     * before the new one is stored. The chosen file or photo arrives later in
     * handleOnActivityResult.
     */
    @Override
    public boolean onShowFileChooser(
              WebView webView, ValueCallback<Uri[]> filePathCallback,
              WebChromeClient.FileChooserParams fileChooserParams){
      if (mUploadMessage != null) {
        EMLog.d("uploadMessage != null: ");
        mUploadMessage.onReceiveValue(null);
        mUploadMessage = null;
      }

      mUploadMessage = filePathCallback;
      EMLog.d("onShowFileChooser: " + filePathCallback);
      // This tests whether the device has any camera, not whether a permission was granted.
      // Devices without a camera go straight to the file picker.
      boolean hasCameraPermission = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
      if (hasCameraPermission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.choose_option));
        builder.setMessage(mActivity.getString(R.string.choose_option_msg));
        builder.setPositiveButton(
                mActivity.getString(R.string.choose_option_files),
                new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface dialog, int i)
                  {
                    // If the file intent cannot be sent, the page gets null at once instead of
                    // waiting for a result that never comes.
                    if (!EMMasterUtil.sendIntentGetFile(mActivity)) {
                      mUploadMessage.onReceiveValue(null);
                      mUploadMessage = null;
                    }
                  }
                });
        builder.setNegativeButton(
                mActivity.getString(R.string.choose_option_camera),
                new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface dialog, int i)
                  {
                    // Deletes the previous capture file before a new path replaces it, so at most
                    // one capture file is pending at a time.
                    if (mImageFilePath != null) {
                      EMMasterUtil.deleteFile(mImageFilePath);
                      mImageFilePath = null;
                    }
                    mImageFilePath = EMMasterUtil.sendIntentGetCameraPicture(mActivity);
                  }
                });
        // Runs on back or outside taps, not on button clicks. It answers the page with null so its
        // request does not stay pending.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            if (mUploadMessage != null) {
              EMLog.d("uploadMessage != null: ");
              mUploadMessage.onReceiveValue(null);
              mUploadMessage = null;
            }
          }
        });
        builder.show();
      } else {
        if (!EMMasterUtil.sendIntentGetFile(mActivity)) {
          mUploadMessage.onReceiveValue(null);
          mUploadMessage = null;
        }
      }
      // Returning true tells the WebView that the app handles the chooser and will answer the
      // callback.
      return true;
    }

    /**
     * Returns the last progress value recorded while the activity was valid.
     */
    public int getCurPageProgress()
    {
      return mCurPageProgress;
    }
  }

  /**
   * Deletes a capture file that no result has consumed.
   */
  @Override
  public void cleanUp(){
    if (mImageFilePath != null) {
      EMMasterUtil.deleteFile(mImageFilePath);
      mImageFilePath = null;
    }
  }

  @Override
  public void handleOnActivityResult(int requestCode, int resultCode, Intent intent){
    // Any non-OK result, such as a cancelled picker or camera, ends the pending upload with null.
    if (resultCode != Activity.RESULT_OK && mUploadMessage != null) {
      mUploadMessage.onReceiveValue(null);
      mUploadMessage = null;
      EMLog.d("uploadMessage, set to null");
    }

    activity.setShowDialogsOnResume(false);

    if (resultCode == Activity.RESULT_OK) {
      if (mUploadMessage == null) {
        EMLog.d("uploadMessage, == null");
        return;
      }

      // Request code 55561 delivers the single URI from the returned intent's data, or null when
      // no intent came back.
      if (requestCode == 55561) {
        EMLog.d("uploadMessage, uploading code " + resultCode);
        Uri[] arrayUri = new Uri[1];
        arrayUri[0] = (intent == null) ? null : intent.getData();
        mUploadMessage.onReceiveValue(arrayUri);
        mUploadMessage = null;
      } else if (requestCode == 53562) {
        EMLog.d("uploadMessage:REQUEST_IMAGE_CAPTURE, uploading file " + mImageFilePath);
        File file = new File(mImageFilePath);
        // The FileProvider authority used here is the package name, so a provider must be declared
        // under that authority for the camera path to produce a URI.
        Uri[] arrayUri = {FileProvider.getUriForFile(activity, activity.getPackageName(), file)};
        mUploadMessage.onReceiveValue(arrayUri);
        mUploadMessage = null;
      } else {
        EMLog.d("Failed to Upload File");
        EMLog.toast(activity, "Failed to Upload File");
        if (mUploadMessage != null) {
          mUploadMessage.onReceiveValue(null);
          mUploadMessage = null;
          EMLog.d("uploadMessage, set to null");
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    EMLog.d(TAG, "requestCode (" + requestCode + ") permissions: " + Arrays.toString(permissions) + " grantResults: " + Arrays.toString(grantResults));

    // Request code 53563 launches the camera once permissions are granted and stores the new file
    // path. A denial shows a message and ends any pending upload with null.
    if (requestCode == 53563) {
      if(EMMasterUtil.permissionsGranted(grantResults)) {
        mImageFilePath = EMMasterUtil.sendIntentGetCameraPicture(activity);
        EMLog.d(TAG, "requestCode (" + requestCode + ") permissions: " + mImageFilePath);
      } else {
        EMMasterUtil.showMessage(activity, activity.getString(R.string.camera_permission_denied));
        if (mUploadMessage != null) {
          mUploadMessage.onReceiveValue(null);
        }
        mUploadMessage = null;
      }
    }
  }
}
