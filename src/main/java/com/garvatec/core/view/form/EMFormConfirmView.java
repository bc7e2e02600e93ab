/*
 * Review screen shown at the end of a survey, before the answers are submitted. It adds two table
 * rows for each non-hidden element, a bold question and its answer. Any element that follows one
 * whose shouldShowNextElement() is false is reset to its default value and left out. The Finish
 * button either registers with the answers, for a pre-register survey, or submits the form through
 * EMRestMethods. For a popup survey it also removes the survey notification.
 */
package com.garvatec.core.view.form;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.view.EMView;

// end of surveys comes here to let user check their answers before submitting
public class EMFormConfirmView extends EMView {
    private EMFormViewController controller;

    public EMFormConfirmView(EMCoreActivity activity, EMFormViewController controller) {
        super(activity, null);
        this.controller = controller;
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.form_table_layout);

        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        TextView tv = (TextView) vg.findViewById(R.id.form_element_label);
        // The heading string is a resource parsed as HTML, so it can carry markup.
        tv.setText(Html.fromHtml(activity.getResources().getString(R.string.please_check_your_answers)));

        TableLayout tableLayout = (TableLayout) vg.findViewById(R.id.form_tableLayout);
        tableLayout.setStretchAllColumns(true);

        // The first set of params is for rows added to the table and the second for cells added to
        // a row; both fill the width with weight 1.
        android.widget.TableLayout.LayoutParams params = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.WRAP_CONTENT, 1f);
        android.widget.TableRow.LayoutParams param = new android.widget.TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f);

        android.widget.TableRow tableRow;
        TextView tvLabel;
        TextView tvValue;

        EMTFormElement prevElement = null;
        for(EMTFormElement element : controller.getForm().elements) {
            // Only the previous element in list order decides, and skipped elements still become
            // prevElement; for example, if element 2's shouldShowNextElement() is false, element 3
            // is reset and hidden, and element 4 is then judged by element 3.
            if((prevElement != null) && (!prevElement.shouldShowNextElement())) {
                // This changes the form itself, so the reset value is also what Finish submits.
                element.value = element.defaultValue; //reset original value to default value
            } else {
                // add table row label as question and value as answer TextView
                tableRow = new android.widget.TableRow(activity);
                tableRow.setPadding(10, 10, 0, 0);
                android.widget.TableRow tableRow2 = new android.widget.TableRow(activity);
                tableRow2.setPadding(10, 10, 0, 0);

                // Hidden elements are never displayed, but they stay in the form with their
                // values.
                if(!element.type.equals("HIDDEN")){
                	tvLabel = new TextView(activity);
                	tvLabel.setPadding(0, 0, 10, 10);
                	tvLabel.setText(Html.fromHtml(element.label));
                	tvLabel.setTypeface(null, Typeface.BOLD);
                	tableRow.addView(tvLabel, param);

                	tvValue = new TextView(activity);
                	tvValue.setPadding(0, 0, 10, 10);
                	// The shown answer falls back to defaultValue when value is null or empty; if
                	// both are empty the answer row stays blank.
                	if(element.value != null ) {
                		if(!element.value.isEmpty())
                			tvValue.setText(Html.fromHtml(element.value));
                		else if(element.defaultValue != null && !element.defaultValue.isEmpty()){
                    		tvValue.setText(Html.fromHtml(element.defaultValue));
                		}
                	} else if(element.defaultValue != null && !element.defaultValue.isEmpty()){
                		tvValue.setText(Html.fromHtml(element.defaultValue));
                	}

                	tableRow2.addView(tvValue, param);

                	// The question row is added before its answer row, so each question sits
                	// directly above its answer.
                	tableLayout.addView(tableRow, params);
                	tableLayout.addView(tableRow2, params);
                }
            }
            prevElement = element;
        }

        // set up Finish button
        Button buttonFinish = (Button) vg.findViewById(R.id.form_button);
        buttonFinish.setText(activity.getResources().getString(R.string.finish));
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // determine what the register survey contains once submitted to the server
                if (controller.isPreRegisterSurvey()) {
                    // A new profile wrapping the form is set on the user device before the
                    // processing view appears and registration starts.
                    EMTUserProfile profile = new EMTUserProfile();
                    profile.setForm(controller.getForm());
                    activity.getUserDevice().setUserProfile(profile);

                    // register with the pre-register survey answers
                    activity.showProcessingView(activity.getString(R.string.checking_if_qualifies));
                    activity.httpRegisterMethod();
                } else {
                    // Other surveys send the whole form, including the reset and hidden values.
                    EMRestMethods.submit(activity, controller.getForm());
                }

                // remove popup survey from notification bar
                if (controller.isPopupSurvey())
                    activity.removeSurveyNotification();
            }
        });
    }

    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }
}
