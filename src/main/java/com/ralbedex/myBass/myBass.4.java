package com.ralbedex.myBass;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Lays out fret columns, key rows, backgrounds and string animations from the settings fields. It
 * also saves the recorded note history and works out the Wi-Fi broadcast address.
 */
public class myBass extends Activity implements View.OnTouchListener, SensorEventListener
{
	
	// common
	public static int activeKey = 0;
	private static String emptyText = "";
	private static boolean dialogShown = false;
    private LinearLayout keyRowA, keyRowB, keyRowC, keyRowD;
    private LinearLayout topLayout;
    private ArrayAdapter listAdapter;
	private Vibrator vibrator;
    private LinearLayout column1, column2, column3, column4, column5, column6, column7;
    private LinearLayout contentLayout2, animationPanel;
    private LinearLayout rootLayout;
	
	// history panel
	private int[] frets = new int[1000];
	/**
	 * These history arrays are parallel: one index describes one note across all of them, and A1
	 * saves them together.
	 */
	private int[] notePitches = new int[1000];
	/**
	 * A zero in slot 0 makes A1 treat the history as empty.
	 */
	private long[] noteStartTicks = new long[1000];
	private float[] notePitches2 = new float[1000];
	private long[] flags = new long[1000];
	private float[] velocities = new float[1000];
	
    /**
     * Slot 0 is not used by the animation loop in updateLayout.
     */
    private final LinearLayout[] stringLayouts = new LinearLayout[5];
	private final float[] baseRatios;
	
	// accelerometer panel
	Animation[] animations;
	
	private final int[][] bandMap;
	
    /**
     * A1 clears this flag before each write.
     */
    private boolean overwriteConfirmed;
	
	// settings
	private String backgroundLevel;
	private String trackName;
	private String channelSetting;
	private String fretsPref;
	private boolean broadcastEnabled;
    private boolean animationEnabled, autoSaveEnabled, exportTxtEnabled;
    private boolean newTrackConfirmed;
    private boolean layoutChanged;
    /**
     * Both start at 0, which no mode uses, so the first updateLayout always counts as a change.
     */
    private int lastLayoutMode, lastPanelMode;
	private int beatValue;
	
	private void updateLayout()
	{
		// The columns are rebuilt only when the fret mode differs from the last one applied.
		// Integer.decode throws on a null or non-numeric setting, and the catch then skips this
		// whole block. The three try blocks are separate so that one bad setting does not stop the
		// others.
		try{if(lastLayoutMode!=Integer.decode(fretsPref))
		{
			layoutChanged = true;
			
			lastLayoutMode=Integer.decode(fretsPref);
			LinearLayout.LayoutParams params;
			// Modes 1 to 4 show 4 to 7 columns, and beatValue is always one more than the number
			// of visible columns. Any other value changes nothing here, but it is still recorded
			// in lastLayoutMode.
			switch(Integer.decode(fretsPref))
			{
			case 4:
                beatValue=8;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.VISIBLE);
                column7.setVisibility(View.VISIBLE);
                
                // Column weights fall from left to right. In every mode they add up to between
                // 1142 and 1145, while contentLayout2 stays at 461, so switching modes spreads
                // about the same total over more or fewer columns.
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 200;
                column1.setLayoutParams(params); 
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 189;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 188;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 155;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 151;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column6.getLayoutParams();
                params.weight = 134;
                column6.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column7.getLayoutParams();
                params.weight = 128;
                column7.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
				break;
				
			case 3:
				beatValue=7;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.VISIBLE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 222;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 214;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 203;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 180;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 169;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column6.getLayoutParams();
                params.weight = 156;
                column6.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
				break;	
				
			case 2:
				beatValue=6;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.GONE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 249;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 239;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 237;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 211;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 207;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);            
                break;
                
			case 1:
				beatValue=5;
                column5.setVisibility(View.GONE);
                column6.setVisibility(View.GONE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 297;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 291;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 289;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 265;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
                break;
			}
		}
        } catch(Exception e) { e.printStackTrace(); }
        
        
        // ------------------------------------------------------------------------------------------------ //
		try{
			// Unlike the columns, the key rows are reapplied on every call; a mode change only
			// raises layoutChanged.
			if(lastPanelMode!=Integer.decode(channelSetting))
			{
				layoutChanged = true;
				lastPanelMode=Integer.decode(channelSetting);
			}
			LinearLayout.LayoutParams params;
			// Only one pair of rows is visible at a time: C/D while dialogShown, otherwise A/B.
			// Modes 4, 3 and 2 give both rows a weight of 60, 100 or 200. One new LayoutParams
			// object is shared by the pair.
			switch(Integer.decode(channelSetting))
			{
			case 4:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)60);
				
