package com.lorlavan.fendedor.fragments;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.fendedor.R;

/**
 * Sensitivity row: shows value as "N%" in sensivityvalue each time the row is bound.
 */
public class SettingPrefrence extends Preference {
    public int value;

    public SettingPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView valueTextView = (TextView) view.findViewById(R.id.sensivityvalue);
        valueTextView.setText(value + "%");
    }
}
