/*
 * Shows a form element as a rating bar with one star per choice. When the finger is lifted, the
 * touch position is turned into a star count, the bar shows it, and the matching choice is stored
 * through controller.setCurrElementValue(). The label and Next button come from the controller.
 */
package com.garvatec.core.view.form;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormRatingView extends EMView {
	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormRatingView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
		super(activity, null);
		this.controller = controller;
		this.element = element;
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.form_rating_layout);

		// get layout
		ViewGroup vg = (ViewGroup) activity.findViewById(R.id.form_element_layout);

		// set up question label
		controller.setupLabel(vg, element);

		// setup star values
		setupRating(vg);

		// setup next button
		controller.setupNextButton(vg);
	}

	public void setupRating(ViewGroup vg) {

		RatingBar ratingBar = (RatingBar) vg.findViewById(R.id.form_rate);
		ratingBar.setVisibility(View.VISIBLE);
		// Max and star count both equal the number of choices, so star n stands for choice n-1.
		ratingBar.setMax(element.choices.size()); // max number of stars
		ratingBar.setNumStars(element.choices.size()); // one star a choice
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // check for finger release
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    RatingBar rb = (RatingBar) v.findViewById(R.id.form_rate);
                    // Example with width 500, 5 choices and x = 230: 230/500*5 = 2.3, cast to 2,
                    // so rating 3; x = 520 past the right edge gives 5, so rating 6, which the
                    // score clamp limits to the last choice.
                    int curPos = (int) ((event.getX() / (float) rb.getWidth()) * element.choices.size());
                    int rating = curPos + 1;
                    // set rating
                    rb.setRating(rating);
                    // Pressed state is set on down and cleared on up here, because this listener
                    // consumes the events.
                    v.setPressed(false); // release
                    // set value
                    if (rb != null) {
                        int score = rating - 1;
                        int len = element.choices.size();
                        // Clamping keeps the index within the choices; with no choices, score ends
                        // at -1 and the failing get is caught below.
                        if (score < 0) score = 0;
                        if (score >= len) score = len - 1;
                        try {
                            controller.setCurrElementValue(element.choices.get(score));
                        } catch (IndexOutOfBoundsException oob) {
                            // The failure is printed only when debugging is enabled, and the value
                            // is left unchanged.
                            if (EMCoreConstant.DEBUG) oob.printStackTrace();
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) { // check for press start
                    v.setPressed(true);
                }
                // Returning true consumes every touch event, so the bar's own drag handling never
                // runs.
                return true; // done
            }
		});

		
	}

	@Override
	protected String getMenuAction() {
		// Shows the back menu, which calls the activity's onBackPressed().
		return "MENU_ACTION_BACK";
	}

}
