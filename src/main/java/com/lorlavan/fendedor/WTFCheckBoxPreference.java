/*
 * Extends CheckBoxPreference so that, each time its row is bound, the title takes its size from a
 * dimension resource and, when enabled, a grey color; the four constructors only pass through to
 * the superclass.
 */
package com.lorlavan.fendedor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class WTFCheckBoxPreference extends CheckBoxPreference{

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WTFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WTFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WTFCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WTFCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        setTextTheme(view);
    }

    private void setTextTheme(View view){
        // android.R.id.title is the platform preference title id; the null check covers row
        // layouts that lack it.
        TextView txtView = (TextView) view.findViewById(android.R.id.title);
        if(txtView!=null){
            // Pixel units are used because getDimensionPixelSize has already converted the
            // dimension to pixels.
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(R.dimen.setting_fragment_left_text_size));
           // A disabled title keeps the color from the theme.
           if(txtView.isEnabled()){
               txtView.setTextColor(getContext().getResources().getColor(R.color.text_grey_color));
           }
        }
    }

}