				if(dialogShown)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;
				
			case 3:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)100);
				
				if(dialogShown)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;	
				
			case 2:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)200);
				
				if(dialogShown)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;
				
			case 1:	// hide all
				keyRowA.setVisibility(View.GONE);
				keyRowB.setVisibility(View.GONE);
				keyRowC.setVisibility(View.GONE);
				keyRowD.setVisibility(View.GONE);
				break;
			}
        } catch(Exception e) { e.printStackTrace(); }
		
		
		
		// ------------------------------------------------------------------------------------------------ //
		try{
		// The background depends on both the fret mode and backgroundLevel, with a separate "r"
		// set of drawables while dialogShown. Levels outside 1 to 5 leave the current background
		// in place.
		if(dialogShown)
		{
			switch(Integer.decode(fretsPref))
			{
			case 4:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background___4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background___3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background___2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background___1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background___r);break;
				}
				break;
				
			case 3:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background__4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background__3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background__2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background__1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background__r);break;
				}
				break;	
				
			case 2:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background_4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background_3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background_2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background_1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background_r);break;
				}
				break;
				
				case 1:
					switch(Integer.decode(backgroundLevel))
					{
						case 5: rootLayout.setBackgroundResource(R.drawable.background4r);break;
						case 4: rootLayout.setBackgroundResource(R.drawable.background3r);break;
						case 3: rootLayout.setBackgroundResource(R.drawable.background2r);break;
						case 2: rootLayout.setBackgroundResource(R.drawable.background1r);break;
						case 1: rootLayout.setBackgroundResource(R.drawable.backgroundr);break;
					}
					break;
			}
		}
		else
		{
			switch(Integer.decode(fretsPref))
			{
			case 4:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background___4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background___3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background___2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background___1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background___);break;
				}
				break;

			case 3:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background__4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background__3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background__2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background__1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background__);break;
				}
				break;	

			case 2:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background_4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background_3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background_2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background_1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background_);break;
				}
				break;
				
			case 1:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background);break;
				}
				break;
			}
		}
        } catch(Exception e) { e.printStackTrace(); }
		
		///// ANIMATION
		if(animationEnabled)
		{
			// The order of the string animations is reversed while dialogShown. Index 0 is never
			// filled, so animations needs at least five slots.
			if(dialogShown)
			{
				animations[1] = AnimationUtils.loadAnimation(myBass.this, R.anim.string4);
				animations[2] = AnimationUtils.loadAnimation(myBass.this, R.anim.string3);
				animations[3] = AnimationUtils.loadAnimation(myBass.this, R.anim.string2);
				animations[4] = AnimationUtils.loadAnimation(myBass.this, R.anim.string1);
			}
			else
			{
				animations[1] = AnimationUtils.loadAnimation(myBass.this, R.anim.string1);
				animations[2] = AnimationUtils.loadAnimation(myBass.this, R.anim.string2);
				animations[3] = AnimationUtils.loadAnimation(myBass.this, R.anim.string3);
				animations[4] = AnimationUtils.loadAnimation(myBass.this, R.anim.string4);
			}
			
			animationPanel.setVisibility(View.VISIBLE);
			// Only stringLayouts[1] to [4] are animated, and each must already be bound to a view.
			for(int i=1; i<5; i++) stringLayouts[i].startAnimation(animations[i]);
		}
		else animationPanel.setVisibility(View.GONE);
	}

    
    // getter
    static Vibrator getVibrator(myBass ctx) { return ctx.vibrator; }
    
    
    // saving; looked up by name for the overwrite confirmation
    public void A1(String txt)
    {    	
    	// A zero first start tick is treated as no recorded track, and nothing is written.
    	if(noteStartTicks[0]==0)
    	{
    		showConfirmDialog("No active track", 0, null);
    		return;
    	}
    	
    	// The path is stored before the overwrite check, so it is set even when the confirmation
    	// dialog returns early.
    	myBass.emptyText=txt;
        
    	try
        {
    		if(new File(txt).exists()&&!overwriteConfirmed)
    		{
    			// The dialog receives A1 as a reflected Method. If A1 is renamed or its parameter
    			// type changes, getMethod throws, and the catch below reports "Save failed".
    			showConfirmDialog("Overwrite file?", 1, myBass.class.getMethod("A1", String.class));
    			return;
    		}
    		
        	// The flag is cleared before writing, so one confirmation covers one save only, even
        	// if the write then fails.
        	overwriteConfirmed=false;

        	// The second argument false truncates any existing file instead of appending to it.
        	FileOutputStream fos = new FileOutputStream(txt, false);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Readers must read the objects in exactly this order: ticks, flags, notePitches2,
            // notePitches, frets, velocities. All six arrays are written whole, at their full
            // length of 1000, whatever the track length.
            oos.writeObject(noteStartTicks);
            oos.writeObject(flags);
            oos.writeObject(notePitches2);
            oos.writeObject(notePitches);
            oos.writeObject(frets);
            oos.writeObject(velocities);
            oos.close();
            
            showToast(getApplicationContext(), "Saved", 0);
        } 
        catch (Exception ex)
        {          
            ex.printStackTrace();

            showToast(getApplicationContext(), "Save failed", 0);
        }
	}
    
    
    // about track file: deleting
    public void deleteFiles(String dir)
    { 	
    	// A null or empty path does nothing: no refresh and no toast.
    	if(dir == null||dir.isEmpty()) return;
        try{
            final File depositTemp = new File(dir);
            
            if(depositTemp.isDirectory())
            {
                // If the directory cannot be listed, listFiles returns null. The loop then throws,
                // and the delete, refresh and toast are all skipped.
                for(final File child : depositTemp.listFiles())
                {
                    // Subfolders are left in place, and File.delete fails on a non-empty
                    // directory, so the folder itself is removed only when it held plain files
                    // alone.
                    if(!child.isDirectory()) child.delete();     // delete files in folder
                }
            }
            depositTemp.delete();
            
            refreshFileList(1, null, 0);
            
            showToast(getApplicationContext(), "Deleted", 0);
        }
        catch(final Exception e){ e.printStackTrace(); }
    }
    
    // wifi
    InetAddress getBroadcastAddress() throws UnknownHostException
    {
    	WifiManager wifi =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
    	DhcpInfo dhcp = wifi.getDhcpInfo();
    	
    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    	byte[] quads = new byte[4];
        // Taking the low byte first puts the first octet into quads[0], which matches DhcpInfo's
        // byte order.
        for (int k=0; k<4; k++) 
            quads[k] = (byte) (broadcast >> k * 8 & 0xFF); 
    	
    	// When enabled, the subnet result is replaced by the limited broadcast 255.255.255.255.
    	if(broadcastEnabled)
    	{
    		quads[0]=(byte) 0xFF;
    		quads[1]=(byte) 0xFF;
    		quads[2]=(byte) 0xFF;
    		quads[3]=(byte) 0xFF;
    	}
    	
    	return InetAddress.getByAddress(quads);
    }
}
