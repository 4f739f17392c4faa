package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.List;

public class myBass extends Activity implements View.OnTouchListener, SensorEventListener
{

    /**
     * Static fields outlive any single activity instance and are shared by every instance.
     */
    public static int activeKey = 0;

    private static String pendingFilePath = "";

    public static float textScale = 1.0f;

    public static boolean fullscreen = true;

    private static SoundPool soundPool;
    private static HashMap soundIds;
    public static Context appContext;

    private LinearLayout keyPanel13;
    private LinearLayout headerLayout;
    private LinearLayout rootLayout;
    private LinearLayout footerLayout;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private LinearLayout keyPanel14;
    private LinearLayout keyPanel16;
    private LinearLayout keyPanel17;
    private LinearLayout keyPanel22;
    private LinearLayout keyPanel23;

    private LinearLayout keyPanel24;
    private LinearLayout keyPanel26;
    private FrameLayout.LayoutParams layoutParams;
    private DatagramPacket packet;

    private LinearLayout keyPanel27;
    private LinearLayout keyPanel28;
    private LinearLayout keyPanel29;
    private LinearLayout keyPanel31;
    private LinearLayout keyPanel32;
    private LinearLayout column1;
    private LinearLayout column2;
    private LinearLayout bottomLayout;
    /**
     * Reapplies the stored layout params to the row view. It is posted as a Runnable so that it
     * runs on the handler's thread after the current layout pass.
     */
    private final Runnable layoutRunnable = new Runnable() { @Override
    public void run() { getKeyRowE(myBass.this).setLayoutParams( getLayoutParams2(myBass.this));} };

    private TextView statusText;

    private final Handler handler = new Handler();
    private final float[] volumes = new float[5];
    private float masterVolume;
    private boolean leftTouched = false;
    private int[] frets=new int[1000];
    private int[] notePitches = new int[1000];
    private long[] noteStartTicks=new long[1000];
    private float[] notePitches2 = new float[1000];
    private long[]  flags = new long[1000];
    private final byte[] buffer;
    private byte lastVelocity;
    private byte channel;
    private float attackRatio;
    private String dateText;
    private final Handler playbackHandler = new Handler();
    private boolean useExternalStorage;
    private String currentDir;
    private float[] velocities = new float[1000];
    private ListView fileList;
    private int selectedIcon;
    private String[] fileExtensions;
    private List fileNames;
    private int selectedFile;
    private boolean broadcastEnabled;
    private final int[][] bandMap;
    private boolean overwriteConfirmed;

    private String backgroundLevel;

    private String composer;

    private String balanceSetting;
    private String chordName;

    private String delayPref;
    private String channelPref;
    private Dialog dialog;
    private boolean busy;
    private static boolean dialogShown = false;
    private boolean featureEnabled;

    private String trackName;

    private String channelSetting;

    private String bassSetting;

    private String presetName;


