/*
 * Shows a survey dialog for one piece of content, with a body chosen by ratingType. "flag" gives a
 * cancelable form for picking a flag reason, and "complete" gives a non-cancelable star-rating
 * form. The constructor builds the AlertDialog at once and show() displays it. Each body is an
 * EMSurveyRatingView subclass whose init inflates its layout and wires a submit button. On submit
 * it checks the input, shows a processing view, logs the rating through EMRestMethods, starts a
 * sync and dismisses the owning dialog through its dialog field.
 */
package com.garvatec.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMAlertDialogUtil;

public class EMSurveyRatingDialog {

	private EMCoreActivity activity;
	private String contentId;
	private String ratingType;
	/**
	 * Built in the constructor, so show() and the submit handlers can rely on it being set.
	 */
	private Dialog dialog;

	public EMSurveyRatingDialog(EMCoreActivity activity, String contentId, String ratingType) {
		super();
		this.activity = activity;
		this.contentId = contentId;
		this.ratingType = ratingType;
		setupDialog();
	}

	private void setupDialog() {
		View view = null;
		int title = 0;
		// "complete" turns this off so Back and outside taps don't dismiss the rating; a
		// ratingType other than the two handled leaves title 0 and view null.
		boolean cancelable = true;

		if ("flag".equals(ratingType)) {
			title = R.string.survey_flag_title;
			// The view stays empty until init inflates and adds its layout, so init must follow
			// construction.
			view = new EMSurveyFlagView(activity);
			((EMSurveyFlagView) view).init(activity, this, contentId);
		} else if ("complete".equals(ratingType)) {
			title = R.string.survey_rating_title;
			view = new EMSurveyCompleteView(activity);
			((EMSurveyCompleteView) view).init(activity, this, contentId);
			cancelable = false;
		}

		dialog = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setView(view)
		.setCancelable(cancelable)
		.create();
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Base for the dialog bodies. The activity, owning dialog and content id come through init
	 * because the constructors take only a Context and attributes.
	 */
	public abstract static class EMSurveyRatingView extends LinearLayout {

		public EMSurveyRatingView(Context context) {
			this(context, null);
		}

		public EMSurveyRatingView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Initialize view
		 */
		protected abstract void init(final EMCoreActivity activity, final EMSurveyRatingDialog parent, final String contentId);
	}

	public static class EMSurveyFlagView extends EMSurveyRatingView {
		public EMSurveyFlagView(Context context) {
			this(context, null);
		}

		public EMSurveyFlagView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void init(final EMCoreActivity activity, final EMSurveyRatingDialog parent, final String contentId) {
			// Inflated against this layout so it gets matching layout params, but attached only by
			// addView at the end of init.
			final View view = LayoutInflater.from(activity).inflate(R.layout.survey_flag_layout, this, false);

			final RadioGroup radioGroupSurveyFlag = (RadioGroup) view.findViewById(R.id.radioGroupSurveyFlag);
			final EditText etMoreInfo = (EditText) view.findViewById(R.id.editTextMoreInfo) ;
			Button buttonSubmit = (Button) view.findViewById(R.id.buttonSubmit);
			buttonSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedId = radioGroupSurveyFlag.getCheckedRadioButtonId();
					// -1 is RadioGroup's value for no checked button, so nothing is sent until the
					// user picks a reason.
					if (selectedId == -1) {
						String msgNoneSelected = activity.getString(R.string.survey_none_selected);
						EMAlertDialogUtil.showMessage(activity, msgNoneSelected);
					} else {
						RadioButton radioButton = (RadioButton) view.findViewById(selectedId);
						// The checked button's visible label is what gets logged as the reason, so
						// changing those strings changes the logged values.
						String reason = radioButton.getText().toString();
						String moreInfo = etMoreInfo.getText().toString();

						String msgProcessing = activity.getString(R.string.survey_flag_processing);
						activity.showProcessingView(msgProcessing);

						EMRestMethods.logSurveyRating(activity, contentId, "flag", reason, moreInfo);
						// Clear webView
						activity.cleanUpWebView();
						// In this flag form the web view is cleared before syncing, while the
						// complete form syncs without clearing it.
						EMRestMethods.sync(activity);
						// The nested class reaches the enclosing class's private dialog field to
						// close the whole dialog after submitting.
						parent.dialog.dismiss();
					}
				}

			});

			addView(view);
		}
	}

	public static class EMSurveyCompleteView extends EMSurveyRatingView {
		public EMSurveyCompleteView(Context context) {
			this(context, null);
		}

		public EMSurveyCompleteView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void init(final EMCoreActivity activity, final EMSurveyRatingDialog parent, final String contentId) {
			final View view = LayoutInflater.from(activity).inflate(R.layout.survey_complete_layout, this, false);
			final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.form_rate);
			final EditText etMoreInfo = (EditText) view.findViewById(R.id.editTextMoreInfo) ;
			Button buttonSubmit = (Button) view.findViewById(R.id.buttonSubmit);
			buttonSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					float rating = ratingBar.getRating();
					// A rating of 0 means no star was set, and it is rejected in the same way as a
					// missing flag reason.
					if (rating == 0) {
						String msgNoneSelected = activity.getString(R.string.survey_none_selected);
						EMAlertDialogUtil.showMessage(activity, msgNoneSelected);
					} else {
						// The float rating is sent as text, so 3.5 stars becomes "3.5" and 4 stars
						// becomes "4.0".
						String reason = String.valueOf(rating) ;
						String moreInfo = etMoreInfo.getText().toString();

						String msgProcessing = activity.getString(R.string.survey_flag_processing);
						activity.showProcessingView(msgProcessing);

						EMRestMethods.logSurveyRating(activity, contentId, "complete", reason, moreInfo);
						EMRestMethods.sync(activity);
						parent.dialog.dismiss();
					}
				}

			});

			addView(view);
		}
	}
}
