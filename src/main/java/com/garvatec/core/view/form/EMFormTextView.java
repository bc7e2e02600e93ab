/*
 * Shows one text form element on its own page, with the controller supplying the label and next
 * button around a text box. The box is set up from the element's hint, value, size, length limit,
 * flags and token. While the box is enabled, each edit is written to the form element at the
 * controller's current position, not through this view's element field. An editor next, done or
 * Enter action goes to the controller's nextPressed().
 */
package com.garvatec.core.view.form;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

public class EMFormTextView extends EMView implements TextView.OnEditorActionListener {

	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormTextView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
		super(activity, null);
		this.controller = controller;
		this.element = element;
	}

	@Override
	public void doShow() {
		// The content view must be set first, since every findViewById below searches the layout
		// it installs.
		activity.setContentView(R.layout.form_text_layout);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, element);
		setupText(layout);
		controller.setupNextButton(layout);
	}

	private void setupText(ViewGroup layout) {
		EditText text = (EditText) layout.findViewById(R.id.form_textBox);

		if (!TextUtils.isEmpty(element.hint)) {
			text.setHint(element.hint);
		}

		if (!TextUtils.isEmpty(element.value)) {
			text.setText(element.value);
			// The box is locked only when the element has a non-empty value, carries READONLY and
			// was not sent empty by the server. In every other case the user can fill it in.
			if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
				text.setEnabled(false);
				text.setClickable(false);
			}
		}

		if (!TextUtils.isEmpty(element.size)) {
			// size must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException; "12" makes the box at least 12 ems wide.
			text.setMinEms(Integer.valueOf(element.size));
		}

		if (!TextUtils.isEmpty(element.maxLength)) {
			// This replaces any filters on the box with one that cuts input at maxLength
			// characters, e.g. "5" keeps at most five.
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(element.maxLength)) });
		}

		// The watcher is attached only to an enabled box, so a locked box never writes back.
		// Because it is attached before the setText calls below, those calls also fire
		// afterTextChanged and store the shown text.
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
					controller.getForm().elements.get(controller.getPosition()).value = s.toString();
				}
			});
		}

		text.setPadding(10, 10, 10, 10);

		// A stored non-null value replaces whatever the field shows below; it is read first, as on
		// an editable postal-code field the watcher stores the "" that blanks it.
		String value = controller.getForm().elements.get(controller.getPosition()).value;

		// Special cases
		if (element.token != null && element.token.contains("POSTAL_CODE")) {
			// A token containing POSTAL_CODE overrides the element's hint and value set above.
			text.setHint("ZIP CODE");
			text.setText("");
		}

		if (value != null) {
			text.setText(value);
		}

		// Only the first matching flag in this chain sets the input type, so an element flagged
		// both numeric and email gets the number keyboard.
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
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A soft-keyboard action arrives with a null event, so -1 stands for no key and only
		// actionId decides.
		int keyCode = -1;
		if (event != null) {
			keyCode = event.getKeyCode();
		}

		// IME_NULL covers Enter reported as an action. Returning true consumes the event so the
		// editor does not handle it too.
		if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT
			|| actionId == EditorInfo.IME_ACTION_DONE || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
			|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			controller.nextPressed();

			return true;
		}

		return false;
	}

  @Override
  protected String getMenuAction() {
    return "MENU_ACTION_BACK";
  }

}
