package com.ralbedex.myBass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import compat.DisplayCutoutHelper;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.List;

public class myBass extends Activity implements View.OnTouchListener,
		SensorEventListener {

	public static Context appContext;
	public static int activeKey = 0;
	/**
	 * Equal-tempered ratios 2^(n/12) for n = 0..12, so index 12 is one octave (2.0). Every index
	 * built as capoOffset plus a fret must stay within 0..12.
	 */
	public static float[] semitoneRatios = { 1.0F, 1.0594631F, 1.122459F,
			1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
			1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F };
	public static int mode = 0;
	public static int muteState = 0;
	private boolean recording = false;
	public static boolean recording2 = false;
	public static boolean debugEnabled = false;
	private boolean menuReady = true;
	public static boolean fullscreen = true;
	public static boolean animationsEnabled = false;

	private AdView adView;
	public static int stepCount = 33;
	public static int fretCount = 1;
	private static int capoOffset = 0;
	private LinearLayout rootLayout;
	private FrameLayout.LayoutParams layoutParams;
	private final int[] fretIndex = new int[5];
	private final int[] altStreamIds = new int[5];
	private final float[] volumes = new float[5];
	public static int maxStep = 2;
	public static int instrumentType = 1;
	private boolean leftTouched = false;
	private boolean noteCapEnabled;
	private boolean sustainEnabled;
	private static boolean dialogShown = false;
	private boolean flagT1;
	private boolean animationEnabled;
	private boolean vibrateEnabled;
	private boolean autoSaveEnabled;
	private boolean bendEnabled;
	private int delayMs;
	private int tickPeriod;
	private int sensorVolume;
	private int balanceValue;
	private int pitchOffset;
	private float currentVolume;
	private float attackRatio;
	private float tremoloRate;
	private int lastInstrumentType;
	private SensorManager sensorManager;
	private DatagramSocket socket;
	private DatagramPacket packet;
	private byte channel;
	private final byte[] buffer;
	private ListView fileList;
	private ArrayAdapter listAdapter;
	private String[] fileExtensions;
	private final int[] fretPositions = new int[7];
	private final int[] currentFrets = new int[7];
	private final float[] bendAmount;
	private final float[] baseRatios;
	private float baseVolume;
	private boolean busy;
	private String composer;
	private String trackName;
	private String backgroundLevel;
	private String bassSetting;
	private String dateText;
	private String balanceSetting;
	private String keyName;
	private String channelSetting;
	private String channelPref;
	private String delayPref;
	private String fretsPref;
	private String capoPref;
	private String midiPath;
	private String labelO1;
	private String labelP1;
	private String labelK1;
	private boolean flag4;
	private boolean flag5;
	private boolean flag6;
	private boolean vibrateEnabled2;
	private boolean alternativeMode;
	private boolean flag9;
	private boolean flag11;
	private boolean midiEnabled;
	private boolean flag17;
	private boolean flag18;

	private static SoundPool soundPool;
	private static HashMap soundMap;
	private final float[] defaultNoteRatios;
	private long[] beatTimes;

	@Override
	public void onResume() {
		super.onResume();
		// Cutout mode 1 goes with fullscreen and 0 with windowed. The fullscreen flag is set or
		// cleared to match, so switching the preference takes effect on the next resume.
		if (!myBass.fullscreen) {
			if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), 0);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), 1);
			}
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			applyImmersiveMode(getWindow());
		}
		if (Build.VERSION.SDK_INT >= 28) {
			myBass barecord = this;
			rootLayout.setOnApplyWindowInsetsListener((v, insets) -> {
				return barecord.onApplyWindowInsets(v, insets);
			});

		}

		// Both branches below do the same thing whatever debugEnabled is. The pool is released and
		// rebuilt with 64 streams, then every sample is reloaded, because the old sound IDs die
		// with the released pool.
		if (debugEnabled && recording2) {
			try {
				soundPool.release();
				soundPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			initSoundPool(this.getBaseContext(), 64);
			new SampleSetLoader().execute(new String[0]);
			recording2 = false;
		}

		if (!debugEnabled && recording2) {
			try {
				soundPool.release();
				soundPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			initSoundPool(this.getBaseContext(), 64);
			new SampleSetLoader().execute(new String[0]);
			recording2 = false;
		}
		// Samples are reloaded only when the left-hand setting or instrument type changed since
		// the last load. The stored copies are updated so the next resume skips the reload.
		if (this.flagT1 != dialogShown || this.lastInstrumentType != myBass.instrumentType) {
			new SampleSetLoader().execute(new String[0]);
			this.flagT1 = dialogShown;
			this.flag18 = true;
			this.lastInstrumentType = myBass.instrumentType;
		}

		if (adView != null) {
			adView.resume();
		}
		menuReady = true;
		restartVolumeTimer();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Tilt on axis 1 scales all 13 ratios. For example, 9.81 / 50 = 0.196, times 50 / 100
		// balance = 0.098, giving a factor of 1.098. Results are clamped to 0.5..2, the rate range
		// SoundPool accepts.
		if (autoSaveEnabled) {
			// Tilt scales the pitch of every semitone step
			float newValue = event.values[1] / 50;
			newValue *= balanceValue / 100F;
			newValue += 1f;
			for (int i7 = 0; i7 < 13; i7++) {
				semitoneRatios[i7] = defaultNoteRatios[i7] * newValue;
				if (semitoneRatios[i7] > 2) {
					semitoneRatios[i7] = 2;
				}
				if (semitoneRatios[i7] < 0.5F) {
					semitoneRatios[i7] = 0.5f;
				}
			}
			// Slots start at 1; index 0 of the per-string arrays is never used here.
			for (int i = 1; i < 5; i++) {
				// Mode 1 takes the pitch from currentFrets and mode 2 from fretPositions. Any
				// other maxStep leaves rates untouched.
				if (maxStep == 1) {
					try {

						if (bendEnabled) {
							soundPool.setRate(fretIndex[i], semitoneRatios[capoOffset
									+ currentFrets[i]]
									+ (semitoneRatios[capoOffset
											+ currentFrets[i]] * bendAmount[i]));
							// Mode 3 runs the second stream 0.25% sharp and mode 4 runs it 2%
							// sharp, both on top of any bend.
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
										+ currentFrets[i]]
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * bendAmount[i])
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
										+ currentFrets[i]]
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * bendAmount[i])
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * 0.02f));
							}
						} else {
							soundPool.setRate(fretIndex[i],
									semitoneRatios[capoOffset + currentFrets[i]]);
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + currentFrets[i]]
												+ (semitoneRatios[capoOffset
														+ currentFrets[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + currentFrets[i]]
												+ (semitoneRatios[capoOffset
														+ currentFrets[i]] * 0.02f));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (maxStep == 2) {
					try {
						if (bendEnabled) {
							soundPool.setRate(fretIndex[i], semitoneRatios[capoOffset
									+ fretPositions[i]]
									+ (semitoneRatios[capoOffset
											+ fretPositions[i]] * bendAmount[i]));
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * bendAmount[i])
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.0025f));
							}
							if (mode == 4) {
								try {
									soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
											+ fretPositions[i]]
											+ (semitoneRatios[capoOffset
													+ fretPositions[i]] * bendAmount[i])
											+ (semitoneRatios[capoOffset
													+ fretPositions[i]] * 0.02f));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							soundPool.setRate(fretIndex[i],
									semitoneRatios[capoOffset + fretPositions[i]]);
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.02f));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (midiEnabled) {
				// Centred on 64. At full balance (100), +9.81 gives 127 and -9.81 gives 1. Both
				// values are clamped to the 7-bit MIDI range 0..127.
				int i2 = (int) (64 + 63
						* (balanceValue / 100F) * (event.values[1] / 9.81F));
				// Uses tilt magnitude only. For example, 4.905 gives 63, and at balance 50 that
				// becomes 31.
				int i3 = (int) ((int) ((Math.abs(event.values[1]) / 9.81F) * 127) * (balanceValue / 100F));
				if (i2 > 127) {
					i2 = 127;
				}
				if (i2 < 0) {
					i2 = 0;
				}
				if (i3 > 127) {
					i3 = 127;
				}
				if (i3 < 0) {
					i3 = 0;
				}
				if (vibrateEnabled2) {
					// Control change 1 (modulation)
					this.buffer[0] = (byte) (0xFFFFFFB0 | Byte
							.decode(channelPref).byteValue());
					this.buffer[1] = 1;
					this.buffer[2] = (byte) i3;
					packet.setData(this.buffer);

					try {
						socket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Pitch bend
					this.buffer[0] = (byte) (0xFFFFFFE0 | Byte
							.decode(channelPref).byteValue());
					// The LSB is always 0, so only the 7-bit MSB carries the bend.
					this.buffer[1] = 0;
					this.buffer[2] = (byte) i2;
					packet.setData(this.buffer);

					try {
						socket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		if (flag9) {

			// Volume swings around the level from preferences. For example, with base 0.9, axis-0
			// reading 4 and sensor level 50: 0.9 + 0.9 × 0.5 × 0.5 = 1.125, which is clamped to 1.
			this.currentVolume = this.baseVolume + (baseVolume)
					* (event.values[0] / 8.0000F) * (sensorVolume / 100F);
			if (currentVolume > 1) {
				currentVolume = 1;
			}
			if (currentVolume < 0.0F) {
				currentVolume = 0.0F;
			}

			for (int i = 1; i < 5; i++) {
				try {

					// Only unmuted strings with a nonzero stored volume are adjusted, so silent
					// strings are not made audible by tilt.
					if (myBass.muteState == 0 && this.volumes[i] != 0) {
						if (mode > 2) {
							// Mode 4 pans the two streams hard left and right at 0.9. Mode 3 plays
							// both centred at 0.6 so their sum stays near one stream.
							if (mode > 3) {
								soundPool.setVolume(fretIndex[i], currentVolume * 0.9f,
										0);
								soundPool.setVolume(altStreamIds[i], 0, currentVolume
										* 0.9f);
							} else {
								soundPool.setVolume(fretIndex[i], currentVolume * 0.6f,
										currentVolume * 0.6f);
								soundPool.setVolume(altStreamIds[i], currentVolume
										* 0.6f, currentVolume * 0.6f);
							}
						} else {
							soundPool.setVolume(fretIndex[i], currentVolume,
									currentVolume);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (midiEnabled) {

				int i2 = (int) ((64 + 63 * (sensorVolume / 100F) * (event.values[0] / 9.81F)));
				if (i2 > 127) {
					i2 = 127;
				}
				if (i2 < 0) {
					i2 = 0;
				}
				// Control change 7 (channel volume)
				this.buffer[0] = (byte) (0xFFFFFFB0 | Byte
						.decode(channelPref).byteValue());
				this.buffer[1] = 7;

				this.buffer[2] = (byte) i2;

				packet.setData(this.buffer);

				try {
					socket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// String preferences fall back to their defaults when not parseable. An empty or
		// non-numeric value never reaches the fields as garbage.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		this.alternativeMode = prefs.getBoolean("set_alternative", false);
		this.flag4 = prefs.getBoolean("set_keypresses", true);
		this.fullscreen = prefs.getBoolean("set_fullscreen", true);
		this.flag5 = prefs.getBoolean("set_broadcast", false);
		this.animationEnabled = prefs.getBoolean("set_animation", true);
		this.flag6 = prefs.getBoolean("set_velocity", false);
		this.vibrateEnabled = prefs.getBoolean("set_vibrate", false);
		this.vibrateEnabled2 = prefs.getBoolean("set_vibrato", false);
		this.flag9 = prefs.getBoolean("set_sensor1", false);
		this.autoSaveEnabled = prefs.getBoolean("set_sensor", false);
		this.flag11 = prefs.getBoolean("set_screen", true);
		this.bendEnabled = prefs.getBoolean("set_bend", false);
		this.busy = prefs.getBoolean("set_mute", false);
		this.noteCapEnabled = prefs.getBoolean("set_damp", false);
		this.midiEnabled = prefs.getBoolean("set_midi", false);
		this.sustainEnabled = prefs.getBoolean("set_loop", false);
		this.flag17 = prefs.getBoolean("set_keep", false);
		this.dialogShown = prefs.getBoolean("set_left", false);
		this.capoPref = prefs.getString("set_capo", "1");
		this.labelO1 = prefs.getString("set_type", "1");
		this.labelP1 = prefs.getString("set_mode", "2");
		this.fretsPref = prefs.getString("set_frets", "1");
		this.midiPath = prefs.getString("set_vtime", "33");
		this.delayPref = prefs.getString("set_delay", "500");
		this.labelK1 = prefs.getString("set_tablet", "1");
		this.channelSetting = prefs.getString("set_volume", "90"); // VOLUME
		this.channelPref = prefs.getString("set_channel", "0"); // MIDI
		this.dateText = prefs.getString("set_sensorv", "50"); // SENSORS
		this.balanceSetting = prefs.getString("set_sensorp", "50"); // SENSORS
		this.bassSetting = prefs.getString("set_bending", "50"); // SENSORS
		this.backgroundLevel = prefs.getString("set_background", "4");
		this.keyName = prefs.getString("set_mute_level", "33");

		this.trackName = prefs.getString("set_trem_level", "33");
		this.composer = prefs.getString("set_trem_delay", "100");

		try {
			myBass.stepCount = Integer.parseInt(this.midiPath);
		} catch (NumberFormatException e) {
			myBass.stepCount = 33;
		}

		try {
			this.delayMs = Integer.parseInt(this.delayPref);
		} catch (NumberFormatException e) {
			this.delayMs = 500;
		}
		try {
			this.sensorVolume = Integer.parseInt(this.dateText);
		} catch (NumberFormatException e) {
			this.sensorVolume = 50;
		}
		try {
			this.balanceValue = Integer.parseInt(this.balanceSetting);
		} catch (NumberFormatException e) {
			this.balanceValue = 50;
		}
		try {
			this.pitchOffset = Integer.parseInt(this.bassSetting);
		} catch (NumberFormatException e) {
			this.pitchOffset = 50;
		}
		try {
			this.channel = Byte.decode(this.channelPref);
		} catch (NumberFormatException e) {
			this.channel = 1;
		}
		try {
			this.tickPeriod = Integer.parseInt(this.composer);
		} catch (NumberFormatException e) {
			this.tickPeriod = 100;
		}

		try {
			// A stored "90" becomes 0.9; the same /100 scaling applies to the two ratios below.
			this.currentVolume = (Integer.parseInt(this.channelSetting) / 100f);
		} catch (NumberFormatException e) {
			this.currentVolume = 0.9f;
		}
		try {
			this.attackRatio = (Integer.parseInt(this.keyName) / 100f);
		} catch (NumberFormatException e) {
			this.attackRatio = 0.33f;
		}
		try {
			this.tremoloRate = (Integer.parseInt(this.trackName) / 100f);
		} catch (NumberFormatException e) {
			this.tremoloRate = 0.33f;
		}
		try {
			myBass.fretCount = Integer.decode(this.fretsPref);
		} catch (NumberFormatException e) {
			myBass.fretCount = 1;
		}
		try {
			// The capo preference is 1-based, so "1" maps to offset 0, the first ratio.
			myBass.capoOffset = Integer.decode(this.capoPref) - 1;
		} catch (NumberFormatException e) {
			myBass.capoOffset = 0;
		}
		try {
			myBass.instrumentType = Integer.decode(this.labelO1);
		} catch (NumberFormatException e) {
			myBass.instrumentType = 1;
		}
		try {
			maxStep = Integer.decode(this.labelP1);
		} catch (NumberFormatException e) {
			this.maxStep = 2;
		}
		// This reads the ratio table before the arraycopy below restores it, so it may still carry
		// tilt scaling from a previous session.
		this.baseRatios[1] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[2] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[3] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[4] = myBass.semitoneRatios[myBass.capoOffset];

		this.animationsEnabled = myBass.maxStep > 1;
		rootLayout.setKeepScreenOn(this.flag11);
		// Kept as the reference level that tilt volume scales around.
		this.baseVolume = this.currentVolume;

		if (midiEnabled) {
			// socket.send runs in onSensorChanged on the main thread, which StrictMode would
			// otherwise reject with NetworkOnMainThreadException.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Binds local port 9007 and broadcasts 3-byte MIDI messages to port 9000. The 1 ms
			// timeout and tiny buffers suit fixed-size, fire-and-forget packets.
			this.socket = new DatagramSocket(9007);
			this.socket.setBroadcast(true);
			this.socket.setTrafficClass(32);
			this.socket.setSoTimeout(1);
			this.socket.setReceiveBufferSize(1);
			this.socket.setSendBufferSize(3);

			this.packet = new DatagramPacket(this.buffer, 3,
					getBroadcastAddress(), 9000);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (autoSaveEnabled || flag9) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> list = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (list.isEmpty()) {
				showToast(getApplicationContext(),
						"Sorry, your device doesn't have a tilt sensor",
						Toast.LENGTH_SHORT);
			} else {
				// Unregistering first avoids a second registration when onStart runs again without
				// an intervening unregister.
				try {
					sensorManager.unregisterListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sampling period is 5000 microseconds, requested from the first accelerometer
				// found.
				sensorManager
						.registerListener(this, list.get(
								0), 5000);
			}
		} else {
			try {
				sensorManager.unregisterListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Resets the shared table to untilted ratios so an earlier tilt does not persist.
		System.arraycopy(this.defaultNoteRatios, 0, myBass.semitoneRatios, 0,
				13);

		// With the default stepCount of 33 this gives 264, 264, 231, 198 and 165.
		this.beatTimes = new long[] { myBass.stepCount * 8L, myBass.stepCount * 8L,
				myBass.stepCount * 7L, myBass.stepCount * 6L, myBass.stepCount * 5L };
		for (int i = 1; i < 5; ++i) {
			this.bendAmount[i] = 0f;
		}
		updateLayout();

	}

	@Override
	public void onStop() {
		super.onStop();
		// With "set_keep" on, nothing is flushed on stop. Otherwise flushing happens only after a
		// left-side touch or while recording.
		if (this.flag17) {
			return;
		}
		if (!this.leftTouched && !recording) {
			return;
		}
		flushEvents();

		return;
	}
}
