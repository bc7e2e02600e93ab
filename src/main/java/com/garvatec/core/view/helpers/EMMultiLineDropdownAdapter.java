/*
 * Supplies a spinner with a list of strings, using one layout for both the closed item and its
 * drop-down rows. Drop-down row text may wrap over several lines instead of staying on one.
 */
package com.garvatec.core.view.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvatec.core.R;

import java.util.List;

public class EMMultiLineDropdownAdapter extends ArrayAdapter<String>  {

    /**
     * Uses the module's spinner_item layout for both the selected view and the drop-down rows.
     * That layout must hold a TextView with id android.R.id.text1, where ArrayAdapter writes each
     * string.
     */
    public EMMultiLineDropdownAdapter(Context context, List<String> objects) {
        super(context, R.layout.spinner_item, android.R.id.text1, objects);
        setDropDownViewResource(R.layout.spinner_item);
    }

    /**
     * Works like the two-argument form but takes a layout from the caller, which also needs a
     * text1 TextView.
     */
    public EMMultiLineDropdownAdapter(Context context, List<String> objects, int resId) {
        super(context, resId, android.R.id.text1, objects);
        setDropDownViewResource(resId);
    }

    /**
     * This method updates drop-down view such a way that, it supports multi-line item text
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The single-line change is posted to the row's queue, so it runs after this method has
        // returned the row. A layout without a text1 view finds null and keeps its single-line
        // setting.
        final View dropDownView = super.getDropDownView(position, convertView, parent);
        dropDownView.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) dropDownView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setSingleLine(false);
                }
            }
        });
        return dropDownView;
    }

}