    /**
     * Builds and shows the save dialog. The child views are looked up only after show(), because
     * show() runs onStart, and that is where the content view is set. Called before show(),
     * findViewById would return null.
     */
    private void showSaveDialog(CharSequence title, final String[] extensions, int iconId, final Method onSaveCallback) {
        Dialog saveDialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                // This must come before setContentView in onStart, because a window feature cannot
                // be requested once content is set.
                requestWindowFeature(1);
                setContentView(R.layout.dialog_save);
                applyImmersiveMode(getWindow());
            }
        };
        // Showing a dialog can bring the system bars back, so immersive mode is reapplied to the
        // activity window when the dialog closes.
        saveDialog.setOnDismissListener(dialog -> {onFileDialogDismissed(dialog);
            });
        saveDialog.show();
        fileList = saveDialog.findViewById(R.id.dialog_save_list);
        final CheckBox sdCardCheckBox = saveDialog.findViewById(R.id.dialog_save_sdcard);
        final TextView listHeaderText = saveDialog.findViewById(R.id.dialog_save_text);
        listHeaderText.setText(title);
        sdCardCheckBox.setChecked(useExternalStorage);
        // If the font cannot be loaded, the header keeps its default look and the dialog stays
        // usable.
        try {
            Typeface lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            listHeaderText.setTypeface(lcdTypeface);
            listHeaderText.setShadowLayer(textScale*3, 0, 0, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final EditText filenameEdit = saveDialog.findViewById(R.id.dialog_save_filename);
        try {
            Typeface lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            filenameEdit.setTypeface(lcdTypeface);
            filenameEdit.setShadowLayer(textScale*2, 0, 0, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button saveButton = saveDialog.findViewById(R.id.dialog_save_save);
        filenameEdit.setOnEditorActionListener((v, actionCode, event) -> onFilenameEditorAction(saveButton, v, actionCode, event));
        saveDialog.findViewById(R.id.dialog_save_close).setOnClickListener(view -> {dismissDialogOnClick(saveDialog, view);
            });
        refreshFileList(0, extensions, iconId);
        sdCardCheckBox.setOnClickListener(view -> onSdCardCheckClicked(sdCardCheckBox, extensions, iconId, view));
        fileList.setOnItemClickListener((parent, view, position, id) -> onFileItemClicked(extensions, iconId, filenameEdit, parent, view, position, id));
        fileList.setOnItemLongClickListener((parent, view, position, id) -> onFileItemLongClicked(extensions, parent, view, position, id));
        saveButton.setOnClickListener(view -> onSaveConfirmed(filenameEdit, extensions, saveDialog, onSaveCallback, view));
    }

    // Accessors used by inner classes.
    static int[] getFrets(myBass bass) {
        return bass.frets;
    }

    static float[] getNotePitches2(myBass bass) {
        return bass.notePitches2;
    }

    static int[] getNotePitches(myBass bass) {
        return bass.notePitches;
    }

    /**
     * Does nothing when fullscreen is false. A failure only leaves the bars visible and is never
     * rethrown.
     */
    public static void applyImmersiveMode(Window window) {
        if (fullscreen) {
            try {
                // Immersive sticky: hide status and navigation bars.
                window.getDecorView().setSystemUiVisibility(5638);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static long[] getNoteStartTicks(myBass bass) {
        return bass.noteStartTicks;
    }

    /**
     * Replaces both the static pool and the sound id map. Any ids held from an earlier call do not
     * carry over to the new pool.
     */
    private void initSoundPool(Context context, int maxStreams) {
        appContext = context;
        soundIds = new HashMap<>();
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(4).setFlags(256).setUsage(14).build();
        soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(maxStreams).build();
    }

    static long[] getFlags(myBass bass) {
        return bass.flags;
    }

    private void onTrackDialogDismissed(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static float[] getVelocities(myBass bass) {
        return bass.velocities;
    }

    private static void dismissDialogOnTap(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Dispatches the confirmed action by method name. "rec_track" receives rootLayout, and the
     * listed file actions receive pendingFilePath. Any other name is not invoked, but the flag is
     * still set and the dialog still closes.
     */
    private void onConfirmYes(Method yesAction, Dialog confirmDialog, View view) {
        // The flag is set before the invoke so that the called method already sees the overwrite
        // as confirmed.
        overwriteConfirmed = true;
        if (yesAction.getName().equals("rec_track")) {
            try {
                yesAction.invoke(this, rootLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("delete_file")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("save_chords")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("save_track")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("save_midi")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        confirmDialog.dismiss();
    }

    static float[] getVolumes(myBass bass) {
        return bass.volumes;
    }

    /**
     * Switching storage resets currentDir to the app's own files root, so any subdirectory the
     * user had opened is left.
     */
    private void onSdCardToggled(CheckBox sdCardCheckBox, String[] extensions, int iconId, View view) {
        boolean usesSd = sdCardCheckBox.isChecked();
        useExternalStorage = usesSd;
        currentDir = (usesSd ? getApplicationContext().getExternalFilesDir(null) : getApplicationContext().getFilesDir())
                .getAbsolutePath();
        refreshFileList(0, extensions, iconId);
    }

    static TextView getStatusText(myBass bass) {
        return bass.statusText;
    }

    /**
     * Entries follow one convention. A "../" prefix means the parent directory, a leading "/"
     * means a subdirectory, and anything else is a file. For example, currentDir "/a/b" becomes
     * "/a" for "../", and "/a/b/c" for "/c".
     */
    private void onOpenItemClicked(String[] extensions, int iconId, Dialog openDialog, Method onOpenCallback, AdapterView parent, View view, int position, long id) {
        String newDir;
        if (((String) fileNames.get(position)).startsWith("../")) {
            String dir = currentDir;
            newDir = dir.substring(0, dir.lastIndexOf("/"));
        } else {
            if (!((String) fileNames.get(position)).startsWith("/")) {
                // The dialog is closed before the open callback receives the full path of the
                // chosen file.
                openDialog.dismiss();
                try {
                    onOpenCallback.invoke(this, currentDir + "/" + (String) fileNames.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            newDir = currentDir + (String) fileNames.get(position);
        }
        currentDir = newDir;
        refreshFileList(0, extensions, iconId);
    }

    static boolean isFeatureEnabled(myBass bass) {
        return bass.featureEnabled;
    }

    /**
     * Offers deletion only for names that end in one of the extensions, ignoring case on the name.
     * Parent and directory entries normally fail this test. Returning true consumes the long
     * press, so the item's click handler does not also fire.
     */
    private boolean onListItemLongClick(String[] extensions, AdapterView parent, View view, int position, long id) {
        selectedFile = position;
        boolean valid = false;
        for (String ext : extensions) {
            if (((String) fileNames.get(position)).toLowerCase().endsWith(ext)) {
                valid = true;
            }
        }
        if (valid) {
            pendingFilePath = currentDir + "/" + (String) fileNames.get(position);
            try {
                showConfirmDialog("Delete file?", 1,
                        myBass.class.getMethod("N0", String.class));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    static List getFileNames(myBass bass) {
        return bass.fileNames;
    }

    private void onSongDialogDismissed(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static Handler getPlaybackHandler(myBass bass) {
        return bass.playbackHandler;
    }

    private static void dismissDialogOnCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static Runnable getUpdateRunnable(myBass bass) {
        return bass.updateRunnable;
    }

    private void onFileDialogDismissed(DialogInterface d) {
        applyImmersiveMode(getWindow());
    }

    static byte[] getBuffer(myBass bass) {
        return bass.buffer;
    }

    /**
     * event is null for soft-keyboard editor actions, so only a real Enter key event submits here.
     * Returning false leaves the default editor handling in place.
     */
    private boolean onFilenameEditorAction(Button saveButton, TextView v, int actionCode, KeyEvent event) {
        // Enter key submits the filename.
        if (event != null && event.getKeyCode() == 66) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
            saveButton.performClick();
        }
        return false;
    }

    static float getAttackRatio(myBass bass) {
        return bass.attackRatio;
    }

    private static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static DatagramPacket getPacket(myBass bass) {
        return bass.packet;
    }

    /**
     * Same reset as onSdCardToggled. The list is rebuilt from the new root.
     */
    private void onSdCardCheckClicked(CheckBox sdCardCheckBox, String[] extensions, int iconId, View view) {
        boolean usesSd = sdCardCheckBox.isChecked();
        useExternalStorage = usesSd;
        currentDir = (usesSd ? getApplicationContext().getExternalFilesDir(null) : getApplicationContext().getFilesDir())
                .getAbsolutePath();
        refreshFileList(0, extensions, iconId);
    }

    static FrameLayout.LayoutParams getLayoutParams2(myBass bass) {
        return bass.layoutParams;
    }

    /**
     * A plain click on a directory entry navigates into it and leaves the filename field alone. A
     * click on a file copies its name into the field for overwriting.
     */
    private void onFileItemClicked(String[] extensions, int iconId, EditText filenameEdit, AdapterView parent, View view, int position, long id) {

        if (((String) fileNames.get(position)).startsWith("../")) {
            currentDir = currentDir.substring(0, currentDir.lastIndexOf("/"));
            refreshFileList(0, extensions, iconId);
            return;
        }
        if (((String) fileNames.get(position)).startsWith("/")) {
            currentDir = currentDir + (String) fileNames.get(position);
            refreshFileList(0, extensions, iconId);
            return;
        }

        filenameEdit.setText((CharSequence) fileNames.get(position));
    }

    static boolean isLeftTouched(myBass bass) {
        return bass.leftTouched;
    }

    /**
     * Same rule as onListItemLongClick. The path is stored in pendingFilePath before the confirm
     * dialog opens, because the dialog's yes action reads it from there.
     */
    private boolean onFileItemLongClicked(String[] extensions, AdapterView parent, View view, int position, long id) {
        selectedFile = position;
        boolean valid = false;
        for (String ext : extensions) {
            if (((String) fileNames.get(position)).toLowerCase().endsWith(ext)) {
                valid = true;
            }
        }
        if (valid) {
            pendingFilePath = currentDir + "/" + (String) fileNames.get(position);
            try {
                showConfirmDialog("Delete file?", 1,
                        myBass.class.getMethod("N0", String.class));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    static Handler getHandler(myBass bass) {
        return bass.handler;
    }

    /**
     * Checks the typed name, forces the first extension, then hands the full path to the callback.
     * matches("\\W") rejects a name only when the whole name is a single non-word character: "!"
     * is refused but "a!" passes. Names containing either slash are refused, so the saved file
     * always lands in currentDir.
     */
    private void onSaveConfirmed(EditText filenameEdit, String[] extensions, Dialog saveDialog, Method onSaveCallback, View v) {
        String filename = filenameEdit.getText().toString();
        if (filename.length() == 0 || filename.matches("\\W") || filename.contains("/") || filename.contains("\\")) {
            showConfirmDialog("Invalid filename", 0, null);
            return;
        }
        // Only the typed name is lowercased, so the test is case-insensitive only when
        // extensions[0] is lowercase. For example, with ".mid", "Song" becomes "Song.mid" and
        // "SONG.MID" is kept as typed.
        if (!filename.toLowerCase().endsWith(extensions[0])) {
            filename = filename + extensions[0];
        }
        // The dialog is dismissed before the callback runs, so the callback can open its own
        // confirm dialog on top.
        saveDialog.dismiss();
        try {
            onSaveCallback.invoke(this, currentDir + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Runnable getLayoutRunnable(myBass bass) {
        return bass.layoutRunnable;
    }

    private void onConfirmDialogDismissed(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static byte getLastVelocity(myBass bass) {
        return bass.lastVelocity;
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static byte getChannel(myBass bass) {
        return bass.channel;
    }
}
