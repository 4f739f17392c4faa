/*
 * Shows the effects screen, where radio buttons set myBass.activeKey and myBass.mode and a
 * checkbox sets myBass.tremoloState, all static fields shared through myBass. onStart copies the
 * current values into the widgets, and the click handlers compute1 and compute2 write a value back
 * from the clicked view's tag. After each change, updateWireBackgrounds picks the drawables of
 * three wire strips so the picture links the chosen key to the chosen mode.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Lets the user pick the active key (activeKey), the effect mode (mode) and tremolo, and draws the
 * wiring that connects them.
 */
public class myEffects extends Activity
{
	private LinearLayout firstWire, gridWire, secondWire;
	/**
	 * Indexed by myBass.activeKey, so the key must be 0 or 1 when onStart runs. The array order,
	 * not the id names, decides which button stands for which value.
	 */
	private RadioButton[] modeRadios = new RadioButton[2];
	/**
	 * Indexed by myBass.mode, which must be in 0–4 when onStart runs.
	 */
	private RadioButton[] effectRadios = new RadioButton[5];
	private CheckBox checkBox;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.effects);
		myBass.applyImmersiveMode (getWindow ());
		
		firstWire = (LinearLayout) findViewById (R.id.linearLayout1);
		gridWire = (LinearLayout) findViewById (R.id.linearLayout2);
		secondWire = (LinearLayout) findViewById (R.id.linearLayout3);
		
		modeRadios[0] = (RadioButton) findViewById (R.id.RadioButtonE02);
		modeRadios[1] = (RadioButton) findViewById (R.id.RadioButtonE01);
		
		effectRadios[0] = (RadioButton) findViewById (R.id.RadioButtonE13);
		effectRadios[1] = (RadioButton) findViewById (R.id.RadioButtonE11);
		effectRadios[2] = (RadioButton) findViewById (R.id.RadioButtonE15);
		effectRadios[3] = (RadioButton) findViewById (R.id.RadioButtonE12);
		effectRadios[4] = (RadioButton) findViewById (R.id.RadioButtonE14);
		
		checkBox = (CheckBox) findViewById (R.id.checkBox1);
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onStart ()
	{
		super.onStart ();
		modeRadios[myBass.activeKey].setChecked (true);
		effectRadios[myBass.mode].setChecked (true);
		
		// A tremoloState other than 0 or 1 leaves the checkbox as it was.
		if (myBass.tremoloState == 0) checkBox.setChecked (false);
		if (myBass.tremoloState == 1) checkBox.setChecked (true);
		
		updateWireBackgrounds ();
	}
	
	public void compute1 (View view)
	{
		// set tremolo state
		myBass.tremoloState = checkBox.isChecked () ? 1 : 0;
		// A view tagged "Null" only records the checkbox. Any other tag is parsed by
		// Integer.decode, so "2" sets activeKey 2 and a non-numeric tag throws
		// NumberFormatException.
		if (view.getTag ().toString ().compareTo ("Null") == 0) return;
		
		// set active key
		myBass.activeKey = Integer.decode (view.getTag ().toString ());
		updateWireBackgrounds ();
	}
	
	/**
	 * Parses the clicked view's tag the same way as compute1, so a tag of "3" sets mode 3. The tag
	 * must be numeric.
	 */
	public void compute2 (View view)
	{
		// set effect mode
		myBass.mode = Integer.decode (view.getTag ().toString ());
		updateWireBackgrounds ();
	}
	
	@Override
	public void finish ()
	{
		super.finish ();
		// Plays dialog_exit as this screen leaves, and 0 means no enter animation for the screen
		// shown again.
		overridePendingTransition (0, R.anim.dialog_exit);
	}
	
	/**
	 * firstWire follows the key, secondWire follows the mode and gridWire follows both. With k =
	 * 3, 2, 4 for activeKey 0, 1, 2 and m = 3, 1, 5, 2, 4 for mode 0 to 4, firstWire gets
	 * effect_wire_3_k, secondWire gets effect_wire_m_3 and gridWire gets effect_wire_k_m. For
	 * example, key 1 and mode 3 give 3_2, 2_3 and 2_2. The key blocks and the mode blocks both set
	 * gridWire to the same drawable, and a value outside these ranges leaves its strips unchanged.
	 */
	private void updateWireBackgrounds ()
	{
		if (myBass.activeKey == 0)
		{
			firstWire.setBackgroundResource (R.drawable.effect_wire_3_3);
			if (myBass.mode == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_3);
			if (myBass.mode == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_3_1);
			if (myBass.mode == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_3_5);
			if (myBass.mode == 3) gridWire.setBackgroundResource (R.drawable.effect_wire_3_2);
			if (myBass.mode == 4) gridWire.setBackgroundResource (R.drawable.effect_wire_3_4);
		}
		
		if (myBass.activeKey == 1)
		{
			firstWire.setBackgroundResource (R.drawable.effect_wire_3_2);
			if (myBass.mode == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_2_3);
			if (myBass.mode == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_1);
			if (myBass.mode == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_2_5);
			if (myBass.mode == 3) gridWire.setBackgroundResource (R.drawable.effect_wire_2_2);	
			if (myBass.mode == 4) gridWire.setBackgroundResource (R.drawable.effect_wire_2_4);	
		}
		
		if (myBass.activeKey == 2)
		{
			firstWire.setBackgroundResource (R.drawable.effect_wire_3_4);
			if (myBass.mode == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_4_3);
			if (myBass.mode == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_4_1);
			if (myBass.mode == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_5);
			if (myBass.mode == 3) gridWire.setBackgroundResource (R.drawable.effect_wire_4_2);
			if (myBass.mode == 4) gridWire.setBackgroundResource (R.drawable.effect_wire_4_4);
		}
		
		if (myBass.mode == 0)
		{
			secondWire.setBackgroundResource (R.drawable.effect_wire_3_3);
			if (myBass.activeKey == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_3);
			if (myBass.activeKey == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_3);
			if (myBass.activeKey == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_3);	
		}
		
		if (myBass.mode == 1)
		{
			secondWire.setBackgroundResource (R.drawable.effect_wire_1_3);
			if (myBass.activeKey == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_1);
			if (myBass.activeKey == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_1);
			if (myBass.activeKey == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_1);	
		}
		
		if (myBass.mode == 2)
		{
			secondWire.setBackgroundResource (R.drawable.effect_wire_5_3);
			if (myBass.activeKey == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_5);
			if (myBass.activeKey == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_5);
			if (myBass.activeKey == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_5);	
		}
		
		if (myBass.mode == 3)
		{
			secondWire.setBackgroundResource (R.drawable.effect_wire_2_3);
			if (myBass.activeKey == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_2);
			if (myBass.activeKey == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_2);
			if (myBass.activeKey == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_2);	
		}	
		
		if (myBass.mode == 4)
		{
			secondWire.setBackgroundResource (R.drawable.effect_wire_4_3);
			if (myBass.activeKey == 0) gridWire.setBackgroundResource (R.drawable.effect_wire_3_4);
			if (myBass.activeKey == 1) gridWire.setBackgroundResource (R.drawable.effect_wire_2_4);
			if (myBass.activeKey == 2) gridWire.setBackgroundResource (R.drawable.effect_wire_4_4);	
		}
	}
	
	/**
	 * Click handler that closes the screen. The chosen values already live in myBass, so nothing
	 * is stored here.
	 */
	public void close (View view)
	{
		finish ();
	}
}
