/*
 * A Robolectric SoundPool shadow that logs every play, stop, rate and volume call as a string, and
 * gives each play its own stream id. Tests read the log through Board.pool to compare sound
 * output.
 */
package com.ralbedex.myBass;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's SoundPool shadow, plus distinct stream ids and a log of play, stop, rate and volume calls. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Kept synchronized because a background playback thread can add entries while the test reads
     * or clears them.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private int nextStream = 100;

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
        super._play(soundId, left, right, priority, loop, rate);
        calls.add("play " + soundId + " " + rate);
        // Stream ids go 101, 102 and on, so stop, rate and volume entries show which play they
        // refer to.
        return ++nextStream;
    }

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
        // Both play signatures log the same way, since this one hands its call to the one above.
        return _play(soundId, left, right, priority, loop, rate);
    }

    @Implementation
    protected void stop(int streamId) {
        // stop, setRate and setVolume only log, and do not call the parent shadow.
        calls.add("stop " + streamId);
    }

    @Implementation
    protected void setRate(int streamId, float rate) {
        calls.add("rate " + streamId + " " + rate);
    }

    @Implementation
    protected void setVolume(int streamId, float left, float right) {
        calls.add("volume " + streamId + " " + left + " " + right);
    }
}
