/*
 * Shows the splash layout for SPLASH_TIMEOUT milliseconds, then finishes the activity, and the
 * back key cannot close it early.
 */
package com.lorlavan.fendedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class SplashScreen extends Activity 
{
	private final int SPLASH_TIMEOUT = 3000;	
	
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		
         setContentView(R.layout.splash_screen);
		
		// The interval equals the duration, so only onFinish does work; it finishes the activity
		// and launches nothing here.
		new CountDownTimer(SPLASH_TIMEOUT, SPLASH_TIMEOUT) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		
		}
		
		@Override
		public void onFinish() {
			
			finish();
			
		}
	}.start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {   
        // Back is returned as unhandled without calling super, so the activity's default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
                return false;              
        }        
        return super.onKeyDown(keyCode, event);
    }
	

	public void onWindowFocusChanged( boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	
}
