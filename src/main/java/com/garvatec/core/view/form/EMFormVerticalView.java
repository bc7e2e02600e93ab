/*
 * Builds every form element on one scrolling page: an optional bold reward heading, one widget per
 * DROPDOWN, TEXT or consent CHECKBOX element, then a submit button. Other element types get no
 * widget. Each widget's listener writes into the form's element list at the index it was built
 * with. That index counts every element, including skipped ones, so it stays aligned with the
 * list. Submit validates each element in order and calls EMRestMethods.submit only if no validate
 * throws. The first EMException stops the loop and is shown with that element's label. An empty or
 * null element list sets no content, so the current screen stays.
 */
package com.garvatec.core.view.form;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMPreRegSurveyViewAbstract;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.helpers.EMMultiLineDropdownAdapter;

import java.util.ArrayList;
import java.util.List;

public class EMFormVerticalView extends EMView implements TextView.OnEditorActionListener {

	/**
	 * Every listener built here reads and writes answers through this controller's form element
	 * list.
	 */
	EMFormViewController mFormController;

	public EMFormVerticalView(EMCoreActivity activity, EMFormViewController formController) {
		super(activity, null);
		mFormController = formController;
	}

	@Override
	public void doShow() {
		createVericalLayout();
	}

	private void createVericalLayout() {
		if(mFormController.getForm().elements == null ||
		   mFormController.getForm().elements.size() == 0){
			return;
		}

		// This column is wrapped in a ScrollView at the end, so a long form can exceed the screen
		// height.
		LinearLayout llayout = new LinearLayout(activity);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setVerticalScrollBarEnabled(true);

		String rewardTitle = activity.getTitleForReward();
		if(!TextUtils.isEmpty(rewardTitle)) {
			TextView reward = new TextView(activity);
			reward.setTypeface(reward.getTypeface(), Typeface.BOLD);
			reward.setText(rewardTitle);
			formatQuestionView(reward);
			llayout.addView(reward);
		}

		// For types TEXT, OTHER, DROPDOWN, the dropdown gets index 2 and writes to element 2,
		// matching its place in the list.
		int aCounter = 0;
		for (EMTFormElement element : mFormController.getForm().elements) {
			if(element.type.equals("DROPDOWN")){
				setupDropdownView(element, llayout, aCounter);
			} else if(element.type.equals("TEXT")){ // Generic layout setup
				setupTextView(element, llayout, aCounter);
			} else if (element.type.equals("CHECKBOX") && (element.token != null
					&& element.token.contains("CONSENT"))) {
				// tosText is the field that setupOneCheckBox reads, so it must be set before that
				// call. An element without choices keeps the text from an earlier consent element,
				// or null.
				if (element.choices != null) {
					tosText = element.choices.get(0);
				}
				setupOneCheckBox(element, llayout, aCounter);
			}
			aCounter++;
		}

		Button submitButton = new Button(activity);
		submitButton.setText(activity.getResources().getString(R.string.submit));
		formatSubmitButton(submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentLabel ends as the label of the element whose validate threw, so the
				// message can name it.
				String currentLabel = "";
				try {
					for (EMTFormElement element : mFormController.getForm().elements) {
						currentLabel = element.label;
						element.validate(activity);
					}
					EMRestMethods.submit(activity, mFormController.getForm());
				} catch (EMException e) {	
					// An exception with no message gets a generic error. Otherwise the label and
					// message fill the error_and_solution string.
					if(e.getMessage() == null){
						EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
					} else {
						EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.error_and_solution, currentLabel, e.getMessage()));
					}
				}
			}
		});
		llayout.addView(submitButton);

		ScrollView sView = new ScrollView(activity);
		sView.addView(llayout);
		preventScrollViewFromScrollingToEditText(sView);
		// The content view is set last, after every child has been attached.
		activity.setContentView(sView);
	}

	/**
	 * Hints, values and choices all pass through this unchanged. Preselection finds a value by its
	 * formatted text, and the listener stores formatted choices, so any change here must treat
	 * both the same.
	 */
	String formatString(String raw) {
		return raw;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// The rest of the stuff in this file is just a weird mix formatting code. ://
	////////////////////////////////////////////////////////////////////////////////////

	private void setupOneCheckBox(EMTFormElement element, LinearLayout llayout, final int aCounter) {
		//TODO: handle errors when text is empty
		final CheckBox checkBoxView = new CheckBox(activity);
		// The plain label shows unless the consent text contains the clickable terms phrase; in
		// that case tosText replaces it below.
		checkBoxView.setText(element.label);
		formatQuestionView(checkBoxView);

		//Tos Text
		if (!TextUtils.isEmpty(tosText)) {
			String clickableTosStr = activity.getResources().getString(R.string.survey_consent_clickable_tos);
			// indexOf gives -1 when the phrase is absent, and the span is skipped. A phrase at 20
			// with length 16 spans characters 20 to 36, end exclusive.
			int startClick = tosText.indexOf(clickableTosStr);
			int endClick = startClick + clickableTosStr.length();

			if (startClick >= 0) {
				// The ClickableSpan receives taps only with LinkMovementMethod set.
				checkBoxView.setMovementMethod(LinkMovementMethod.getInstance());
				checkBoxView.setText(tosText, TextView.BufferType.SPANNABLE);
				Spannable mySpannable = (Spannable)checkBoxView.getText();

				ClickableSpan myClickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						new EMWebView(activity, activity.getTosUrl()).show();
					}
				};
				// EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at its
				// edges.
				mySpannable.setSpan(myClickableSpan, startClick, endClick, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		//Listener
		checkBoxView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checked stores the element's first choice as its value ("YES" without choices, as
				// the one-checkbox page stores), and unchecked stores the empty string.
				if (checkBoxView.isChecked()) {
					List<String> choices = mFormController.getForm().elements.get(aCounter).choices;
					mFormController.getForm().elements.get(aCounter).value = choices != null ? choices.get(0) : "YES";
				} else {
					mFormController.getForm().elements.get(aCounter).value = "";
				}
			}
		});
		llayout.addView(checkBoxView);
	}

	/**
	 * Adds a label, then an EditText set up like the single-field text page. Here the watcher
	 * writes to element aCounter, and editor actions only hide the keyboard.
	 */
	private void setupTextView(EMTFormElement element, LinearLayout llayout, final int aCounter) {
		TextView textView = new TextView(activity);
		textView.setTextAppearance(activity, R.style.AppTheme);
		textView.setText(element.label);
		formatQuestionView(textView);
		llayout.addView(textView);

		EditText text = new EditText(activity);

		if (!TextUtils.isEmpty(element.hint)) {
			text.setHint(formatString(element.hint));
		}

		if (!TextUtils.isEmpty(element.value)) {
			text.setText(formatString(element.value));
			if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
				// Read-only text fields stay editable in this layout.
			}
		}

		// The input type is set again by the flag chain below, which decides the final type.
		if (element.hasFlag("NUMERIC_FORMAT_REQUIRED")) {
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		if (!TextUtils.isEmpty(element.size)) {
			text.setMinEms(Integer.valueOf(element.size));
		}

		if (!TextUtils.isEmpty(element.maxLength)) {
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(element.maxLength)) });
		}

		// A new EditText is enabled, so the watcher is always attached here. Every later setText
		// fires it and stores its text in element aCounter.
		if (text.isEnabled()) {
			text.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					mFormController.getForm().elements.get(aCounter).value = s.toString();
				}
			});
		}

		text.setPadding(10, 10, 10, 10);

		// Setting "" fires the watcher, which stores "" on the element. The stored-value read
		// below then sees "", so a postal-code field always starts blank even if the server sent a
		// value.
		if (element.token != null && element.token.contains("POSTAL_CODE")) {
			text.setHint("ZIP CODE");
			text.setText("");
			text.setHintTextColor(Color.DKGRAY);
			if (activity.getUserDevice().getCountryCode().equals("US")) {
				EMPreRegSurveyViewAbstract.setEditTextHideKeyboardAfterXChars(activity, text, 5);
			}
		}

		String value = mFormController.getForm().elements.get(aCounter).value;
		if (value != null) {
			text.setText(value);
		}

		if (element.hasFlag("NUMERIC_FORMAT_REQUIRED")) {
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (element.hasFlag("EMAIL_FORMAT_REQUIRED")){
			text.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (element.hasFlag("PHONE_NUMBER_FORMAT_REQUIRED")){
			text.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			text.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		EMMasterUtil.showKeyboard(activity, text);

		text.setOnEditorActionListener(this);

		formatAnswerView(text);
		llayout.addView(text);
	}

	private void setupDropdownView(EMTFormElement element, LinearLayout llayout, final int aCounter) {

		TextView financialText = new TextView(activity);
		financialText.setText(element.label);
		formatQuestionView(financialText);
		llayout.addView(financialText);

		// Dropdown
		Spinner theSpinner = new Spinner(activity);
		// Position 0 is the "choose" prompt, so adapter position p maps to choices.get(p - 1). For
		// example, choices [A, B] sit at positions 1 and 2.
		ArrayList<String> adapterArray = new ArrayList<String>();
		adapterArray.add(activity.getResources().getString(R.string.choose));
		if (element.choices != null && element.choices.size() > 0) {
			for (String choice : element.choices) {
				adapterArray.add(formatString(choice));
			}
		}
		ArrayAdapter<String> dateAdapter;
		// The grey item layout uses the same read-only test as the lock below.
		if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
			dateAdapter = new EMMultiLineDropdownAdapter(activity, adapterArray, R.layout.spinner_item_grey);
		} else {
			dateAdapter = new EMMultiLineDropdownAdapter(activity, adapterArray, R.layout.spinner_item);
		}
		theSpinner.setAdapter(dateAdapter);

		// preselect if value is present
		if (!TextUtils.isEmpty(element.value)) {
			// The value must exactly equal a choice's formatted text for its row to be found.
			theSpinner.setSelection(dateAdapter.getPosition(formatString(element.value)));

			if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
				theSpinner.setEnabled(false);
				theSpinner.setClickable(false);
			}
		}

		// A disabled spinner gets no listener, so its preset value stays in the form.
		if (theSpinner.isEnabled()) {
			theSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Picking the prompt row stores defaultValue. A Spinner also reports its
					// initial selection once laid out, so this runs with no user input and stores
					// the preselected choice or defaultValue.
					if (pos > 0) {
						mFormController.getForm().elements.get(aCounter).value = formatString(mFormController
								.getForm().elements.get(aCounter).choices.get(pos - 1));
					} else {
						mFormController.getForm().elements.get(aCounter).value = formatString(mFormController
								.getForm().elements.get(aCounter).defaultValue);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		theSpinner.setPadding(10, 10, 10, 10);
		llayout.addView(theSpinner);
	}

	/**
	 * Unlike the single-field page, next or Enter here only hides the keyboard; it neither moves
	 * on nor submits.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		int keyCode = -1;
		if (event != null) {
			keyCode = event.getKeyCode();
		}

		if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_DONE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			EMMasterUtil.hideKeyboard(activity);
			return true;
		}

		return false;
	}

	/**
	 * dp converts to pixels rounded to nearest, so at density 2.0, 6 dp is 12 px and 16 dp is 32
	 * px. The 50 top margin is in raw pixels.
	 */
	private void formatQuestionView(View view) {
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textViewParams.weight = 1;
		textViewParams.gravity = Gravity.TOP;
		textViewParams.topMargin = 50;
		float scale = activity.getResources().getDisplayMetrics().density;
		int sixDpAsPixels = (int) (6 * scale + 0.5f);
		int sixteenDpAsPixels = (int) (16 * scale + 0.5f);
		view.setPadding(sixDpAsPixels, sixteenDpAsPixels, 0, 0);
		view.setLayoutParams(textViewParams);
	}

	/**
	 * Answer fields are at least five by two times 16 dp. At density 1.5, 16 dp is 24 px, giving a
	 * minimum of 120 by 48 px.
	 */
	private void formatAnswerView(View view) {
		LinearLayout.LayoutParams valueViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		valueViewParams.weight = 1;
		valueViewParams.gravity = Gravity.TOP;
		float scale = activity.getResources().getDisplayMetrics().density;
		int sixteenDpAsPixels = (int) (16 * scale + 0.5f);
		int sixDpAsPixels = (int) (6 * scale + 0.5f);
		view.setPadding(sixDpAsPixels, 0, 0, 0);
		view.setMinimumWidth(sixteenDpAsPixels * 5);
		view.setMinimumHeight(sixteenDpAsPixels * 2);
		view.setLayoutParams(valueViewParams);
	}

	/**
	 * The minimum width is 24 times 16 dp; at density 2.0 that is 32 times 24, which is 768 px.
	 */
	private void formatSubmitButton(View view) {
		// Button layout params setups
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		confirmParams.weight = 1;
		confirmParams.gravity = Gravity.CENTER_HORIZONTAL;
		confirmParams.topMargin = 50;
		float scale = activity.getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) (16 * scale + 0.5f);
		view.setPadding(0, 0, dpAsPixels, 0);
		view.setMinimumWidth(dpAsPixels * 24);
		view.setLayoutParams(confirmParams);
	}

	/**
	 * This is static, so any scroll view can use it. On each touch, ScrollView.clearFocus drops
	 * focus from its focused child, such as an EditText. Returning false leaves the touch to
	 * normal scrolling.
	 */
	public static void preventScrollViewFromScrollingToEditText(ScrollView sView) {
		sView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.clearFocus();
				return false;
			}
		});
	}

	/**
	 * Only setupOneCheckBox reads this. It is set during layout for each consent checkbox that has
	 * choices.
	 */
	String tosText = null;

  @Override
  protected String getMenuAction() {
    return "MENU_ACTION_BACK";
  }

}
