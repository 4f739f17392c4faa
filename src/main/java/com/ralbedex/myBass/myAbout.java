/*
 * Shows the about layout as a full-screen screen with no title bar. It closes with the dialog exit
 * animation, whether finish comes from the system or from the layout's close handler.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class myAbout extends Activity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	   super.onCreate (savedInstanceState);
	   getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   // The title feature has to be requested before setContentView, so this call must stay ahead
	   // of the layout.
	   requestWindowFeature (Window.FEATURE_NO_TITLE);
	   setContentView (R.layout.about);
	   if (myBass.fullscreen) myBass.applyImmersiveMode (getWindow ());
	}

	@Override
	public void finish ()
	{
		super.finish ();
		overridePendingTransition (0, R.anim.dialog_exit);
	}

	public void close (View view)
	{
	   finish ();
	}
}
