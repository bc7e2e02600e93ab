/*
 * Shows a form element as a dropdown. The first entry is a "choose" placeholder, followed by the
 * element's choices. A stored value is preselected. A read-only element that has a value is
 * locked. While the dropdown is enabled, each selection is written back to the form element at the
 * controller's current position. The label and Next button come from the controller.
 */
package com.garvatec.core.view.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.helpers.EMMultiLineDropdownAdapter;

import java.util.ArrayList;

// shows dropdowns and handles what happens when an item is selected
public class EMFormDropdownView extends EMView {
	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormDropdownView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
		super(activity, null);
		this.controller = controller;
		this.element = element;
	}

	@Override
	public void doShow() {
		// set layout
		activity.setContentView(R.layout.form_dropdown_layout);

		// get layout
		ViewGroup vg = (ViewGroup) activity.findViewById(R.id.form_element_layout);

		// set up question label
		controller.setupLabel(vg, element);

		// set up dropdown view
		setupDropdownView(vg);

		// setup next button
		controller.setupNextButton(vg);

	}

	private void setupDropdownView(ViewGroup vg) {
		Spinner dropdown = (Spinner) vg.findViewById(R.id.form_spinner);
		// create list for adapter
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// The placeholder sits at index 0, which shifts every choice up by one; the selection
		// listener subtracts 1 to undo this.
		spinnerArray.add(activity.getResources().getString(R.string.choose));

		// populate list
		if (element.choices != null && element.choices.size() > 0)
			for (String str : element.choices) {
				spinnerArray.add(str);
			}

		// create adapter
		ArrayAdapter<String> adapter = new EMMultiLineDropdownAdapter(activity, spinnerArray);

		// if there is a value, set that value to be selected
		if (!TextUtils.isEmpty(element.value)) {
			int spinnerPosition = adapter.getPosition(element.value);
			dropdown.setSelection(spinnerPosition);

			// if read only is set, disable dropdown
			if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
				dropdown.setEnabled(false);
				dropdown.setClickable(false);
			}
		}

		// set adapter
		dropdown.setAdapter(adapter);

		// A locked dropdown gets no listener, so its stored value cannot be changed here.
		if (dropdown.isEnabled()) {
			// listen for selections only while the dropdown is editable
			dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// if an item was selected, store the matching choice as the value
					if (position > 0)
						controller.getForm().elements.get(controller.getPosition()).value = controller.getForm().elements.get(controller.getPosition()).choices
								.get(position - 1);
					// else if the placeholder was chosen, reset value to the default
					else
						controller.getForm().elements.get(controller.getPosition()).value = controller.getForm().elements.get(controller.getPosition()).defaultValue;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// set dropdown size
		dropdown.setPadding(10, 10, 10, 10);

		// The selection is set again now that the adapter is attached, using the value currently
		// stored in the form; a null value leaves the selection as it is.
		String getAns = controller.getForm().elements.get(controller.getPosition()).value;
		if(getAns != null)
			dropdown.setSelection(adapter.getPosition(getAns));
	}

	@Override
	protected String getMenuAction() {
		// Shows the back menu, which calls the activity's onBackPressed().
		return "MENU_ACTION_BACK";
	}

}
