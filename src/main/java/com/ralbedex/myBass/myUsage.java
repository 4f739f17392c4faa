/*
 * Shows the usage screen and matches its window to myBass.fullscreen. In fullscreen it draws into
 * the short-edge cutout, applies immersive mode and moves the logo down by myBass.cutoutTop
 * pixels. Otherwise it restores the default cutout mode, drops the fullscreen flag and clears the
 * system UI flags.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import compat.DisplayCutoutHelper;

public class myUsage extends Activity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
	   super.onCreate (savedInstanceState);
	   getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   // requestWindowFeature has to run before setContentView, or Android throws.
	   requestWindowFeature (Window.FEATURE_NO_TITLE);
	   setContentView (R.layout.usage);
	   
	   LinearLayout layout = (LinearLayout) findViewById (R.id.Logo);
	   
	   if (myBass.fullscreen) 
	   {
		   // The cutout-mode constants exist only from Android P, so older versions skip this
		   // call.
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) DisplayCutoutHelper.setCutoutMode (getWindow ().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		   getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   myBass.applyImmersiveMode (getWindow ());
		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		   // The logo is pushed down by myBass.cutoutTop pixels, because LayoutParams margins are in
		   // pixels.
		   params.topMargin = myBass.cutoutTop;
		   layout.setLayoutParams (params);
	   }
	   
	   else 
	   {
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) DisplayCutoutHelper.setCutoutMode (getWindow ().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
		   getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   // 0 clears every system UI visibility flag, which undoes any immersive flags.
		   getWindow ().getDecorView ().setSystemUiVisibility (0);
	   }
	}
	
	@Override
	public void finish ()
	{
		super.finish ();
   		overridePendingTransition (0, R.anim.dialog_exit);
	}
	
	/**
	 * Click handler that closes the screen with the dialog exit animation.
	 */
	public void close (View view)
	{	
	   finish ();
	}
}
