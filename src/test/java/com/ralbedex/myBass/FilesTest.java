/*
 * Covers the save and load dialogs for track files (.trg) and MIDI files (.mid). Each test records
 * or writes a file, drives the Load or Save chooser from the side menu, and then compares the
 * event arrays, the file bytes, the listed names or the toast text. The helpers click through
 * dialogs and then idle the main looper, so ShadowDialog.getLatestDialog always returns the dialog
 * that the last step opened.
 */
package com.ralbedex.myBass;

import static com.ralbedex.myBass.Board.start;
import static com.ralbedex.myBass.Board.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends BoardTest {
    /** Opens the Load (tag 1) or Save (tag 2) chooser from the menu and picks Track or MIDI; returns the file dialog. */
    private static Dialog open(myBass activity, boolean save, boolean midi) {
        // The Load and Save entries reuse tags 1 and 2, which other menu entries also carry, so
        // select true picks the entries by their text.
        MenuScreensTest.entry(activity, true, save ? "2" : "1").performClick();
        ShadowDialog.getLatestDialog().findViewById(midi ? R.id.dialog_select_midi : R.id.dialog_select_track).performClick();
        // The chooser opens the file dialog as posted work, so idling comes before asking for the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void save(myBass activity, boolean midi, String name) {
        Dialog dialog = open(activity, true, midi);
        ((EditText) dialog.findViewById(R.id.dialog_save_filename)).setText(name);
        dialog.findViewById(R.id.dialog_save_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        // The list adapters hold plain file or track name strings, so the cast to String works.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    private static void pick(ListView list, String name) {
        // The name must be in the list, or indexOf gives -1 and the click has no valid row.
        int position = listed(list).indexOf(name);
        // The row view is built through the adapter so the item click listener gets a real view,
        // with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_text)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static myBass recorded() {
        // Mode 2 makes a key tap sound a note, unlike mode 1, where a tap only selects the fret.
        myBass activity = start("set_mode", "2").get();
        // Rec, two taps, Rec gives four events: a strike and a release for each of the two keys.
        activity.findViewById(R.id.Button_Rec).performClick();
        tap(activity, R.id.s1_2);
        tap(activity, R.id.s3_1);
        activity.findViewById(R.id.Button_Rec).performClick();
        return activity;
    }

    @Test
    public void aSavedTrackLoadsBackEqual() {
        myBass activity = recorded();
        // Copies are taken because the new take and the load below write into the arrays these
        // getters return.
        long[] times = myBass.getNoteTimes(activity).clone();
        int[] strings = myBass.getNoteStrings(activity).clone();
        float[] rates = myBass.getNoteRatios(activity).clone();
        save(activity, false, "song");
        assertEquals("Saved", toast());
        // A second Rec asks whether to overwrite, yes starts an empty take, and the next Rec ends
        // it. The empty take leaves time 0 in slot 0, which shows the old notes are gone before
        // the load.
        activity.findViewById(R.id.Button_Rec).performClick();
        yes();
        activity.findViewById(R.id.Button_Rec).performClick();
        assertEquals(0, myBass.getNoteTimes(activity)[0]);
        // Track saves get the .trg extension added to the typed name.
        pick(open(activity, false, false).findViewById(R.id.dialog_load_list), "song.trg");
        assertEquals("Loaded", toast());
        assertArrayEquals(times, myBass.getNoteTimes(activity));
        assertArrayEquals(strings, myBass.getNoteStrings(activity));
        assertArrayEquals(rates, myBass.getNoteRatios(activity), 0);
    }

    @Test
    public void aSavedMidiFileHoldsTheHeaderAndTheNotes() throws Exception {
        myBass activity = recorded();
        save(activity, true, "song");
        // With no folder chosen, the save goes to the app's internal files directory.
        byte[] bytes = Files.readAllBytes(new File(activity.getFilesDir(), "song.mid").toPath());
        assertEquals("MThd", new String(bytes, 0, 4, "US-ASCII"));
        String hex = hex(bytes);
        // Fret 2 on string 1 (base note 40) sounds note 42; the recorded pressure 1.0 gives velocity 127.
        assertTrue(hex, hex.contains("902a7f"));
    }

    @Test
    public void aLoadedMidiTrackFillsTheEventArrays() throws Exception {
        myBass activity = start().get();
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0, then meta event 03 (track name) with length 4 and the text Bass.
        track.write(new byte[] {0, (byte) 0xff, 0x03, 4, 'B', 'a', 's', 's'});
        // Each note is a note-on (90) at delta 0 and a note-off (80) 96 ticks later, which is one
        // quarter note at this file's division.
        track.write(new byte[] {0, (byte) 0x90, 40, 100, 96, (byte) 0x80, 40, 0, 0, (byte) 0x90, 47, 90, 96, (byte) 0x80, 47, 0});
        track.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Header: length 6, format 0, one track, division 96. Only the low byte of the MTrk length
        // is set, which is enough because the track is under 256 bytes.
        file.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.size()});
        track.writeTo(file);
        Files.write(new File(activity.getFilesDir(), "tune.mid").toPath(), file.toByteArray());
        pick(open(activity, false, true).findViewById(R.id.dialog_load_list), "tune.mid");
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tracks_list);
        // Tracks are listed by their name meta event.
        assertEquals(List.of("Bass"), listed(tracks));
        pick(tracks, "Bass");
        assertEquals("Loaded", toast());
        // Each note becomes a strike and a release: note 40 is string 1 open, note 47 string 2 at fret 2.
        assertEquals("1 2", myBass.getNoteStrings(activity)[0] + " " + myBass.getNoteStrings(activity)[2]);
        // The strike and the release of each note sit in adjacent slots, with release flag 0 then
        // 1.
        assertEquals("0 1 0 1", myBass.getReleaseFlags(activity)[0] + " " + myBass.getReleaseFlags(activity)[1] + " "
                + myBass.getReleaseFlags(activity)[2] + " " + myBass.getReleaseFlags(activity)[3]);
        assertEquals(1.0F, myBass.getNoteRatios(activity)[0], 1e-6);
        // The note on string 2 at fret 2 gets the fret 2 ratio from the shared table.
        assertEquals(myBass.semitoneRatios[2], myBass.getNoteRatios(activity)[2], 1e-6);
    }

    @Test
    public void aFretSelectRecordingSavesAMidiTrackAsLongAsItsLengthField() throws Exception {
        // In mode 1 the first tap on a string only selects a fret, and the next tap plays at it.
        myBass activity = start("set_mode", "1").get();
        activity.findViewById(R.id.Button_Rec).performClick();
        tap(activity, R.id.s1_2); // only selects the fret: recorded with no pitch, so not written
        tap(activity, R.id.s1_5);
        activity.findViewById(R.id.Button_Rec).performClick();
        save(activity, true, "select");
        byte[] bytes = Files.readAllBytes(new File(activity.getFilesDir(), "select.mid").toPath());
        // A single-track file has a 14-byte header and an 8-byte MTrk header, so the track length
        // in bytes 18 to 21 must equal the file length minus 22. Only the low two bytes are read,
        // which is enough for a track this short.
        assertEquals(bytes.length - 22, (bytes[20] & 0xff) << 8 | (bytes[21] & 0xff));
    }

    @Test
    public void aMidiTrackKeepsItsTimingWithTwoByteDeltasAFineDivisionAndANamedTempoTrack() throws Exception {
        myBass activity = start().get();
        // Track 1: the name "Bäss" in UTF-8, then a tempo of 500000 us a quarter note.
        byte[] conductor = {0, (byte) 0xff, 0x03, 5, 'B', (byte) 0xc3, (byte) 0xa4, 's', 's',
                0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, 0, (byte) 0xff, 0x2f, 0};
        // Track 2: note 40 for 480 ticks (delta 83 60), then note 47 for 128 ticks (delta 81 00).
        byte[] notes = {0, (byte) 0x90, 40, 100, (byte) 0x83, 0x60, (byte) 0x80, 40, 0,
                0, (byte) 0x90, 47, 90, (byte) 0x81, 0, (byte) 0x80, 47, 0, 0, (byte) 0xff, 0x2f, 0};
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Division 960 ticks a quarter note, so one tick lasts 500000 / 960 us, about 0.52 ms.
        file.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x03, (byte) 0xc0});
        file.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) conductor.length});
        file.write(conductor);
        file.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) notes.length});
        file.write(notes);
        Files.write(new File(activity.getFilesDir(), "long.mid").toPath(), file.toByteArray());
        pick(open(activity, false, true).findViewById(R.id.dialog_load_list), "long.mid");
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tracks_list);
        // A track with no name meta event is listed by its 1-based position. The first name is
        // decoded as UTF-8, so the two bytes c3 a4 become one letter.
        assertEquals(List.of("B\u00e4ss", "Track 2"), listed(tracks));
        pick(tracks, "Track 2");
        // Stored times are 1 + milliseconds: 480 ticks last 250 ms and 128 ticks about 67 ms.
        assertArrayEquals(new long[] {1, 251, 251, 318, 0}, java.util.Arrays.copyOf(myBass.getNoteTimes(activity), 5));
        // Slot 4 still holds 0 in both arrays, which marks the end of the loaded notes.
        assertArrayEquals(new int[] {1, 1, 2, 2, 0}, java.util.Arrays.copyOf(myBass.getNoteStrings(activity), 5));
    }

    @Test
    public void foldersCanBeEnteredAndLeftButNotAboveTheRoot() {
        myBass activity = recorded();
        // The sdcard button lists the app's external files directory as its root.
        File root = activity.getExternalFilesDir(null);
        assertTrue(new File(root, "songs").mkdirs());
        Dialog dialog = open(activity, true, false);
        dialog.findViewById(R.id.dialog_save_sdcard).performClick();
        ListView list = dialog.findViewById(R.id.dialog_save_list);
        // Folders are listed with a leading slash, and the root offers no ../ entry.
        assertEquals(List.of("/songs"), listed(list));
        pick(list, "/songs");
        // Inside an empty folder, ../ is the only entry.
        assertEquals(List.of("../"), listed(list));
        ((EditText) dialog.findViewById(R.id.dialog_save_filename)).setText("inner");
        dialog.findViewById(R.id.dialog_save_save).performClick();
        // The save goes into the folder the list is showing.
        assertTrue(new File(root, "songs/inner.trg").exists());
        list = open(activity, false, false).findViewById(R.id.dialog_load_list);
        // The load dialog opens in the folder the save used, so ../ is offered there. Going up
        // lands back at the root, where only the folder shows, because the saved file lives inside
        // it.
        pick(list, "../");
        assertEquals(List.of("/songs"), listed(list));
    }

    @Test
    public void aLongPressAndYesDeletesTheFile() {
        myBass activity = recorded();
        save(activity, false, "old");
        ListView list = open(activity, false, false).findViewById(R.id.dialog_load_list);
        // The long-click listener is called directly on row 0 with no view; the saved old.trg is
        // the only row there.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("Delete file?", latestDialogText());
        yes();
        assertFalse(new File(activity.getFilesDir(), "old.trg").exists());
        // The same list object is refreshed after the delete, so it is now empty.
        assertTrue(listed(list).isEmpty());
        assertEquals("Deleted", toast());
    }

    @Test
    public void invalidNamesAreRefused() {
        myBass activity = recorded();
        // An empty name, a wildcard character and a path separator are each refused.
        for (String name : new String[] {"", "?", "a/b"}) {
            save(activity, false, name);
            assertEquals("Invalid filename", latestDialogText());
        }
        // No refused name leaves a .trg file behind.
        assertEquals(0, activity.getFilesDir().list((dir, file) -> file.endsWith(".trg")).length);
    }

    @Test
    public void overwritingAsksAndYesWritesTheSameFile() throws Exception {
        myBass activity = recorded();
        save(activity, false, "song");
        File song = new File(activity.getFilesDir(), "song.trg");
        byte[] first = Files.readAllBytes(song.toPath());
        // A new take of one tap on string 4 makes the next save differ from the first one.
        activity.findViewById(R.id.Button_Rec).performClick();
        yes();
        tap(activity, R.id.s4_1);
        activity.findViewById(R.id.Button_Rec).performClick();
        save(activity, false, "song");
        assertEquals("Overwrite file?", latestDialogText());
        // The existing file stays untouched until the overwrite question is answered yes.
        assertArrayEquals(first, Files.readAllBytes(song.toPath()));
        yes();
        assertFalse(java.util.Arrays.equals(first, Files.readAllBytes(song.toPath())));
        // The overwrite replaces song.trg in place rather than adding a second file.
        assertEquals(1, activity.getFilesDir().list((dir, file) -> file.endsWith(".trg")).length);
    }

    @Test
    public void oversizeOrForeignFilesAreRefused() throws Exception {
        myBass activity = start().get();
        // The 48001-byte file is refused with its own message, while the other two files fail only
        // when read.
        Files.write(new File(activity.getFilesDir(), "big.trg").toPath(), new byte[48001]);
        Files.write(new File(activity.getFilesDir(), "junk.mid").toPath(), "plain text, no track chunk".getBytes("US-ASCII"));
        // A valid Java serialization stream whose object is a String rather than track data.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(activity.getFilesDir(), "text.trg")))) {
            out.writeObject("not a track");
        }
        pick(open(activity, false, false).findViewById(R.id.dialog_load_list), "big.trg");
        assertEquals("Invalid track file", toast());
        pick(open(activity, false, true).findViewById(R.id.dialog_load_list), "junk.mid");
        assertEquals("Load failed", toast());
        // A failed MIDI load also closes the file dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(open(activity, false, false).findViewById(R.id.dialog_load_list), "text.trg");
        assertEquals("Load failed", toast());
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        // Two lowercase hex digits per byte, so a byte pattern can be found with String.contains.
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
