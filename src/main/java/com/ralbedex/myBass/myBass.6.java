package com.ralbedex.myBass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import j0.c_2;
import j0.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.util.Timer;

public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {

	private static SoundPool soundPool;
	public static int activeKey = 0, mode = 0, muteState = 0;
	public static float textScale = 1;

	public static boolean debugEnabled = false, recording2 = false;
	// Path of the file that z1() is saving to.
	private static String emptyText = "";
	public static int instrumentType = 1;

	private LinearLayout rootLayout, keyRowZz, keyRowA, keyRowB, keyRowC, keyRowD, keyRowE;
	private LinearLayout keyPanel1, keyPanel2, keyPanel3, keyPanel4, keyPanel5, keyPanel6, keyPanel7, keyPanel8,
			keyPanel9, keyPanel10, keyPanel11, keyPanel12, keyPanel13, keyPanel14, bottomLayout, keyPanel16,
			keyPanel17, headerLayout, keyPanel19, footerLayout, contentLayout, keyPanel22, keyPanel23, keyPanel24,
			buttonLayout, keyPanel26, keyPanel27, keyPanel28, keyPanel29, keyPanel30, keyPanel31, keyPanel32;
	private LinearLayout column1, column2, column3, column4, column5, column6, column7, contentLayout2,
			animationPanel;
	private ListView listView;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private DatagramSocket socket;
	private AdView adView;
	private TextView statusText;
	private Button recordButton, playButton;

	// Applies the stored layout params to the layout.
	private final Runnable layoutUpdater = new Runnable() {
		@Override
		public void run() {
			layoutOf(myBass.this).setLayoutParams(layoutParamsOf(myBass.this));
		}
	};

	private final int[] fretIndex = new int[5];
	private boolean leftTouched = false, recording = false;

	private int[] frets = new int[1000], notePitches = new int[1000];
	private long[] noteStartTicks = new long[1000];
	private float[] notePitches2 = new float[1000];
	private long[] flags = new long[1000];
	private float[] velocities = new float[1000];

	private boolean menuReady = true;

	private final LinearLayout[] stringLayouts = new LinearLayout[5];

	private final int[][] keyData = new int[33][3];
	private final boolean[] activeFlags = new boolean[33];
	private final boolean[] keyPressed = new boolean[33];
	private final boolean[] stringPressed = new boolean[5];
	private final boolean[][] gridFlags = new boolean[7][8];
	private final LinearLayout[] keyLayouts = new LinearLayout[33];
	private final float[] stringVolumes = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private final float[] stringRates = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private final float[] stringLevels = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private long[] stringDelays = {250L, 200L, 150L, 100L, 70L};
	Animation[] animations = new Animation[6];
	private final int[][] keyStreams = new int[33][5];
	private final int[] keySlots = new int[33];

	private Timer sequenceTimer, animationTimer;

	private float masterVolume = 1.0f;

	private String currentDir = "";

	private boolean overwriteConfirmed = false, recordingArmed = false;

	private String backgroundLevel = "4", composer = "100", keyName = "33",  trackName = "33", bassSetting = "50", dateText = "50", balanceSetting = "50";
	private String delayPref = "500", channelPref = "0", rangePref = "90", channelSetting = "1", midiPath = "33", fretsPref = "1", typePref = "1", stylePref = "2", capoPref = "1";
	private boolean alternativeMode = false, broadcastEnabled = false, leftHanded = false, soundOn = true, animationEnabled = true, loopEnabled = false, vibrateEnabled = false, sustainEnabled = false,  slideEnabled = false, autoSaveEnabled = false, showNotes = true, bendEnabled = false,  busy = false, dampEnabled = false, drumOn = false, metronomeOn = false, countInEnabled = false, firstRun = true;

	private float attackRatio = 0.33f, pitchOffset = 0.33f, baseVolume = 0.9f;
	private boolean allFretsOff = true;
	private int lastLayoutMode = 1, tickPeriod = 100, lastPanelMode = 0;
	private float currentVolume = 0.9f;
	private int lastInstrumentType = 1, bendingAmount = 50, beatValue = 5, sensorVolume = 50, balanceValue = 50,
			delayMs = 500, lastSentIndex = 0;

	private byte channel = 1;
	private byte lastVelocity = 127;

	private final byte[] buffer = new byte[3];

	// Base MIDI note of each string.
	private final byte[] midiBytes = {0x28, 0x2d, 0x32, 0x37, 0x3b, 0x40};
	private final float[] chromaticRatios = {0.5F, 0.5297316F, 0.5612296F, 0.5946031F, 0.6299596F, 0.6674208F, 0.7071046F, 0.7491508F,
			0.7936989F, 0.8408958F, 0.8908988F, 0.9438727F, 1.0F};
	private final float[] defaultNoteRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
			1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};

	// Writes the recorded track as a single-track MIDI file.
	// Looked up by name for the overwrite confirmation.
	public void z1(String path) {
		// Zero is the end-of-track sentinel: a start tick of 0 marks the first unused slot, so an
		// empty track has nothing at slot 0.
		byte[] trackEnd = {1, -1, 47, 0};
		byte[] header = {77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 0, 1, 0, 16, 77, 84, 114, 107, 0, 0};
		byte[] tempoAndSignature = {0, -1, 81, 3, 7, -95, 32, 0, -1, 89, 2, 0, 0, 0, -1, 88, 4, 4, 2, 48, 8, 0, -64};
		// With nothing recorded, the method stops here and never opens the file, so an existing
		// file is left untouched.
		if (noteStartTicks[0] == 0) {
			showConfirm("No active track", 0, null);
			return;
		}
		// Kept before the overwrite check so the confirmation can call z1 again with the same
		// path.
		emptyText = path;
		try {
			if (new File(path).exists() && !overwriteConfirmed) {
				// The method is found by reflection, so renaming z1 or changing its parameter
				// breaks the overwrite confirmation.
				showConfirm("Overwrite file?", 1, myBass.class.getMethod("z1", String.class));
				return;
			}
			// Cleared so that every later save asks again before overwriting.
			overwriteConfirmed = false;
			// The length counts every slot up to the first zero start tick, 4 bytes each; for
			// example, 10 events give 28 + 40 = 68.
			int trackLength = 28;
			for (int i = 0; i < 1000 && noteStartTicks[i] != 0; i++) {
				trackLength += 4;
			}
			FileOutputStream stream = new FileOutputStream(path, false);
			stream.write(header);
			// Written as the high byte, then the low byte, because write(int) keeps only the low 8
			// bits; for example, 300 events give 1228, written as 4 and 204.
			stream.write(trackLength >> 8);
			stream.write(trackLength);
			stream.write(tempoAndSignature);
			// Program number for the selected bass type
			if (activeKey == 0) {
				switch (instrumentType) {
					case 1:
						stream.write(33);
						break;
					case 2:
						stream.write(32);
						break;
					case 3:
						stream.write(34);
						break;
					case 4:
						stream.write(36);
						break;
				}
			} else {
				switch (instrumentType) {
					case 1:
						stream.write(33);
						break;
					case 2:
						stream.write(32);
						break;
					case 3:
						stream.write(38);
						break;
					case 4:
						stream.write(37);
						break;
				}
			}
			int pendingDelta = 0;
			// Stops at 1000 slots or at the first zero start tick, whichever comes first.
			for (int i = 0; i < 1000; i++) {
				long start = noteStartTicks[i];
				if (start == 0) break;
				// Slots with a zero ratio are not written. Their time is added to pendingDelta
				// instead, so the next written event keeps its place in time.
				if (notePitches2[i] != 0) {
					int delta;
					if (i > 0) {
						// Ticks are scaled down by 30 and rounded; for example, a 900-tick gap
						// becomes 30, plus any time carried over from skipped slots. The first
						// event always gets 0.
						delta = pendingDelta + Math.round((start - noteStartTicks[i - 1]) / 30.0F);
					} else {
						delta = 0;
					}
					// A one-byte MIDI delta time must stay within 0..127, so longer gaps are cut
					// short rather than spilling into a second byte.
					if (delta < 0) delta = 0;
					if (delta > 127) delta = 127;
					stream.write(delta);
					if (flags[i] == 0) {
						stream.write(144); // note on
					} else {
						stream.write(128); // note off
					}
					for (int step = 0; step < 13; step++) {
						// Needs an exact float match, so notePitches2 must hold values taken from
						// defaultNoteRatios. The matched index is the semitone step above the
						// string's base note. If nothing matches, no note byte is written.
						if (notePitches2[i] == defaultNoteRatios[step]) {
							// notePitches is 1-based; for example, string 1 with ratio 1.122459
							// gives step 2, so the note is midiBytes[0] + 2.
							stream.write(midiBytes[notePitches[i] - 1] + step);
						}
					}
					// Truncated to an int, so 1.0 gives 127 and 0.5 gives 63.
					stream.write((int) (velocities[i] * 127.0F));
					pendingDelta = 0;
				} else if (i > 0) {
					pendingDelta += Math.round((start - noteStartTicks[i - 1]) / 30.0F);
				}
			}
			stream.write(trackEnd);
			stream.flush();
			stream.close();
			showToast(getApplicationContext(), "Saved", 0);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getApplicationContext(), "Save failed", 0);
		}
	}

	// Handles taps on the menu items; the view's tag selects the action.
	public void menu_select(View v) {
		// Debounce against rapid double-taps.
		if (!menuReady) return;
		// The flag is cleared before any action, so a second tap arriving before it is set again
		// does nothing.
		menuReady = false;
		Intent intent = null;
		// The tag must be a decimal, hex or octal number string; anything else makes decode throw.
		int preferredFormat = Integer.decode(v.getTag().toString());
		// Tags with no case, such as 6, start nothing but still slide the menu.
		switch (preferredFormat) {
			case 1: // Preference
				intent = new Intent(getBaseContext(), Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 2: // About
				intent = new Intent(getBaseContext(), myAbout.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 3: // Exit
				finish();
				break;
			case 4: // Set Keys
				intent = new Intent(getBaseContext(), myType.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 5: // Select Mode
				intent = new Intent(getBaseContext(), myMode.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 7: // Effects
				intent = new Intent(getBaseContext(), myEffects.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
		}
		// Runs after every choice, including Exit, so the menu panel always slides back.
		menu_slide(null);
	}

	// Slides the menu panel on a background task.
	public void menu_slide(View v) {
		new WidthAnimator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int no;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android only accepts window features before setContentView, so this must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Initialize the Google Mobile Ads SDK.
		MobileAds.a(this, status -> onAdsInitialized(status));

		// Look up the AdView as a resource and load a request.
		adView = findViewById(R.id.adView);
		f_2 adRequest = new f_2.a_2()

				.c();
		adView.b(adRequest);
		adView.setAdListener(new c_2() {
			@Override
			public void h() {}
		});

		rootLayout = findViewById(R.id.Parent);
		keyRowZz = findViewById(R.id.Osnova);
		keyRowA = findViewById(R.id.Prostor);
		keyRowB = findViewById(R.id.Prostor1);
		keyRowC = findViewById(R.id.Prostorl);
		keyRowD = findViewById(R.id.Prostorl1);
		statusText = findViewById(R.id.VremeTxt);
		keyRowZz.setOnTouchListener(this);

		keyRowE = findViewById(R.id.Menu);
		keyPanel1 = findViewById(R.id.s1_1);
		keyPanel2 = findViewById(R.id.s2_1);
		keyPanel3 = findViewById(R.id.s3_1);
		keyPanel4 = findViewById(R.id.s4_1);

		keyPanel5 = findViewById(R.id.s1_2);
		keyPanel6 = findViewById(R.id.s2_2);
		keyPanel7 = findViewById(R.id.s3_2);
		keyPanel8 = findViewById(R.id.s4_2);

		keyPanel9 = findViewById(R.id.s1_3);
		keyPanel10 = findViewById(R.id.s2_3);
		keyPanel11 = findViewById(R.id.s3_3);
		keyPanel12 = findViewById(R.id.s4_3);

		keyPanel13 = findViewById(R.id.s1_4);
		keyPanel14 = findViewById(R.id.s2_4);
		bottomLayout = findViewById(R.id.s3_4);
		keyPanel16 = findViewById(R.id.s4_4);

		keyPanel17 = findViewById(R.id.s1_4_);
		headerLayout = findViewById(R.id.s2_4_);
		keyPanel19 = findViewById(R.id.s3_4_);
		footerLayout = findViewById(R.id.s4_4_);

		contentLayout = findViewById(R.id.s1_4__);
		keyPanel22 = findViewById(R.id.s2_4__);
		keyPanel23 = findViewById(R.id.s3_4__);
		keyPanel24 = findViewById(R.id.s4_4__);

		buttonLayout = findViewById(R.id.s1_4___);
		keyPanel26 = findViewById(R.id.s2_4___);
		keyPanel27 = findViewById(R.id.s3_4___);
		keyPanel28 = findViewById(R.id.s4_4___);

		keyPanel29 = findViewById(R.id.s1_5);
		keyPanel30 = findViewById(R.id.s2_5);
		keyPanel31 = findViewById(R.id.s3_5);
		keyPanel32 = findViewById(R.id.s4_5);

		column1 = findViewById(R.id.p1);
		column2 = findViewById(R.id.p2);
		column3 = findViewById(R.id.p3);
		column4 = findViewById(R.id.p4);
		column5 = findViewById(R.id.p4_);
		column6 = findViewById(R.id.p4__);
		column7 = findViewById(R.id.p4___);
		contentLayout2 = findViewById(R.id.p5);

		animationPanel = findViewById(R.id.Strings);
		stringLayouts[1] = findViewById(R.id.String1);
		stringLayouts[2] = findViewById(R.id.String2);
		stringLayouts[3] = findViewById(R.id.String3);
		stringLayouts[4] = findViewById(R.id.String4);
		playButton = findViewById(R.id.Button_Play);
		recordButton = findViewById(R.id.Button_Rec);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); // from Settings

		leftHanded = prefs.getBoolean("set_left", false); // from Settings
		typePref = prefs.getString("set_type", "1");

		try {
			// A malformed stored type falls back to 1 instead of failing startup.
			lastInstrumentType = Integer.decode(typePref);
		} catch (NumberFormatException ex) {
			lastInstrumentType = 1;
		}
		if (lastInstrumentType != instrumentType) instrumentType = lastInstrumentType;
		try {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // vibrator effect
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			statusText.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
			statusText.setShadowLayer(3 * textScale, 0, 0, 0xFF77FFFF); // glowin' text
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentDir = getApplicationContext().getFilesDir().getAbsolutePath();
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // use volume keys
		initSoundPool(getApplicationContext(), 64);
		textScale = getBaseContext().getResources().getDisplayMetrics().density; // for dpi related resize

		// These are static, so they outlive the activity and would keep old values after a
		// recreate in the same process.
		activeKey = 0;
		mode = 0;
		muteState = 0;
		debugEnabled = false;

		recording2 = false;

		// Slot 0 is never used; keys are indexed 1 to 32.
		for (no = 1; no < 33; no++) {
			activeFlags[no] = true;
			keySlots[no] = 0;
		}
		// Zeroing the start ticks empties the recorded track, so z1 reports no active track until
		// something is recorded.
		for (no = 0; no < 1000; no++) {
			noteStartTicks[no] = 0;
			flags[no] = 0;
			notePitches2[no] = 0;
			frets[no] = 0;
			notePitches[no] = 0;
			velocities[no] = 0;
		}
		new SampleSetLoader().execute(new String[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static pool may already be null, so a NullPointerException from a second destroy is
		// caught here.
		try {
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (socket != null) socket.close();
		leftTouched = false;
		recording = false;
		// Both timers are cancelled and nulled so that no scheduled task runs against a destroyed
		// activity.
		if (animationTimer != null) {
			animationTimer.purge();
			animationTimer.cancel();
			animationTimer = null;
		}
		if (sequenceTimer != null) {
			sequenceTimer.purge();
			sequenceTimer.cancel();
			sequenceTimer = null;
		}
		try {
			// sensorManager is never assigned in onCreate, so this can throw; the catch keeps the
			// rest of the teardown running.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adView != null) {
			adView.a();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.c();
		}
	}

}
