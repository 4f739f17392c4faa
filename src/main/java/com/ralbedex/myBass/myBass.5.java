package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {

	private static boolean dialogShown= false;
	


	/**
	 * Copies each key's on-screen rectangle into bandMap and its view into keyLayouts. Slots 1 to
	 * 32 are used and slot 0 stays empty. The getLeft and getTop values are only meaningful after
	 * a layout pass, so this must run once the views are laid out.
	 */
	public void cacheKeyBounds(){
		int myX= rootLayout.getLeft();
		int yR2= column2.getTop();
		int yR3= column3.getTop();
		int yR4= column4.getTop();
		// When beatValue is 5 or less, yR5 is 0 and keys 17 to 20 get only their own top. The same
		// holds for yR6 (keys 21 to 24) and yR7 (keys 25 to 28) at 6 and 7.
		int yR5= beatValue > 5 ? column5.getTop() : 0;
		int yR6= beatValue > 6 ? column6.getTop() : 0;
		int yR7= beatValue > 7 ? column7.getTop() : 0;
		// The last row, keys 29 to 32, is offset by contentLayout2 rather than a numbered column.
		int yR8= contentLayout2.getTop();
		// X,Y, W,H of keys
		bandMap[1][1]=  myX+keyPanel1.getLeft();   bandMap[1][2]= keyPanel1.getTop();
		bandMap[1][3]=  keyPanel1.getWidth();      bandMap[1][4]= keyPanel1.getHeight();
		keyLayouts[1]=  keyPanel1;                 keyDrawables[1][1]= R.drawable.finger;	keyDrawables[1][2]= 0;

		bandMap[2][1]=  myX+keyPanel2.getLeft();   bandMap[2][2]= keyPanel2.getTop();
		bandMap[2][3]=  keyPanel2.getWidth();      bandMap[2][4]= keyPanel2.getHeight();
		keyLayouts[2]=  keyPanel2;                 keyDrawables[2][1]= R.drawable.finger;	keyDrawables[2][2]= 0;
		
		bandMap[3][1]=  myX+keyPanel3.getLeft();   bandMap[3][2]= keyPanel3.getTop();
		bandMap[3][3]=  keyPanel3.getWidth();      bandMap[3][4]= keyPanel3.getHeight();
		keyLayouts[3]=  keyPanel3;                 keyDrawables[3][1]= R.drawable.finger;	keyDrawables[3][2]= 0;
		
		bandMap[4][1]=  myX+keyPanel4.getLeft();   bandMap[4][2]= keyPanel4.getTop();
		bandMap[4][3]=  keyPanel4.getWidth();      bandMap[4][4]= keyPanel4.getHeight();
		keyLayouts[4]=  keyPanel4;                 keyDrawables[4][1]= R.drawable.finger;	keyDrawables[4][2]= 0;


		// Each row of four keys adds its column's top to the key's own top. Keys 1 to 4 have no
		// offset, 5 to 8 use column2, and so on.
		bandMap[5][1]=  myX+keyPanel5.getLeft();   bandMap[5][2]= yR2+keyPanel5.getTop();
		bandMap[5][3]=  keyPanel5.getWidth();      bandMap[5][4]= keyPanel5.getHeight();
		keyLayouts[5]=  keyPanel5;                 keyDrawables[5][1]= R.drawable.finger;	keyDrawables[5][2]= 0;
		
		bandMap[6][1]=  myX+keyPanel6.getLeft();   bandMap[6][2]= yR2+keyPanel6.getTop();
		bandMap[6][3]=  keyPanel6.getWidth();      bandMap[6][4]= keyPanel6.getHeight();
		keyLayouts[6]=  keyPanel6;                 keyDrawables[6][1]= R.drawable.finger;	keyDrawables[6][2]= 0;
		
		bandMap[7][1]=  myX+keyPanel7.getLeft();   bandMap[7][2]= yR2+keyPanel7.getTop();
		bandMap[7][3]=  keyPanel7.getWidth();      bandMap[7][4]= keyPanel7.getHeight();
		keyLayouts[7]=  keyPanel7;                 keyDrawables[7][1]= R.drawable.finger;	keyDrawables[7][2]= 0;
		
		bandMap[8][1]=  myX+keyPanel8.getLeft();   bandMap[8][2]= yR2+keyPanel8.getTop();
		bandMap[8][3]=  keyPanel8.getWidth();      bandMap[8][4]= keyPanel8.getHeight();
		keyLayouts[8]=  keyPanel8;                 keyDrawables[8][1]= R.drawable.finger;	keyDrawables[8][2]= 0;


		bandMap[9][1]=  myX+keyPanel9.getLeft();    bandMap[9][2]= yR3+keyPanel9.getTop();
		bandMap[9][3]=  keyPanel9.getWidth();      bandMap[9][4]= keyPanel9.getHeight();
		keyLayouts[9]=  keyPanel9;                 keyDrawables[9][1]= R.drawable.finger;	keyDrawables[9][2]= 0;
		
		bandMap[10][1]=  myX+keyPanel10.getLeft();    bandMap[10][2]= yR3+keyPanel10.getTop();
		bandMap[10][3]=  keyPanel10.getWidth();      bandMap[10][4]= keyPanel10.getHeight();
		keyLayouts[10]=  keyPanel10;                 keyDrawables[10][1]= R.drawable.finger;	keyDrawables[10][2]= 0;
		
		bandMap[11][1]=  myX+keyPanel11.getLeft();    bandMap[11][2]= yR3+keyPanel11.getTop();
		bandMap[11][3]=  keyPanel11.getWidth();      bandMap[11][4]= keyPanel11.getHeight();
		keyLayouts[11]=  keyPanel11;                 keyDrawables[11][1]= R.drawable.finger;	keyDrawables[11][2]= 0;
		
		bandMap[12][1]=  myX+keyPanel12.getLeft();    bandMap[12][2]= yR3+keyPanel12.getTop();
		bandMap[12][3]=  keyPanel12.getWidth();      bandMap[12][4]= keyPanel12.getHeight();
		keyLayouts[12]=  keyPanel12;                 keyDrawables[12][1]= R.drawable.finger;	keyDrawables[12][2]= 0;


		bandMap[13][1]=  myX+keyPanel13.getLeft();    bandMap[13][2]= yR4+keyPanel13.getTop();
		bandMap[13][3]=  keyPanel13.getWidth();      bandMap[13][4]= keyPanel13.getHeight();
		keyLayouts[13]=  keyPanel13;                 keyDrawables[13][1]= R.drawable.finger;	keyDrawables[13][2]= 0;

		bandMap[14][1]=  myX+keyPanel14.getLeft();    bandMap[14][2]= yR4+keyPanel14.getTop();
		bandMap[14][3]=  keyPanel14.getWidth();      bandMap[14][4]= keyPanel14.getHeight();
		keyLayouts[14]=  keyPanel14;                 keyDrawables[14][1]= R.drawable.finger;	keyDrawables[14][2]= 0;

		// Slots 15, 18, 20, 21 and 25 take bottomLayout, headerLayout, footerLayout, contentLayout
		// and buttonLayout rather than a numbered keyPanel. Anything indexing keyLayouts gets
		// those views there.
		bandMap[15][1]=  myX+bottomLayout.getLeft();    bandMap[15][2]= yR4+bottomLayout.getTop();
		bandMap[15][3]=  bottomLayout.getWidth();      bandMap[15][4]= bottomLayout.getHeight();
		keyLayouts[15]=  bottomLayout;                 keyDrawables[15][1]= R.drawable.finger;	keyDrawables[15][2]= 0;

		bandMap[16][1]=  myX+keyPanel16.getLeft();    bandMap[16][2]= yR4+keyPanel16.getTop();
		bandMap[16][3]=  keyPanel16.getWidth();      bandMap[16][4]= keyPanel16.getHeight();
		keyLayouts[16]=  keyPanel16;                 keyDrawables[16][1]= R.drawable.finger;	keyDrawables[16][2]= 0;

		bandMap[17][1]=  myX+keyPanel17.getLeft();    bandMap[17][2]= yR5+keyPanel17.getTop();
		bandMap[17][3]=  keyPanel17.getWidth();      bandMap[17][4]= keyPanel17.getHeight();
		keyLayouts[17]=  keyPanel17;                 keyDrawables[17][1]= R.drawable.finger;	keyDrawables[17][2]= 0;

		bandMap[18][1]=  myX+headerLayout.getLeft();    bandMap[18][2]= yR5+headerLayout.getTop();
		bandMap[18][3]=  headerLayout.getWidth();      bandMap[18][4]= headerLayout.getHeight();
		keyLayouts[18]=  headerLayout;                 keyDrawables[18][1]= R.drawable.finger;	keyDrawables[18][2]= 0;

		bandMap[19][1]=  myX+keyPanel19.getLeft();    bandMap[19][2]= yR5+keyPanel19.getTop();
		bandMap[19][3]=  keyPanel19.getWidth();      bandMap[19][4]= keyPanel19.getHeight();
		keyLayouts[19]=  keyPanel19;                 keyDrawables[19][1]= R.drawable.finger;	keyDrawables[19][2]= 0;

		bandMap[20][1]=  myX+footerLayout.getLeft();    bandMap[20][2]= yR5+footerLayout.getTop();
		bandMap[20][3]=  footerLayout.getWidth();      bandMap[20][4]= footerLayout.getHeight();
		keyLayouts[20]=  footerLayout;                 keyDrawables[20][1]= R.drawable.finger;	keyDrawables[20][2]= 0;

		bandMap[21][1]=  myX+contentLayout.getLeft();    bandMap[21][2]= yR6+contentLayout.getTop();
		bandMap[21][3]=  contentLayout.getWidth();      bandMap[21][4]= contentLayout.getHeight();
		keyLayouts[21]=  contentLayout;                 keyDrawables[21][1]= R.drawable.finger;	keyDrawables[21][2]= 0;

		bandMap[22][1]=  myX+keyPanel22.getLeft();    bandMap[22][2]= yR6+keyPanel22.getTop();
		bandMap[22][3]=  keyPanel22.getWidth();      bandMap[22][4]= keyPanel22.getHeight();
		keyLayouts[22]=  keyPanel22;                 keyDrawables[22][1]= R.drawable.finger;	keyDrawables[22][2]= 0;


		bandMap[23][1]=  myX+keyPanel23.getLeft();    bandMap[23][2]= yR6+keyPanel23.getTop();
		bandMap[23][3]=  keyPanel23.getWidth();      bandMap[23][4]= keyPanel23.getHeight();
		keyLayouts[23]=  keyPanel23;                 keyDrawables[23][1]= R.drawable.finger;	keyDrawables[23][2]= 0;

		bandMap[24][1]=  myX+keyPanel24.getLeft();    bandMap[24][2]= yR6+keyPanel24.getTop();
		bandMap[24][3]=  keyPanel24.getWidth();      bandMap[24][4]= keyPanel24.getHeight();
		keyLayouts[24]=  keyPanel24;                 keyDrawables[24][1]= R.drawable.finger;	keyDrawables[24][2]= 0;

		bandMap[25][1]=  myX+buttonLayout.getLeft();    bandMap[25][2]= yR7+buttonLayout.getTop();
		bandMap[25][3]=  buttonLayout.getWidth();      bandMap[25][4]= buttonLayout.getHeight();
		keyLayouts[25]=  buttonLayout;                 keyDrawables[25][1]= R.drawable.finger;	keyDrawables[25][2]= 0;

		bandMap[26][1]=  myX+keyPanel26.getLeft();    bandMap[26][2]= yR7+keyPanel26.getTop();
		bandMap[26][3]=  keyPanel26.getWidth();      bandMap[26][4]= keyPanel26.getHeight();
		keyLayouts[26]=  keyPanel26;                 keyDrawables[26][1]= R.drawable.finger;	keyDrawables[26][2]= 0;

		bandMap[27][1]=  myX+keyPanel27.getLeft();    bandMap[27][2]= yR7+keyPanel27.getTop();
		bandMap[27][3]=  keyPanel27.getWidth();      bandMap[27][4]= keyPanel27.getHeight();
		keyLayouts[27]=  keyPanel27;                 keyDrawables[27][1]= R.drawable.finger;	keyDrawables[27][2]= 0;

		bandMap[28][1]=  myX+keyPanel28.getLeft();    bandMap[28][2]= yR7+keyPanel28.getTop();
		bandMap[28][3]=  keyPanel28.getWidth();      bandMap[28][4]= keyPanel28.getHeight();
		keyLayouts[28]=  keyPanel28;                 keyDrawables[28][1]= R.drawable.finger;	keyDrawables[28][2]= 0;

		bandMap[29][1]=  myX+keyPanel29.getLeft();    bandMap[29][2]= yR8+keyPanel29.getTop();
		bandMap[29][3]=  keyPanel29.getWidth();      bandMap[29][4]= keyPanel29.getHeight();
		keyLayouts[29]=  keyPanel29;                 keyDrawables[29][1]= R.drawable.finger;	keyDrawables[29][2]= 0;

		bandMap[30][1]=  myX+keyPanel30.getLeft();    bandMap[30][2]= yR8+keyPanel30.getTop();
		bandMap[30][3]=  keyPanel30.getWidth();      bandMap[30][4]= keyPanel30.getHeight();
		keyLayouts[30]=  keyPanel30;                 keyDrawables[30][1]= R.drawable.finger;	keyDrawables[30][2]= 0;
		
		bandMap[31][1]=  myX+keyPanel31.getLeft();    bandMap[31][2]= yR8+keyPanel31.getTop();
		bandMap[31][3]=  keyPanel31.getWidth();      bandMap[31][4]= keyPanel31.getHeight();
		keyLayouts[31]=  keyPanel31;                 keyDrawables[31][1]= R.drawable.finger;	keyDrawables[31][2]= 0;

		bandMap[32][1]=  myX+keyPanel32.getLeft();    bandMap[32][2]= yR8+keyPanel32.getTop();
		bandMap[32][3]=  keyPanel32.getWidth();      bandMap[32][4]= keyPanel32.getHeight();
		keyLayouts[32]=  keyPanel32;                 keyDrawables[32][1]= R.drawable.finger;	keyDrawables[32][2]= 0;

 	}

    
	private int beatValue;
	private String trackName;
	private String fileNames2;

    private String midiPath;

    public static int activeKey = 0;

 
    private LinearLayout rootLayout;

    private LinearLayout headerLayout;
 
    private LinearLayout footerLayout;

	private LinearLayout contentLayout;
	private LinearLayout contentLayout2;
	private LinearLayout column2;
	private LinearLayout column3;
	private LinearLayout column4;
	private LinearLayout column5;
	private LinearLayout column6;

    private LinearLayout column7;
    private LinearLayout buttonLayout;
    private LinearLayout bottomLayout;
    private LinearLayout keyPanel1;
    private LinearLayout keyPanel2;
    private LinearLayout keyPanel3;
    private LinearLayout keyPanel4;
    private LinearLayout keyPanel5;
    private LinearLayout keyPanel6;
    private LinearLayout keyPanel7;
    private LinearLayout keyPanel8;
    private LinearLayout keyPanel9;
    private LinearLayout keyPanel10;
 
    private LinearLayout keyPanel11;
    private LinearLayout keyPanel12;
    private LinearLayout keyPanel13;
    private LinearLayout keyPanel14;
    private LinearLayout keyPanel16;
    private LinearLayout keyPanel17;
    private LinearLayout keyPanel19;
    private LinearLayout keyPanel22;
    private LinearLayout keyPanel23;
    private LinearLayout keyPanel24;

    private LinearLayout keyPanel26;
    private LinearLayout keyPanel27;
    private LinearLayout keyPanel28;
    private LinearLayout keyPanel29;
    private LinearLayout keyPanel30;
    private LinearLayout keyPanel31;

    private LinearLayout keyPanel32;

    public static float textScale = 1.0F;
    private boolean flagT1, flag4;
	/**
	 * These 1000-entry arrays are replaced wholesale by loadTrackData, so their length afterwards
	 * is whatever the file held.
	 */
	private int frets[] = new int[1000];
	private int pitches[] = new int[1000];

	private long []times= new long[1000];
	private float []notesF= new float[1000];
	private long []flags=   new long[1000];

 
	private float []eVels=  new float[1000];
 	private String delayPref, fretsPref, channelSetting;

	private final int keyDrawables[][];
	private final float floatTable[];
  	
	private List fileNames;
	private ListView fileList;
	private final LinearLayout keyLayouts[];
	/**
	 * Indexed as [key][1..4] for X, Y, W, H, and filled by cacheKeyBounds.
	 */
	private final int bandMap[][];
	
  	/**
  	 * Lists the MIDI track names of fileName in a dialog. Picking one hands the byte offsets of
  	 * that track to parseMidiTrack.
  	 */
  	public void showTrackDialog(final String fileName) {

		int[] iStarts= new int[16];
		int[] iEnds= new int[16];
		final String[] names= new String[16];

        // The content view is set in onStart, which runs inside show(). findViewById below
        // therefore only works after dialog.show().
        final Dialog dialog = new Dialog(myBass.this, R.style.myDialog) {
            @Override public void onStart() { super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_tracks); }




            };

        dialog.setOnDismissListener(this::onTrackDialogDismissed);
		dialog.show();
  
		fileList = (ListView) dialog.findViewById(R.id.dialog_tracks_list);
		TextView tv1 =  dialog.findViewById(R.id.dialog_tracks_text);
		tv1.setText("Select MIDI track");

		try {
			 // A missing or bad font asset is only logged; the title keeps the default typeface.
			 Typeface font= Typeface.createFromAsset( getAssets(), "lcd.ttf" );
			tv1.setTypeface(font); 
			 				tv1.setShadowLayer(3*textScale,0, 0,  0x997fffff);
		} catch (Exception e) {	e.printStackTrace(); }
				
 
		dialog.findViewById(R.id.dialog_tracks_close).setOnClickListener(v-> dismissDialogOnTap(dialog, v));
		List<String> item = new ArrayList<String>();
		
		FileInputStream input;
		byte[] temp;
		String s;
		int np, i1, i2, i3;
		int msPerTick;
		float tempo= 500000;
		// Any exception in this block dismisses the dialog and shows "Load failed", including the
		// IOException for short text.
		try {
			input = new FileInputStream(fileName);
			// The whole file is read into one array sized from its length.
			temp= new byte[(int) new File(fileName).length()];
			input.read(temp);
			input.close();

			s= new String(temp);
            if (s.length()< 12) throw new IOException();
            // Header bytes 12 and 13 hold the MIDI division in ticks per quarter note. The 0x7fff
            // mask keeps the low 15 bits.
            i1= ((temp[12]& 0xff) <<8) +  (temp[13]& 0xff);
			i1= 0x7fff &i1;
			// FF 51 03 is the set-tempo meta event. The next three bytes hold microseconds per
			// quarter note.
			i2= s.indexOf(new String(new byte[]{(byte) 0xff,	0x51,	0x03}));
			if (i2 == -1) tempo= 500000; // no tempo event, assume 120 bpm
			else {
 				tempo= (temp[i2+3]& 0xff)<<16  ;
				tempo+= (temp[i2+4]& 0xff)<<8 ;
				tempo+= (temp[i2+5]& 0xff) ;
			}
			// Worked example: a tempo of 500000 and a division of 480 give 500000/480/1000 = 1.04,
			// which rounds to 1 ms per tick. A division of 96 gives 5.21, which rounds to 5.
			msPerTick = Math.round(tempo/i1/1000);
			np=0;
			i1= 0;
			// np counts "MTrk" chunks from 1. iStarts[np] is each chunk's offset. iEnds[np-1] ends
			// the previous chunk 3 chars before the next header.
			while (true) {
				np++;
				i1++;
				i1= s.indexOf("MTrk", i1);
				if ((np==0) && (i1== -1)) {  throw new IOException();
				}
				iStarts[np]= i1;
				iEnds[np-1]= i1-3;

				// The loop stops when no further "MTrk" is found or np passes 14. Only entries 1
				// to np-1 are then used, which keeps indices inside the 16-entry arrays.
				if (!((np <=14 ) && (i1!= -1) )  ) break;
			}

            // The last chunk read runs to the end of the file.
            iEnds[np-1] =  s.length();

			for (i1= 1; i1 < np; i1++) {
			 	// FF 03 is the track-name meta event. The +3 skips the two marker bytes and the
			 	// length byte, and the offset is relative to the track substring.
			 	i2 = s.substring(iStarts[i1], iEnds[i1]).
						indexOf(new String(new byte[]{(byte) 0xff,	0x03}))+3;

				// indexOf gave -1, so i2 is 2 and the track has no name event.
				if (i2 == 2) names[i1]= "Track "+ i1;
				else {	i3 = s.substring(iStarts[i1], iEnds[i1]).	charAt(i2-1);
					names[i1]= s.substring(iStarts[i1], iEnds[i1]).substring(i2, i2+ i3);
				}
				// List position p shows track p+1, because tracks are added from index 1 upward.
				item.add(names[i1]);
      			}
  		}
		catch (Exception e) {  dialog.dismiss();  e.printStackTrace(); showToast(getApplicationContext(), "Load failed", 0); return; }
		
		ArrayAdapter adapter = new ArrayAdapter(this,
			   	R.layout.list_item,item) {
			@Override
	   		public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is. The list_item root must be a TextView for the
				// cast below.
				if (convertView == null) {
		    		LayoutInflater vi = (LayoutInflater) getSystemService(
			    		Context.LAYOUT_INFLATER_SERVICE);
		    		convertView = vi.inflate(R.layout.list_item, parent, false);
				}
 				TextView textView = (TextView) convertView;
				textView.setText(item.get(position));
 
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
				return convertView;
	   		} 
		};
		
		fileList.setAdapter(adapter);
		
		// The lambda captures the offset arrays, the raw bytes and msPerTick, so the parse uses
		// exactly what was scanned here.
		fileList.setOnItemClickListener((parent, view, which, id) -> parseMidiTrack(iStarts,iEnds,temp,msPerTick,dialog,parent,view,which,id));


		// This replaces the close listener set earlier, so only dismissDialog2 runs on close.
		dialog.findViewById(R.id.dialog_tracks_close).setOnClickListener(v-> dismissDialog2(dialog,v));
    } // END showTrackDialog

	public void loadTrackData(final String fileName) {
		try {      
			final File inFile =  new File(fileName);
			// Files over 48000 bytes are refused before any deserialization.
			if (inFile.length() > 48000) {    showToast(getApplicationContext(), "Invalid track file", 0);    return;  }
			final FileInputStream input = new FileInputStream(inFile);
			final ObjectInputStream is = new ObjectInputStream(input) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Only long[], float[] and int[] ("[J", "[F", "[I") may be resolved. Any other
					// class stops the load with InvalidClassException.
					if (!"[J".equals(name) && !"[F".equals(name) && !"[I".equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in track file");
					}
					return super.resolveClass(desc);
				}
			};
  		   	// The read order must match the order the arrays were written. The fields are assigned
  		   	// one at a time, so a failure partway leaves earlier arrays from the file and later
  		   	// ones unchanged.
  		   	flags= (long[]) is.readObject();
		   	times= (long[]) is.readObject();
		   	notesF=(float[]) is.readObject();
		   	pitches= (int[]) is.readObject();
		   	frets= (int[]) is.readObject();
		   	eVels =(float[]) is.readObject();
		   	
			is.close();
			showToast(getApplicationContext(), "Loaded", 0);
	    } //end try
	    catch (Exception e) { e.printStackTrace(); showToast(getApplicationContext(), "Load failed", 0); }
	} //end   loadTrackData

}
