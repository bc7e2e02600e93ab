package com.garvatec.core.view.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

// shows checkboxes to user and handles when user makes a selection
public class EMFormCheckboxView extends EMView {
    private EMFormViewController controller;
    private EMTFormElement element;

    public EMFormCheckboxView(EMCoreActivity activity, EMFormViewController controller,
                              EMTFormElement element) {
        super(activity, null);
        this.controller = controller;
        this.element = element;
    }

    @Override
    public void doShow() {

        // A null token falls through to the list layout.
        if(element.token != null && element.token.contains("CONSENT"))
            setupOneCheckBox(element);
        else
            setupLstCheckBox();
    }

    public void setupOneCheckBox(EMTFormElement formElement) {
        activity.setContentView(R.layout.form_checkbox_one_layout);

        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        // The label uses the element field; doShow() passes that same object as formElement.
        controller.setupLabel(vg, element);

        // set up checkbox text box
        TextView checkBoxTextBox = (TextView) vg.findViewById(R.id.form_checkTextBox);

        // Choices are joined with no separator, for example ["A ", "B"] gives "A B"; null or empty
        // choices give an empty text.
        String textConcat = "";
        if(formElement.choices != null && formElement.choices.size() > 0) {
            for (String str : formElement.choices){
                textConcat += str;
            }
        }
        checkBoxTextBox.setText(textConcat);

        // set up checkbox
        CheckBox cb = (CheckBox) vg.findViewById(R.id.form_checkBox);
        cb.setText(activity.getResources().getString(R.string.i_agree));
        // Only the exact string "YES" ticks the box; null or any other value leaves it unticked.
        cb.setChecked("YES".equals(formElement.value));
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.form_checkBox);
                // The answer is written to the form's element at controller.getPosition(), so that
                // position must point at this element while the view is shown.
                if (checkbox.isChecked())
                    controller.getForm().elements.get(controller.getPosition()).value = "YES";
                else
                    controller.getForm().elements.get(controller.getPosition()).value = "";
            }
        });

        // set up Next button
        controller.setupNextButton(vg);
    }

    public void setupLstCheckBox() {
        activity.setContentView(R.layout.form_checkbox_lst_layout);

        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(vg, element);

        // list of possible checkboxes
        ListView listView = (ListView) vg.findViewById(R.id.form_listView);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Multi-choice toggling, for example value "Red|Blue|" with "Red" clicked: choice
                // becomes "Red|", hasChoice is true, "|Red|Blue|" has "|Red|" replaced by "|"
                // giving "|Blue|", and substring(1) leaves "Blue|"; clicking "Green" then appends
                // to give "Blue|Green|".
                String value = controller.getForm().elements.get(controller.getPosition()).value;
                String choice = controller.getForm().elements.get(controller.getPosition()).choices.get(position);
                // append "|" if this is multiple choices
                if(!isSingleChoice(element))
                    choice += "|";

                // a value of the literal string "null" counts as no answer
                if( value == null || "null".equals(value) ){ //most likely first choice answer
                    // The first pick replaces the value instead of appending to it.
                    controller.getForm().elements.get(controller.getPosition()).value = choice;
                }
                else if(isSingleChoice(element))
                    controller.getForm().elements.get(controller.getPosition()).value = choice;
                else {
                    if (hasChoice(value, choice))
                        controller.getForm().elements.get(controller.getPosition()).value = ("|" + value)
                                .replace("|" + choice, "|").substring(1);
                    else
						controller.getForm().elements.get(controller.getPosition()).value += choice;
                }

            }
        });

        // The list starts as a multiple-choice adapter and mode, and both are replaced when
        // maxValue is "1".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_multiple_choice, element.choices);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //convert to multiple choice list

		if (isSingleChoice(element)) {
			adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, element.choices);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

        listView.setAdapter(adapter);

        String values = element.value;

		// Ticks are restored from the stored value; a null or empty value leaves every row
		// unticked.
		if (!TextUtils.isEmpty(values)){
			for (int i = 0; i < element.choices.size(); i++) {
				String trimmed = element.choices.get(i);
				String modified = getChoiceStr(trimmed);
				// getChoiceStr() adds the trailing "|" in multi-choice mode so each choice is
				// compared in the same form it is stored in.
				listView.setItemChecked(i, hasChoice(values, modified));
			}
		}

        // set up Next button
        controller.setupNextButton(vg);
    }

	private String getChoiceStr(String choice) {
		if (!isSingleChoice(element)) choice += "|";
		return choice;
	}

	// whole answers only: "Radio|" is not chosen in "Internet Radio|"
	private boolean hasChoice(String values, String choice) {
		// Single-choice mode needs an exact match; in multi-choice mode the leading "|" lets a
		// match start only where an answer starts.
		return isSingleChoice(element) ? values.equals(choice) : ("|" + values).contains("|" + choice);
	}

	private boolean isSingleChoice(EMTFormElement element) {
		// Only exactly "1" means single choice; an empty maxValue or any other number gives
		// multi-choice.
		return !TextUtils.isEmpty(element.maxValue) && element.maxValue.equals("1");
	}

    @Override
    protected String getMenuAction() {
        // Shows the back menu, which calls the activity's onBackPressed().
        return "MENU_ACTION_BACK";
    }
    
}
