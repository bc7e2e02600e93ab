/*
 * A compound view that inflates the disclosures layout into itself and lets its owner attach
 * confirm and deny click handlers to the layout's positive and negative buttons.
 */
package com.garvatec.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvatec.core.R;

public class EMDisclosuresView extends LinearLayout {
    public EMDisclosuresView(Context context) {
        this(context, null);
    }

    public EMDisclosuresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added, so the layout's root becomes the single
        // child of this LinearLayout.
        View child = mInflater.inflate(R.layout.disclosures_view, this, false);
        addView(child);
    }

    /**
     * The buttons are found inside the inflated child, so this works once a constructor has run.
     */
    public void setListeners(View.OnClickListener confirmListener, View.OnClickListener denyListener) {
        Button button = (Button) findViewById(R.id.buttonPos);
        button.setOnClickListener(confirmListener);
        button = (Button) findViewById(R.id.buttonNeg);
        button.setOnClickListener(denyListener);
    }
}
