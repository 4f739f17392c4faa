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

/**
 * Lets the user choose myBass.playMode (1 or 2) and saves the choice as "set_mode".
 */
public class myMode extends Activity
{
	/**
	 * Slot 0 is never filled; slots 1 and 2 match the playMode values. A playMode of 0 would hit the
	 * empty slot in onStart.
	 */
	private final RadioButton[] modeRadios = new RadioButton[3];
	private TextView titleText;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	   super.onCreate (savedInstanceState);
	   requestWindowFeature (Window.FEATURE_NO_TITLE);
	   setContentView (R.layout.mode);
	   myBass.applyImmersiveMode (getWindow ());
	   
	   modeRadios[1] = (RadioButton) findViewById (R.id.RadioButtonM01);
	   modeRadios[2] = (RadioButton) findViewById (R.id.RadioButtonM02);
	   titleText = (TextView) findViewById (R.id.dialog_type_text);
	   setVolumeControlStream (AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onStart ()
	{
	   super.onStart ();
	   
	   for (int i = 1; i < 3; i++)
	   {
		   modeRadios[i].setChecked (false);
	   }
	   
	   final Typeface font = Typeface.createFromAsset (getAssets (), "lcd.ttf");
	   titleText.setTypeface (font);
	   modeRadios[myBass.playMode].setChecked (true);
	}
	
	public void compute (View view)
	{
		myBass.playMode = Integer.decode (view.getTag ().toString ());
		
		for (int i = 1; i < 3; i++)
		{
			modeRadios[i].setChecked (false);
		}
		
		// Fret-touch play is turned off first and only case 2 turns it back on, so any other playMode
		// leaves it off.
		myBass.playOnFretTouch = false;

		// get access to shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (getApplicationContext ());
        SharedPreferences.Editor editor = sharedPreferences.edit ();
        // Stored as a String, so playMode 2 is saved as "2". commit() writes synchronously before
        // finish().
        editor.putString ("set_mode", "" + myBass.playMode); // save preferences
        editor.commit();
		
		 switch (myBass.playMode)
		 {
		   case 1: modeRadios[1].setChecked (true); break;
		   case 2:
			   modeRadios[2].setChecked (true);
			   myBass.playOnFretTouch = true;
			   break;
		 }

		finish ();
	}
	
	@Override
	public void finish()
	{
	   super.finish ();
	   overridePendingTransition (0, R.anim.dialog_exit);
	}
}
