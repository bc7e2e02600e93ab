/*
 * Builds a page that lists the label and stored value of each form element whose isReadonly() is
 * true, as a two-column table under a fixed heading. The layout's button becomes a "next" button
 * that calls the controller's showView(). All content is read from the controller's form, and
 * nothing here writes to it.
 */
package com.garvatec.core.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormReadOnlyView extends EMView {

	private EMFormViewController controller;

	public EMFormReadOnlyView(EMCoreActivity activity, EMFormViewController controller) {
		super(activity, null);
		this.controller = controller;
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.form_table_layout);

		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);

		TextView title = (TextView) layout.findViewById(R.id.form_element_label);
		title.setText(activity.getResources().getString(R.string.form_read_only_we_already_know));

		TableLayout form = (TableLayout) layout.findViewById(R.id.form_tableLayout);
		form.setStretchAllColumns(true);
		// Both parameter objects are built once and shared by every row and cell. Weight 1 with
		// stretched columns splits each row evenly between question and answer.
		TableLayout.LayoutParams tableLayoutLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		// Rows follow the form's element order. A form with no read-only elements leaves the table
		// empty, so only the heading and button show.
		for (EMTFormElement element : controller.getForm().elements) {
			if (element.isReadonly()) {
				TableRow row = new TableRow(activity);
				row.setPadding(10, 10, 0, 0);

				TextView question = new TextView(activity);
				question.setPadding(0, 0, 10, 10);
				question.setText(element.label);
				row.addView(question, tableRowLayoutParams);

				TextView answer = new TextView(activity);
				answer.setPadding(0, 0, 10, 10);
				answer.setText(element.value);
				row.addView(answer, tableRowLayoutParams);

				form.addView(row, tableLayoutLayoutParams);
			}
		}

		Button next = (Button) layout.findViewById(R.id.form_button);
		next.setText(activity.getResources().getString(R.string.next));
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Control goes back to the controller; this view keeps no position of its own.
				controller.showView();
			}
		});
	}

  @Override
  protected String getMenuAction() {
    // All three form views return this same back-action token.
    return "MENU_ACTION_BACK";
  }

}
