/*
 * Shows a dialog of four radio buttons for myBass.instrumentType. onStart clears the buttons and
 * checks the one for the current value. compute takes the new value from the clicked view's tag,
 * checks its button, saves it under "set_type" and closes the dialog.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

public class myType extends Activity
{
	/**
	 * Slot 0 is never filled, and slots 1 to 4 match instrumentType. A value of 0 or above 4
	 * therefore fails in onStart and compute.
	 */
	private final RadioButton[] typeRadios = new RadioButton[5];
	private TextView titleText;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	   super.onCreate (savedInstanceState);
	   requestWindowFeature (Window.FEATURE_NO_TITLE);
	   setContentView (R.layout.type);
	   myBass.applyImmersiveMode (getWindow ());
	   
	   typeRadios[1] = (RadioButton) findViewById (R.id.RadioButtonI01);
	   typeRadios[2] = (RadioButton) findViewById (R.id.RadioButtonI02);
	   typeRadios[3] = (RadioButton) findViewById (R.id.RadioButtonI03);
	   typeRadios[4] = (RadioButton) findViewById (R.id.RadioButtonI04);
	   
	   titleText = (TextView) findViewById (R.id.dialog_type_text);
	   setVolumeControlStream (AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onStart()
	{
	   super.onStart ();
	   
	   for (int i = 1; i < 5; i++)
	   {
		   typeRadios[i].setChecked (false);
	   }
	   
	   final Typeface font = Typeface.createFromAsset (getAssets (), "lcd.ttf");
	   titleText.setTypeface (font);
	   typeRadios[myBass.instrumentType].setChecked (true);
	}
	
	public void compute (View view)
	{
		// Integer.decode turns a tag of "3" into 3, and a non-numeric tag throws
		// NumberFormatException.
		myBass.instrumentType = Integer.decode (view.getTag ().toString ());
		
		for (int i = 1; i < 5; i++)
		{
			typeRadios[i].setChecked (false);
		}
		
		typeRadios[myBass.instrumentType].setChecked (true);
		
		// get access to shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (getApplicationContext ());
        SharedPreferences.Editor editor = sharedPreferences.edit ();
        // Stored as a String, so type 3 is saved as "3". commit() writes synchronously before
        // finish() runs.
        editor.putString ("set_type", "" + myBass.instrumentType); // save preferences
        editor.commit ();
        
		finish ();
	}
	
	@Override
	public void finish ()
	{
	   super.finish ();
	   overridePendingTransition (0, R.anim.dialog_exit);
	}
}
