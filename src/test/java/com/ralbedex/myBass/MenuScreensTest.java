/*
 * Covers the side menu and the screens it opens: Settings, usage, about, type, mode and effects.
 * Each test checks the stored preference or the myBass static that a choice changes, and the type
 * and mode tests restart the main screen to check that a tap then plays as the choice says. entry
 * finds menu items by tag and text, and startedBy reports which activity a click launched.
 */
package com.ralbedex.myBass;

import static com.ralbedex.myBass.Board.played;
import static com.ralbedex.myBass.Board.start;
import static com.ralbedex.myBass.Board.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends BoardTest {
    /** The side menu's entry with this tag: a menu_select one, or with select true a Load/Save one. */
    static View entry(Activity activity, boolean select, String tag) {
        // Every child of the Menu layout is a TextView carrying a string tag, or the cast fails.
        ViewGroup menu = activity.findViewById(R.id.Menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView child = (TextView) menu.getChildAt(i);
            boolean loadOrSave = child.getText().toString().matches("Load|Save");
            // Both the tag and the Load or Save text must match, since tags are reused between the
            // two kinds of entry.
            if (tag.equals(child.getTag()) && loadOrSave == select) return child;
        }
        throw new AssertionError("no entry with tag " + tag);
    }

    private static Class<?> startedBy(myBass activity, String tag) {
        entry(activity, false, tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only what the
        // latest click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The started screen is found by the class name in the intent's component.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMenuSlidesOpenAndShut() {
        myBass activity = start().get();
        View menu = activity.findViewById(R.id.Menu);
        // The open menu width is 60 dp, converted to pixels with the display density.
        int full = (int) (60 * activity.getResources().getDisplayMetrics().density);
        // Each menu_slide call toggles the menu, and idling lets its posted width change take
        // effect.
        activity.menu_slide(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(full, menu.getLayoutParams().width);
        activity.menu_slide(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, menu.getLayoutParams().width);
    }

    @Test
    public void eachMenuTagStartsItsScreenOnceUntilTheMainScreenResumes() {
        ActivityController<myBass> controller = start();
        myBass activity = controller.get();
        Object[][] screens = {{"1", Settings.class}, {"2", myAbout.class}, {"4", myType.class}, {"5", myMode.class}, {"7", myEffects.class}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], startedBy(activity, (String) screen[0]));
            // Once one screen has been started, tag 4 starts nothing until the main screen resumes
            // again.
            assertNull(startedBy(activity, "4"));
            // pause and resume clear that block, so the next tag in the loop can start its screen.
            controller.pause().resume();
        }
        // Tag 3 starts no screen and finishes the main screen instead.
        assertNull(startedBy(activity, "3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsResetClearsTheStoredSettingsAndTheStatics() {
        // The statics are set to non-zero values first, so the reset has something to clear.
        Board.store("set_damp", true);
        myBass.activeKey = 1;
        myBass.mode = 3;
        myBass.tremoloState = 1;
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Preference reset = settings.findPreference("set_reset");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("set_damp"));
        // Each of the three was set to a positive value above, so a sum of zero means the reset
        // set all three back to 0.
        assertEquals(0, myBass.activeKey + myBass.mode + myBass.tremoloState);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Default settings loaded", toast.getText().toString());
        // The reset also closes the Settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsUsageEntryOpensUsageWhichClosesOnTap() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Preference usage = settings.findPreference("set_custom");
        usage.getOnPreferenceClickListener().onPreferenceClick(usage);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(myUsage.class, classOf(next));
        for (Class<? extends Activity> screen : java.util.List.of(myUsage.class, myAbout.class)) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            // The first child of the content frame is the root of each screen's layout, and a
            // click on it closes the screen.
            View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            content.performClick();
            assertTrue(shown.isFinishing());
        }
    }

    @Test
    public void aTypeChoiceIsStoredAndTheMainScreenLoadsItsSamples() {
        ActivityController<myBass> main = start("set_mode", "2");
        // The main screen is paused and stopped while the type screen is in front, as it would be
        // on a device.
        main.pause().stop();
        myType type = Robolectric.buildActivity(myType.class).setup().get();
        type.findViewById(R.id.RadioButtonI02).performClick();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(type).getString("set_type", null));
        assertTrue(type.isFinishing());
        // Restarting and resuming the main screen reloads the samples for the stored type, so the
        // tap plays a t2 sound.
        main.restart().resume();
        tap(main.get(), R.id.s1_1);
        assertEquals(1, played(R.raw.t2_s1).size());
    }

    @Test
    public void aModeChoiceIsStoredAndChangesHowAFretTouchPlays() {
        ActivityController<myBass> main = start("set_mode", "2");
        main.pause().stop();
        myMode mode = Robolectric.buildActivity(myMode.class).setup().get();
        // Mode 1 is stored, so after the restart a tap on string 1 plays nothing.
        mode.findViewById(R.id.RadioButtonM01).performClick();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(mode).getString("set_mode", null));
        main.restart().resume();
        tap(main.get(), R.id.s1_1);
        assertTrue(played(R.raw.t1_s1).isEmpty());
    }

    @Test
    public void effectsChoicesSetKeyModeAndTremoloAndDrawTheirWires() {
        // A main screen is started first, so the myBass statics that the effects screen writes are
        // in place.
        start();
        myEffects effects = Robolectric.buildActivity(myEffects.class).setup().get();
        effects.findViewById(R.id.checkBox1).performClick();
        effects.findViewById(R.id.RadioButtonE01).performClick();
        effects.findViewById(R.id.RadioButtonE12).performClick();
        assertEquals(1, myBass.tremoloState);
        assertEquals(1, myBass.activeKey);
        assertEquals(3, myBass.mode);
        // Each wire drawable shows the choice in one row, and the test compares the resource id
        // the background was built from.
        assertEquals(R.drawable.effect_wire_3_2, shadowOf(effects.findViewById(R.id.linearLayout1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.effect_wire_2_2, shadowOf(effects.findViewById(R.id.linearLayout2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.effect_wire_2_3, shadowOf(effects.findViewById(R.id.linearLayout3).getBackground()).getCreatedFromResId());
    }
}
