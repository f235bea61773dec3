/*
 * A preference row that shows a seconds value in its stop_time_value TextView as the value
 * followed by " sec.". The value is kept in a field, so it can be set before the view exists and
 * is applied when onBindView binds and fills the view. Once a view is bound,
 * setValueForValueTextView also updates the text right away.
 */
package com.lorlavan.fendedor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class StopSoundPrefrence extends Preference {
    
	private TextView valueTextView;
    /**
     * The default "0" shows as "0 sec." until another value is set.
     */
    public String value="0";

    public StopSoundPrefrence(Context context) {
        super(context);
    }

    public StopSoundPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void onBindView(View view) {

        super.onBindView(view);
        bindViews(view);
        setInitialValues();
    }
    
    private void bindViews(View view)
    {
        valueTextView = (TextView) view.findViewById(R.id.stop_time_value);

    }

    private void setInitialValues() 
    {

	    if (valueTextView != null) {
	    	
	        valueTextView.setText(value + " sec.");
	    }
    }

    /**
     * The value is kept for the next onBindView; with a bound view the text is also set directly.
     */
    public void setValueForValueTextView(String value)
    {
    	this.value = value;
    	if(valueTextView != null)
    	{
    		valueTextView.setText(value + " sec.");
    	}
    }
    /**
     * Reads the displayed text, so it needs a bound view and includes the suffix: a value of "5"
     * comes back as "5 sec.".
     */
    public String getValueOfValueTextView()
    {
    	
    	return valueTextView.getText().toString();
    }

}
