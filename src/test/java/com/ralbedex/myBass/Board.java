/*
 * Test helper that drives myBass the way a user would. start stores preferences first, so the
 * activity reads them when it is created. touch and tap then send events at the centre of each
 * key. pool and played read back what the recording SoundPool shadow logged. Screens opened by
 * start are kept in a static list until destroyStarted, so only one main screen from a test is
 * alive at a time.
 */
package com.ralbedex.myBass;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts the main screen with given settings and touches its keys where the layout puts them. */
final class Board {
    /** The screens started in this test; destroying them closes their MIDI sockets. */
    private static final List<ActivityController<myBass>> started = new ArrayList<>();

    private Board() {
    }

    /** Stores the settings (name, value pairs), then runs myBass through create, start and resume. */
    static ActivityController<myBass> start(Object... settings) {
        // Closes screens left over from an earlier start in the same test before opening a new
        // one, since myBass keeps static state.
        destroyStarted();
        // Runs AsyncTask work right away on the calling thread, so work a tap starts has finished
        // by the time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store(settings);
        // setup takes the activity through create, start and resume, so it reads the settings
        // stored just above.
        ActivityController<myBass> controller = Robolectric.buildActivity(myBass.class).setup();
        started.add(controller);
        // Drains work posted to the main looper during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void destroyStarted() {
        for (ActivityController<myBass> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    static void store(Object... settings) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Settings come as name, value pairs: an odd count makes the last settings[i + 1] go out
        // of bounds, and a value that is neither Boolean nor String fails the String cast.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else editor.putString((String) settings[i], (String) settings[i + 1]);
        }
        // commit writes synchronously, so the values are in place before the activity is built.
        editor.commit();
    }

    /** Sends one touch event to the touch surface, with a pointer at the centre of each key. */
    static void touch(myBass activity, int action, int... keyIds) {
        View surface = activity.findViewById(R.id.Osnova);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keyIds.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keyIds.length];
        for (int i = 0; i < keyIds.length; i++) {
            View key = activity.findViewById(keyIds[i]);
            // Key positions are relative to their row, and rows to the touch surface, so adding
            // the two lefts and tops gives surface coordinates. This holds only if each row is a
            // direct child of Osnova.
            View row = (View) key.getParent();
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // For example, a key at left 10 and width 40 in a row at left 100 gets x = 100 + 10 +
            // 20 = 130.
            coords[i].x = row.getLeft() + key.getLeft() + key.getWidth() / 2.0F;
            coords[i].y = row.getTop() + key.getTop() + key.getHeight() / 2.0F;
            coords[i].pressure = 1.0F;
        }
        // One event carries every pointer, so several keys can be pressed at once; times, meta and
        // button state are 0 and precision is 1.
        MotionEvent event = MotionEvent.obtain(0, 0, action, keyIds.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        surface.dispatchTouchEvent(event);
        // The event comes from the shared pool, so it is handed back once dispatch is done.
        event.recycle();
    }

    /** Taps a key: down, then up. */
    static void tap(myBass activity, int keyId) {
        touch(activity, MotionEvent.ACTION_DOWN, keyId);
        touch(activity, MotionEvent.ACTION_UP, keyId);
    }

    static RecordingSoundPool pool() {
        // The cast works only because BoardTest installs RecordingSoundPool as the SoundPool
        // shadow.
        return Shadow.extract(myBass.getSoundPool());
    }

    static List<ShadowSoundPool.Playback> played(int rawId) {
        return pool().getResourcePlaybacks(rawId);
    }

    static float fret(int fret) {
        // Reads myBass's ratio table by fret index, so a fret outside the table throws.
        return myBass.semitoneRatios[fret];
    }
}
