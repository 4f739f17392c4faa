package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {
    public static Context appContext;
    private static HashMap loadSoundArray;
    private static SoundPool mPool;
    private static final Handler mHandler = new Handler();
    public static int soundSet = 0;
    public static int channelMode = 0;
    public static int tremoloMode = 0;
    public static int themeIndex = 0;
    public static float density = 1.0F;
    public static boolean rec = false;
    public static boolean mediaPrev = false;
    private static String mDialEmp = "";
    public static boolean touchImage = true;
    public static boolean twoFingers = false;
    private static boolean soundsReady = false;
    public static int keyCount = 33;
    public static int pitchStep = 1;
    private static int touchCount = 0;
    public static int volumeLevel = 2;
    public static int fretMode = 1;
    // Frequency ratios of the twelve semitones of one octave (equal temperament)
    public static float[] semitoneRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
            1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};
    private LinearLayout columnKeysA;
    private LinearLayout columnKeysB;
    private LinearLayout columnKeysC;
    private LinearLayout columnKeysD;
    private LinearLayout columnKeysE;
    private LinearLayout firstKeyOverlay;
    private LinearLayout secondKeyOverlay;
    private LinearLayout thirdKeyOverlay;
    private LinearLayout fourthKeyOverlay;
    private LinearLayout fifthKeyOverlay;
    private LinearLayout sixthKeyOverlay;
    private LinearLayout seventhKeyOverlay;
    private LinearLayout eighthKeyOverlay;
    private LinearLayout ninthKeyOverlay;
    private LinearLayout tenthKeyOverlay;
    private LinearLayout eleventhKeyOverlay;
    private LinearLayout twelfthKeyOverlay;
    private LinearLayout thirteenthKeyOverlay;
    private ArrayAdapter<String> listAdapter;
    private LinearLayout fourteenthKeyOverlay;
    private List<String> filesList;
    private LinearLayout fifteenthKeyOverlay;
    private String[] fileTypes;
    private LinearLayout sixteenthKeyOverlay;
    private ListView fileListView;
    private LinearLayout seventeenthKeyOverlay;
    private int selectedIndex;
    private LinearLayout eighteenthKeyOverlay;
    private int iconVal;
    private LinearLayout nineteenthKeyOverlay;
    private LinearLayout twentiethKeyOverlay;
    private LinearLayout twentyFirstKeyOverlay;
    private SensorManager sensorManager;
    private LinearLayout twentySecondKeyOverlay;
    private Dialog activeDialog;
    private Vibrator myBassVib;
    private LinearLayout twentyThirdKeyOverlay;
    private LinearLayout twentyFourthKeyOverlay;
    private FrameLayout.LayoutParams keyRowLayoutParams;
    private LinearLayout twentyFifthKeyOverlay;
    private LinearLayout twentySixthKeyOverlay;
    private DatagramSocket udpSocket;
    private LinearLayout twentySeventhKeyOverlay;
    private DatagramPacket udpPacket;
    private LinearLayout twentyEighthKeyOverlay;
    private LinearLayout twentyNinthKeyOverlay;
    private LinearLayout thirtiethKeyOverlay;
    private LinearLayout thirtyFirstKeyOverlay;
    private LinearLayout thirtySecondKeyOverlay;
    private Timer tremoloTimer;
    private LinearLayout headerBar;
    private LinearLayout bodyContainer;
    private LinearLayout clefPanel;
    private LinearLayout fretPanelA;
    private LinearLayout fretPanelB;
    private LinearLayout fretPanelC;
    private LinearLayout fretPanelD;
    private LinearLayout fretPanelE;
    private LinearLayout bgPanel;
    private AdView adView;
    private TextView timeText;
    private Timer recordTimer;
    private Button recordButton;
    private Button playButton;
    private LinearLayout footBar;
    private LinearLayout divider;
    private final Runnable applyLayoutParams = new Runnable() {
        @Override
        public void run() {
            myBass.getColumnKeysE(myBass.this).setLayoutParams(myBass.getKeyRowLayoutParams(myBass.this));
        }
    };
    private final Handler layoutHandler = new Handler();
    /**
     * These hold the ids of the first and second stream of each string, plus their volumes. The
     * tremolo uses indices 1 to 4.
     */
    private final int[] mStartId = new int[5];
    private final int[] mStartId2 = new int[5];
    private final float[] mVolume = new float[5];
    private boolean tremoloPhase = false;
    private boolean isPlaying = false;
    private boolean isRecording = false;
    /**
     * These are parallel recording buffers indexed by eventIndex, holding up to 1000 events.
     */
    private int[] eventKeys = new int[1000];
    private int[] eventStrings = new int[1000];
    private long[] eventTimes = new long[1000];
    private float[] eventVolumes = new float[1000];
    private long[] eventDurations = new long[1000];
    private float[] eventPitches = new float[1000];
    private final Handler timeHandler = new Handler();
    private int eventIndex = 0;
    /**
     * A value of -1 means there is no playback position.
     */
    private int playIndex = -1;
    private boolean firstStart = true;
    private final LinearLayout[] stringLayouts = new LinearLayout[5];
    // Shows the elapsed time as m:ss
    private final Runnable updateTimeText = new Runnable() {
        @Override
        public void run() {
            TextView view;
            String text;
            // A negative elapsed time is shown as 0:00 rather than as a negative value.
            if (myBass.getElapsedSeconds(myBass.this) < 0) {
                view = myBass.getTimeText(myBass.this);
                text = "0:00";
            } else {
                view = myBass.getTimeText(myBass.this);
                // Minutes are not padded and seconds are zero-padded to two digits, e.g. 125 s
                // gives 2:05 and 600 s gives 10:00.
                text = String.format("%01d", Integer.valueOf(myBass.getElapsedSeconds(myBass.this) / 60)) + ":" + String.format("%02d",
                        Integer.valueOf(myBass.getElapsedSeconds(myBass.this) - myBass.getElapsedSeconds(myBass.this) / 60 * 60));
            }
            view.setText(text);
        }
    };
    private final int[] pressedKeys = new int[7];
    private final int[] pressedStrings = new int[7];
    private final int[][] keyDrawables;
    private final boolean[] keyDown;
    private final boolean[] keyHeld;
    private final boolean[] keyLit;
    private final boolean[][] keyStates;
    private final LinearLayout[] keyLayouts;
    private final float[] touchX;
    private final float[] touchY;
    private final float[] touchPressure;
    private long[] keyPressTimes;
    Animation[] keyAnimations;
    private final int[][] noteSounds;
    private final int[] stringOffsets;
    private float lastTouchValue;
    private String fileDir;
    private boolean dialogOpen;
    private boolean sdCheck;
    private String audioRp;
    private String audioRp2;
    private String audioRp3;
    private String audioRp4;
    private String audioRp5;
    private String audioRp6;
    private String audioRp7;
    private String audioRp8;
    private String audioRp9;
    private String audioRp10;
    private String audioRp11;
    private String audioRp12;
    private String audioRp13;
    private String audioRp14;
    private String audioRp15;
    private String audioRp16;
    private boolean ampCompOpt;
    private boolean touchBarOpt;
    private boolean backWallpOpt;
    private boolean keyHighlight;
    private boolean slidingOpt;
    private boolean rpgBoostOpt;
    private boolean estSamp;
    private boolean swipeOpt;
    private boolean touchBIndOpt;
    private boolean ampChanOpt;
    private boolean startup;
    private boolean busyDriven;
    private boolean accModeOpt;
    private boolean coloredOpt;
    private boolean muzzle;
    private boolean fwButton;
    private boolean volProcess;
    private boolean touchActive;
    private float rpKres;
    private float idleSpeed;
    private float splashVol;
    private boolean inPrefs;
    private int tsStart;
    private int tremoloPeriod;
    private int mDriven;
    private float bassVolume;
    private int bassSpin;
    private int bassBassIn;
    private int idleDepth;
    private int megaDrive;
    private int bassBassMax;
    private int bassBasePitch;
    private int aniThreadFrameRateList;
    private byte sendCommand;
    private byte receivedCommand;
    private final byte[] sendBuffer;
    private final byte[] receiveBuffer;
    private final float[] sensorRaw;
    private final float[] sensorFiltered;

    static float getBassVolume(myBass bass) {
        return bass.bassVolume;
    }

    static void setEventIndex(myBass bass, int index) {
        bass.eventIndex = index;
    }

    // Starts a timer that alternates the string volumes between full and reduced level
    // (tremolo modes 1 and 3), otherwise stops it.
    private void updateTremolo() {
        int mode = myBass.tremoloMode;
        // Any earlier timer is cancelled in both branches, so at most one tremolo task runs, and
        // calling this again restarts it with the current period.
        if (mode != 1 && mode != 3) {
            Timer timer = tremoloTimer;
            if (timer != null) {
                timer.purge();
                tremoloTimer.cancel();
                tremoloTimer = null;
            }
        } else {
            Timer timer = tremoloTimer;
            if (timer != null) {
                timer.purge();
                tremoloTimer.cancel();
                tremoloTimer = null;
            }
            tremoloTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        boolean phase = myBass.isTremoloPhase(myBass.this);
                        // The phase flag is read and flipped on the Timer's thread, not the UI
                        // thread. A true phase sets the full level and the next tick applies the
                        // depth factor.
                        if (phase) {
                            int channels = myBass.channelMode;
                            // Channel modes above 3 split the streams: the first id plays left
                            // only and the second right only, each at 0.9 of the string volume.
                            // Mode 3 sends both streams to both sides at 0.6. Modes up to 2 drive
                            // only the first stream, at the full level.
                            if (channels > 2) {
                                if (channels > 3) {
                                    // Only strings 1 to 4 are touched; slot 0 of the id and volume
                                    // arrays is never changed here.
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.9F,
                                                0.0F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds2(myBass.this)[i], 0.0F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F);
                                    }
                                } else {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.6F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds2(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.6F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F);
                                    }
                                }
                            } else {
                                for (int i = 1; i < 5; i++) {
                                    myBass.getSoundPool()
                                            .setVolume(myBass.getStartIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i],
                                            myBass.getStringVolumes(myBass.this)[i]);
                                }
                            }
                            myBass.setTremoloPhase(myBass.this, false);
                        } else {
                            int channels = myBass.channelMode;
                            if (channels > 2) {
                                if (channels > 3) {
                                    for (int i = 1; i < 5; i++) {
                                        // For example, a string volume of 0.8 in a channel mode
                                        // above 3 gives 0.72 per side on the loud tick, and 0.72
                                        // times the depth factor on the soft one, e.g. 0.36 with a
                                        // factor of 0.5.
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F * myBass.getTremoloDepth(myBass.this), 0.0F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds2(myBass.this)[i], 0.0F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F * myBass.getTremoloDepth(myBass.this));
                                    }
                                } else {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this),
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this));
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStartIds2(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this),
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this));
                                    }
                                }
                            } else {
                                for (int i = 1; i < 5; i++) {
                                    myBass.getSoundPool()
                                            .setVolume(myBass.getStartIds(myBass.this)[i],
                                            myBass.getStringVolumes(myBass.this)[i] * myBass.getTremoloDepth(myBass.this),
                                            myBass.getStringVolumes(myBass.this)[i] * myBass.getTremoloDepth(myBass.this));
                                }
                            }
                            myBass.setTremoloPhase(myBass.this, true);
                        }
                    } catch (Exception e) {
                        // Every exception is caught inside the task because an exception escaping
                        // a TimerTask ends the Timer's thread, and no later tick would run.
                        e.printStackTrace();
                    }
                }
            };
            // Ticks start at once and repeat every tremoloPeriod ms, which must be above zero or
            // the Timer throws. Each tick flips the phase, so one loud-soft cycle takes two
            // periods, e.g. 150 ms gives a 300 ms cycle.
            tremoloTimer.scheduleAtFixedRate(task, 0L, tremoloPeriod);
        }
    }

    static void setTouchActive(myBass bass, boolean active) {
        bass.touchActive = active;
    }

    // Stops a running recording or playback and resets the buttons and keys
    private void stopTransport() {
        if (isRecording) {
            Timer timer = this.recordTimer;
            // Flags and indices are reset only when a timer exists; the buttons below are reset
            // either way.
            if (timer != null) {
                timer.purge();
                this.recordTimer.cancel();
                this.recordTimer = null;
                isRecording = false;
                // A zero time is written into the slot after the last recorded event before the
                // index rewinds.
                eventTimes[eventIndex] = 0L;
                eventIndex = 0;
                playIndex = -1;
                timeHandler.post(updateTimeText);
            }
            recordButton.setBackgroundResource(R.drawable.button_rec);
            playButton.setBackgroundResource(R.drawable.button_play);
        }
        if (isPlaying) {
            // Recording and playback share recordTimer, so stopping either one cancels the same
            // Timer.
            Timer timer = this.recordTimer;
            if (timer != null) {
                timer.purge();
                this.recordTimer.cancel();
                this.recordTimer = null;
                isPlaying = false;
                eventIndex = 0;
                playIndex = -1;
                timeHandler.post(updateTimeText);
            }
            recordButton.setBackgroundResource(R.drawable.button_rec);
            playButton.setBackgroundResource(R.drawable.button_play);
            // Keys run from 1 to 32 and index 0 is skipped. With highlighting on, each key returns
            // to its third drawable.
            for (int i = 1; i < 33; i++) {
                if (keyHighlight) {
                    keyLayouts[i].setBackgroundResource(keyDrawables[i][2]);
                }
            }
        }
    }

    static void setKeyRowLayoutParams(myBass bass, FrameLayout.LayoutParams params) {
        bass.keyRowLayoutParams = params;
    }

    // action 0 rebuilds the list from fileDir, action 1 removes the selected entry
    private void refreshFileList(int action, String[] types, int icon) {
        // An icon of 0 or null types fall back to the values of the previous call. Both are stored
        // at the end so the next call can omit them.
        if (icon == 0) {
            icon = iconVal;
        }
        if (types == null) {
            types = fileTypes;
        }
        if (action == 0) {
            filesList = new ArrayList<>();
            File[] files = new File(fileDir).listFiles();
            // The "../" entry is left out at the app's external and internal files roots, so the
            // list offers no way up from either root.
            if (!fileDir.equals(getApplicationContext().getExternalFilesDir(null).getAbsolutePath())
                    && !fileDir.equals(getApplicationContext().getFilesDir().getAbsolutePath())) {
                filesList.add("../");
            }
            for (File file : files) {
                boolean matches = false;
                for (String type : types) {
                    // Only the file name is lowercased, so the types must be given in lower case
                    // to match. Any one matching suffix is enough.
                    if (file.getName().toLowerCase().endsWith(type)) {
                        matches = true;
                    }
                }
                String name;
                // With sdCheck off, only matching entries are listed. With it on, non-matching
                // folders are also added with a leading slash, while a folder whose name matches a
                // type is listed like a file.
                if (!sdCheck) {
                    if (!matches) {
                        continue;
                    }
                    name = file.getName();
                } else if (file.isDirectory()) {
                    // Folders are marked with a leading slash
                    if (!matches) {
                        name = "/" + file.getName();
                    } else {
                        name = file.getName();
                    }
                } else {
                    if (!matches) {
                        continue;
                    }
                    name = file.getName();
                }
                filesList.add(name);
            }
            // The sort ignores case. "../" sorts before slash-prefixed folders, and these sort
            // before names that start with a letter or digit.
            Collections.sort(filesList, String::compareToIgnoreCase);
            final int listIcon = icon;
            listAdapter = new ArrayAdapter<String>(this, R.layout.list_item, filesList) {
                @Override
                public View getView(int position, View view, ViewGroup group) {
                    if (view == null) {
                        view = ((LayoutInflater) myBass.this.getSystemService("layout_inflater"))
                                .inflate(R.layout.list_item, group, false);
                    }
                    TextView textView = (TextView) view;
                    // Entries are read through the accessor on every call, so a removal done by
                    // action 1 shows after notifyDataSetChanged.
                    textView.setText((CharSequence) myBass.getFilesList(myBass.this).get(position));
                    textView.setCompoundDrawablesWithIntrinsicBounds(listIcon, 0, 0, 0);
                    // The back and folder icons replace the list icon based on the prefix; a plain
                    // name keeps listIcon.
                    if (((String) myBass.getFilesList(myBass.this).get(position)).startsWith("../")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
                    }
                    if (((String) myBass.getFilesList(myBass.this).get(position)).startsWith("/")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
                    }
                    return view;
                }
            };
            fileListView.setAdapter(listAdapter);
        }
        if (action == 1) {
            // Requires an earlier action 0 call, so that filesList and listAdapter exist, and a
            // selectedIndex within the list.
            filesList.remove(selectedIndex);
            listAdapter.notifyDataSetChanged();
        }
        iconVal = icon;
        fileTypes = types;
    }

    static void setReceivedCommand(myBass bass, byte command) {
        bass.receivedCommand = command;
    }

    static void setTremoloPhase(myBass bass, boolean phase) {
        bass.tremoloPhase = phase;
    }

    static void setPlayIndex(myBass bass, int index) {
        bass.playIndex = index;
    }

    static void requestStopTransport(myBass bass) {
        bass.stopTransport();
    }

    static LinearLayout[] getKeyLayouts(myBass bass) {
        return bass.keyLayouts;
    }

    static Handler getMainHandler() {
        return mHandler;
    }

    static byte[] getReceiveBuffer(myBass bass) {
        return bass.receiveBuffer;
    }

    static SoundPool getSoundPool() {
        return mPool;
    }

    static LinearLayout getColumnKeysE(myBass bass) {
        return bass.columnKeysE;
    }

    static boolean isSoundsReady() {
        return soundsReady;
    }

    static float[] getSensorFiltered(myBass bass) {
        return bass.sensorFiltered;
    }

    public static void showToast(Context context, String text, int duration) {
        Toast toast = new Toast(context);
        toast.setView(LayoutInflater.from(context).inflate(R.layout.toast, null));
        toast.setDuration(duration);
        ((TextView) toast.getView().findViewById(R.id.toast_text)).setText(text);
        toast.show();
    }

    static int[][] getKeyDrawables(myBass bass) {
        return bass.keyDrawables;
    }

    public static void loadSoundPool(int soundId, int rawId) {
        try {
            // Loads with priority 1 and maps soundId to the pool's sample id. A duplicate soundId
            // replaces the earlier mapping, and a failed load leaves the map unchanged.
            loadSoundArray.put(soundId, mPool.load(appContext, rawId, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int[] getStartIds(myBass bass) {
        return bass.mStartId;
    }

    static int[] getStartIds2(myBass bass) {
        return bass.mStartId2;
    }

    private void showMessageDialog(CharSequence text, int withYes, Method method) {
        Dialog dialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_box);
                myBass.applyWindowStyle(getWindow());
            }
        };
        dialog.setOnDismissListener(di -> onMessageDialogDismiss(di));
        dialog.show();
        // The layout is set in onStart, which runs during show(), so the views can only be looked
        // up after show().
        TextView view = (TextView) dialog.findViewById(R.id.dialog_box_text);
        View yesButton = (Button) dialog.findViewById(R.id.dialog_box_yes);
        // A withYes of 0 hides the yes button, leaving only no.
        if (withYes == 0) {
            yesButton.setVisibility(View.GONE);
        }
        view.setText(text);
        // If the font asset cannot be loaded, the shadow is skipped as well and the text keeps its
        // default look.
        try {
            view.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
            // The shadow radius grows with density, e.g. 9 px at a density of 3.
            view.setShadowLayer(density * 3.0F, 0.0F, 0.0F, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.findViewById(R.id.dialog_box_no).setOnClickListener(clicked -> onMessageDialogNo(dialog, clicked));
        dialog.findViewById(R.id.dialog_box_yes)
                .setOnClickListener(clicked -> onMessageDialogYes(method, dialog, clicked));
    }

    static long[] getKeyPressTimes(myBass bass) {
        return bass.keyPressTimes;
    }

    private void showFileDialog(CharSequence text, String[] types, int icon, Method method) {
        Dialog dialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_load);
                myBass.applyWindowStyle(getWindow());
            }
        };
        dialog.setOnDismissListener(di -> onFileDialogDismiss(di));
        dialog.show();
        // fileListView must point at this dialog's list before refreshFileList runs, because that
        // call sets its adapter.
        fileListView = (ListView) dialog.findViewById(R.id.dialog_load_list);
        CheckBox box = (CheckBox) dialog.findViewById(R.id.dialog_load_sdcard);
        TextView view = (TextView) dialog.findViewById(R.id.dialog_load_text);
        view.setText(text);
        // The checkbox mirrors sdCheck, which refreshFileList reads to decide whether non-matching
        // folders are listed.
        box.setChecked(sdCheck);
        try {
            view.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
            view.setShadowLayer(density * 3.0F, 0.0F, 0.0F, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.findViewById(R.id.dialog_load_close).setOnClickListener(clicked -> onFileDialogClose(dialog, clicked));
        refreshFileList(0, types, icon);
        box.setOnClickListener(clicked -> onSdCardToggled(box, types, icon, clicked));
        fileListView.setOnItemClickListener((parent, item, position, id) -> onFileClicked(types, icon, dialog, method, parent, item, position, id));
        fileListView.setOnItemLongClickListener((parent, item, position, id) -> onFileLongClicked(types, parent, item, position, id));
    }

    static int getEventIndex(myBass bass) {
        return bass.eventIndex;
    }
}
