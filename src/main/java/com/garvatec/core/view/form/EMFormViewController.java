/*
 * Walks a form through its screens, one call to showView at a time, keeping the current element
 * index in position. A form with a "vertical_layout" entry goes to a single vertical view. Any
 * other form is shown one element per page. The first pass collects readonly elements and flags
 * writable ones, and the readonly elements are shown once before anything else. After that,
 * position moves forward past elements that are skipped, and once none are left the confirmation
 * view opens. Element views call nextPressed, which validates the current element and then calls
 * showView again.
 */
package com.garvatec.core.view.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

public class EMFormViewController {

	protected EMCoreActivity activity;
	protected EMTForm form;
	protected EMFormWebView webSurvey;

	/**
	 * Created only when a readonly element is found, so it stays null for forms without one;
	 * showElementPerPage treats null as "nothing readonly to show".
	 */
	private List<EMTFormElement> readonlyElements;

	/**
	 * Starts at -1 so the first increment in showElementPerPage lands on index 0.
	 */
	private int position = -1;
	/**
	 * Guards the classification pass so that readonly collection and the isEmptyFromServer flags
	 * are set only once per controller.
	 */
	private boolean started = false;
	private boolean readonlyElementsShown = false;
	private boolean hasWritable = false;
	private String mZipCodeValue = "";
	private boolean isPopupSurvey = false;
	private boolean isPreRegisterSurvey = false;
	private boolean verticalLayout = false; // flag for when show all questions


	//Using to allow only one instance of the dialog
	private AlertDialog mWebViewBackAlertDialog;

	private String serverMethod;


	public EMFormViewController(EMCoreActivity activity, EMTForm form) {
		this.activity = activity;
		this.form = form;
		this.webSurvey = null;
		this.mWebViewBackAlertDialog = null;
	}

	/**
	 * Checks the answer stored on the element just before position against that element's showNext
	 * choices. With no showNext list the element is shown. Example: previous value "A|C" and
	 * showNext ["C"] gives true. If the previous value is empty, every choice is skipped and the
	 * result is false.
	 */
	public boolean shouldShowElement() {
		if (position < 1) {
			return true;
		}

		List<String> showNext = this.form.elements.get(position - 1).showNext;
		String value = this.form.elements.get(position - 1).value;

		if ((showNext == null) || (showNext.size() == 0)) {
			return true;
		}

		for (String choice : showNext) {
			if (TextUtils.isEmpty(choice) || TextUtils.isEmpty(value)) {
				continue;
			}

			if (isPreviousChoiceSelected(choice, value)) {
				return true;
			}
		}

		return false;
	}

	private boolean isPreviousChoiceSelected(String choice, String value) {
		// Multi-select answers are pipe-joined and compared piece by piece with exact equality, so
		// value "AB" does not match choice "B", but "A|B" does.
		if (value.contains("|")) {
			for (String val : value.split("\\|")) {
				if (val.equals(choice)) {
					return true;
				}
			}
		} else {
			if (value.equals(choice)) {
				return true;
			}
		}

		return false;
	}

