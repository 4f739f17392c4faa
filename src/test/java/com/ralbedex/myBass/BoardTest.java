/*
 * Base for the screen tests. It swaps in the logging SoundPool shadow and calls
 * Board.destroyStarted after each test, so no screen or static state carries over into the next
 * test.
 */
package com.ralbedex.myBass;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs a test class under Robolectric with the recording SoundPool, and destroys its screens after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public abstract class BoardTest {
    @After
    public void destroyScreens() {
        Board.destroyStarted();
    }
}