	public void showView() {
		if (this.form == null) {
			EMMasterUtil.showMessage(this.activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			return;
		}

		// for last get form reward
		if (this.form.hideFormAfterNextAction) {
			this.activity.getUserDevice().hideLastGetFormReward();
		}

		if (this.form.find("vertical_layout") != null) {
			// The vertical view starts at index 0, and verticalLayout later makes
			// handledBackButton leave the back press unhandled.
			this.position = 0;
			new EMFormVerticalView(this.activity, this).show();
			verticalLayout = true;
		} else {
			showElementPerPage();
			verticalLayout = false;
		}
	}

	private void showElementPerPage() {
		if (!this.started) {
			this.started = true;
			//Put readonly elements from top of the form
			for (EMTFormElement element : this.form.elements) {
				if (element.isReadonly()) {
					if (this.readonlyElements == null) {
						this.readonlyElements = new ArrayList<EMTFormElement>();
					}
					this.readonlyElements.add(element);
				} else if (element.isWritable()) {
					this.hasWritable = true;
					element.isEmptyFromServer = true;
				}
			}
		}

		if ((this.readonlyElements != null) && !this.readonlyElementsShown) {
			this.readonlyElementsShown = true;
			// A form with only readonly elements goes straight to confirmation after the readonly
			// page is marked as shown.
			if (!this.hasWritable) {
				showFormConfirmation();
			} else {
				showReadOnlyElements();
			}
		} else if (this.hasWritable) {
			// Advance to the next element that should be shown
			boolean moved = true;
			EMTFormElement element = null;
			// Bounded by size - 1, so position never passes the last index here. Example: with 3
			// elements and position already 2, the loop does not run, element stays null, and
			// confirmation is shown.
			while (moved && (this.position < this.form.elements.size() - 1)) {
				moved = false;
				this.position++;
				element = this.form.elements.get(this.position);
				// An element is skipped when it is neither writable nor flagged by the first pass,
				// or when the previous element's answer does not meet its showNext rule.
				if ((!element.isWritable()) && !element.isEmptyFromServer) {
					moved = true;
					element = null;
				} else if (!shouldShowElement()) {
					moved = true;
					element = null;
				}
			}

			if (element == null) {
				showFormConfirmation();
			} else {
				showNextElement();
			}

		} else if (form.find("url") != null) {
			showWebSurvey();
		} else {
			EMMasterUtil.showMessage(this.activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
		}
	}

	/**
	 * Requires position to be a valid index; it is not valid at -1 or after showFormConfirmation
	 * sets it to the size.
	 */
	public void setCurrElementValue(String value) {
		this.getForm().elements.get(this.getPosition()).value = value;
	}

	public EMFormWebView getWebViewInMemory() {
		return this.webSurvey;
	}

	/**
	 * Returns true when the exit is consumed. If hideFormAfterNextAction is false, the reward tab
	 * opens and the web view is released. Otherwise, at position 0 or below, the user is asked to
	 * confirm.
	 */
	public boolean handleWebSurveyExit() {
		if (this.webSurvey != null) {
			if (!form.hideFormAfterNextAction) {
				activity.showRewardTab();
				clearWebview();
				return true;
			} else if((this.getPosition() <= 0) && (this.getForm() != null)) {
				showAreYouSureDialog();
				return true;
			}
		}
		return false;
    }

	public boolean handledBackButton() {
		mZipCodeValue = "";

		if (verticalLayout) {
			return false;
		}

		this.position--;

		// && binds tighter than ||, so the walk continues while the element is unflagged above
		// index 0, or while shouldShowElement rejects it. shouldShowElement is always true at
		// position 0 or below, so the loop stops there at the latest.
		while (this.position > 0 && !form.elements.get(this.position).isEmptyFromServer || !shouldShowElement()) {
			this.position--;
		}

		EMMasterUtil.hideKeyboard(this.activity);
		this.activity.showFormCompletion();

		// Always returns false, even after it has moved position.
		return false;
	}

	private void showAreYouSureDialog() {

		// The null check keeps a second back press from opening another dialog, and both buttons
		// reset the field so that a later press can build it again; setCancelable(false) leaves
		// the buttons as the only way to close it.
		if (mWebViewBackAlertDialog == null) {
			mWebViewBackAlertDialog = new AlertDialog.Builder(this.activity)
			.setTitle(this.activity.getResources().getString(R.string.exit_websurvey_confirm_title))
			.setMessage(this.activity.getResources().getString(R.string.exit_websurvey_confirm_msg))
			.setNegativeButton(this.activity.getResources().getString(R.string.exit_websurvey_confirm_quit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					EMMasterUtil.closeAlertDialog(activity, mWebViewBackAlertDialog);
					mWebViewBackAlertDialog = null;
					activity.cleanUpWebView();
					activity.updateSurveyBoosterNotification(true, false);
					activity.showRewardTab();
				}
			})
			.setPositiveButton(this.activity.getResources().getString(R.string.exit_websurvey_confirm_no_quit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					EMMasterUtil.closeAlertDialog(activity, mWebViewBackAlertDialog);
					mWebViewBackAlertDialog = null;
				}
			}).setCancelable(false).show();
		}
    }

	public void showReadOnlyElements() {
		new EMFormReadOnlyView(activity, this).show();
	}

	protected void showWebSurvey() {
		this.webSurvey = new EMFormWebView(this.activity, this.form);
		this.webSurvey.show();
	}

	public void showNextElement() {

		// A WEB_FORM type replaces per-element views entirely.
		if ((form.type != null) && form.type.equals("WEB_FORM")) {
			showWebSurvey();
			return;
		}

		EMTFormElement element = this.form.elements.get(this.position);
		// Element types other than these four open no view, so the screen is left unchanged.
		if (element.type.equals("CHECKBOX")) {
			new EMFormCheckboxView(this.activity, this, element).show();
		} else if (element.type.equals("RATING")) {
			new EMFormRatingView(this.activity, this, element).show();
		} else if (element.type.equals("DROPDOWN")) {
			new EMFormDropdownView(this.activity, this, element).show();
		} else if (element.type.equals("TEXT")) {
			new EMFormTextView(this.activity, this, element).show();
		}

	}

	public void setupLabel(ViewGroup viewGroup, EMTFormElement element) {
		TextView labelView = (TextView) viewGroup.findViewById(R.id.form_element_label);
		labelView.setText(Html.fromHtml(element.label));
	}

	public void setupNextButton(ViewGroup viewGroup) {
		Button nextButton = (Button) viewGroup.findViewById(R.id.form_button);
		nextButton.setText(this.activity.getResources().getString(R.string.next));
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nextPressed();
			}
		});
	}

	public void nextPressed() {
		try {
			// validate signals failure by throwing EMException, whose message, when present, is
			// shown; position does not advance in that case.
			this.form.elements.get(this.position).validate(this.activity);
			EMMasterUtil.hideKeyboard(this.activity);
			if (showConfirmationPostalCode(this.form.elements.get(this.position))) {
				confirmZipcode(this.activity);
			} else {
				this.showView();
			}
		} catch (EMException e) {
			if (e.getMessage() == null) {
				EMMasterUtil.showMessage(this.activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			} else {
				EMMasterUtil.showMessage(this.activity, e.getMessage());
			}
		}

	}

	public void showFormConfirmation() {
		// Puts position past the last index, so any later advance finds no element and shows
		// confirmation again.
		this.position = this.form.elements.size();
		new EMFormConfirmView(activity, this).show();
	}


	/* ZipCode Confirmation dialog */


	public boolean showConfirmationPostalCode(EMTFormElement element) {
		// The first POSTAL_CODE text answer is remembered and gives false. Later answers give true
		// only when they equal that remembered value. Example: "12345" is stored, re-entering
		// "12345" gives true and opens the dialog, and "54321" gives false while the stored value
		// stays "12345". handledBackButton clears the stored value.
		if (element == null) {
			return false;
		}

		if (!element.type.equals("TEXT")) {
			return false;
		}

		if (element.token == null || !element.token.contains("POSTAL_CODE")) {
			return false;
		}

		if (this.mZipCodeValue.equals("")) {
			this.mZipCodeValue = element.value;
			return false;
		}

		if (element.value.equals(this.mZipCodeValue)) {
			return true;
		}

		return false;
	}

	public void confirmZipcode(EMCoreActivity activity) {
		// Without an activity no dialog can be built, so the form advances directly.
		if (activity == null) {
			this.showView();
		} else {
			new AlertDialog.Builder(activity)
					.setTitle(activity.getResources().getString(R.string.meter_message))
					.setMessage(activity.getResources().getString(R.string.ask_same_zipcode))
					.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						// "No" only closes the dialog, leaving the user on the same element to
						// change the postal code.
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							showView();
						}
					})
					.show();
		}

	}

	public EMTForm getForm() {
		return this.form;
	}

	public int getPosition() {
		return this.position;
	}

	public void setServerMethod(String serverMethod) {
		this.serverMethod = serverMethod;
	}

	public String getServerMethod() {
		return this.serverMethod;
	}

	public boolean isPreRegisterSurvey() {
		return isPreRegisterSurvey;
	}

	public void setIsPreRegisterSurvey(boolean isPreRegisterSurvey) {
		this.isPreRegisterSurvey = isPreRegisterSurvey;
	}

	public boolean isPopupSurvey() {
		return isPopupSurvey;
	}

	public void setIsPopupSurvey(boolean isPopupSurvey) {
		this.isPopupSurvey = isPopupSurvey;
	}

	/**
	 * Releases the web view through cleanUp and drops the reference, so getWebViewInMemory and
	 * handleWebSurveyExit then see none.
	 */
	public void clearWebview(){
		if(this.webSurvey != null){
			this.webSurvey.cleanUp();
			this.webSurvey = null;
		}
	}

	public EMFormWebView getFormWebView() {
		return this.webSurvey;
	}
}
