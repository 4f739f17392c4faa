/*
 * Checks the effects that act beside plain playback. These are the tremolo, which the tests wait
 * for in real time with Thread.sleep; accelerometer tilt, which rerates a ringing stream and
 * changes its volume; and MIDI notes sent as UDP datagrams. Sensor events are pushed through
 * Robolectric's ShadowSensorManager. The Wi-Fi DHCP info is set so that the app's broadcast
 * address lands on loopback, where a socket reads each three-byte message. Pool calls are logged
 * as text such as "volume <stream> <left> <right>", and the tests match them exactly.
 */
package com.ralbedex.myBass;

import static com.ralbedex.myBass.Board.start;
import static com.ralbedex.myBass.Board.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

public class TremoloTiltMidiTest extends BoardTest {
    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private static Sensor accelerometer() {
        // The sensor must be added before the activity starts for the app to find an
        // accelerometer; the clamp test removes it to get the no-sensor toast.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(sensor);
        return sensor;
    }

    private static void tilt(Sensor sensor, float sideways, float lengthways) {
        // Values go in as x = sideways and y = lengthways, with z fixed at 0.
        sensors().sendSensorEventToListeners(new SensorEvent(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, new float[] {sideways, lengthways, 0}));
    }

    private static List<String> calls() {
        // The copy is made while holding the list's lock, since the tremolo's calls arrive while a
        // test sleeps and reading the live list could clash with them.
        synchronized (Board.pool().calls) {
            return new ArrayList<>(Board.pool().calls);
        }
    }

    /** Points the app's Wi-Fi broadcast at this machine and opens the port it sends MIDI to. */
    private static DatagramSocket midiListener() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DatagramSocket socket = new DatagramSocket(9000, InetAddress.getByName("127.0.0.1"));
        // A two-second timeout makes receive throw SocketTimeoutException instead of hanging when
        // no datagram comes.
        socket.setSoTimeout(2000);
        return socket;
    }

    private static byte[] receive(DatagramSocket socket) throws Exception {
        // A three-byte buffer fits one MIDI status, note and velocity; longer datagrams would be
        // cut to three bytes.
        DatagramPacket packet = new DatagramPacket(new byte[3], 3);
        socket.receive(packet);
        return packet.getData();
    }

    @Test
    public void theTremoloSwitchesARingingStringBetweenFullAndReducedVolume() throws Exception {
        ActivityController<myBass> controller = start("set_mode", "2", "set_trem_level", "40", "set_trem_delay", "30");
        tap(controller.get(), R.id.s1_1);
        int stream = myBass.getStreamIds(controller.get())[1];
        // tremoloState is static and is read when the activity resumes, so a pause and resume is
        // needed to start the tremolo for the ringing stream.
        myBass.tremoloState = 1;
        controller.pause().resume();
        Thread.sleep(200);
        List<String> calls = calls();
        assertTrue(calls.toString(), calls.contains("volume " + stream + " 0.9 0.9"));
        // With a level of 40, the reduced volume is 0.9 × 0.4 = 0.36. The expected text is built
        // from the same float product so that its printed digits match the logged ones.
        assertTrue(calls.toString(), calls.contains("volume " + stream + " " + 0.9F * 0.4F + " " + 0.9F * 0.4F));
        myBass.tremoloState = 0;
        controller.pause().resume();
        // The first 60 ms lets a step already under way finish. After that the call count must
        // stay the same for another 100 ms.
        Thread.sleep(60);
        int stopped = calls().size();
        Thread.sleep(100);
        assertEquals(stopped, calls().size());
    }

    @Test
    public void tiltReratesARingingStringAndChangesItsVolume() {
        Sensor sensor = accelerometer();
        myBass activity = start("set_mode", "2", "set_sensor", true, "set_sensor1", true).get();
        tap(activity, R.id.s1_2);
        int stream = myBass.getStreamIds(activity)[1];
        tilt(sensor, -4.0F, 4.905F);
        // Lengthways tilt of 4.905 gives 1 + 4.905 / 50 × 0.5 = 1.04905. Fret 2's ratio, 2^(2/12)
        // ≈ 1.122459, is multiplied by it to about 1.17752.
        float factor = 1 + 4.905F / 50 * (50 / 100F);
        assertTrue(calls().contains("rate " + stream + " " + myBass.semitoneRatios[2]));
        assertEquals(1.122459F * factor, myBass.semitoneRatios[2], 1e-5);
        // Sideways tilt of -4 gives 0.9 + 0.9 × (-4 / 8) × 0.5 = 0.9 − 0.225 = 0.675 on both
        // channels.
        float volume = 0.9F + 0.9F * (-4.0F / 8.0F) * (50 / 100F);
        assertTrue(calls().contains("volume " + stream + " " + volume + " " + volume));
    }

    @Test
    public void tiltClampsPitchAndVolumeAndNeedsASensor() {
        Sensor sensor = accelerometer();
        myBass activity = start("set_mode", "2", "set_sensor", true, "set_sensor1", true).get();
        tap(activity, R.id.s1_1);
        int stream = myBass.getStreamIds(activity)[1];
        // Tilt far past the range clamps the open string's ratio at 2.0 and the volume at 1.0.
        // Tilting the other way gives 0.5 and 0.0 as the lower bounds.
        tilt(sensor, 40.0F, 200.0F);
        assertEquals(2.0F, myBass.semitoneRatios[0], 0);
        assertTrue(calls().contains("volume " + stream + " 1.0 1.0"));
        tilt(sensor, -40.0F, -200.0F);
        assertEquals(0.5F, myBass.semitoneRatios[12], 0);
        assertTrue(calls().contains("volume " + stream + " 0.0 0.0"));

        sensors().removeSensor(sensor);
        // Once the accelerometer is removed, starting with tilt on shows a toast instead of
        // registering a listener.
        start("set_sensor", true);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Sorry, your device doesn't have a tilt sensor", toast.getText().toString());
    }

    @Test
    public void stoppingReleasesTheTiltSensorAndStartingAgainTakesItAndTheMidiPort() throws Exception {
        Sensor sensor = accelerometer();
        try (DatagramSocket listener = midiListener()) {
            ActivityController<myBass> controller = start("set_mode", "2", "set_midi", true, "set_sensor", true);
            controller.pause().stop();
            assertFalse(sensors().hasListener(controller.get(), sensor));
            controller.restart().resume();
            assertTrue(sensors().hasListener(controller.get(), sensor));
            Board.touch(controller.get(), MotionEvent.ACTION_DOWN, R.id.s1_2);
            // Note 42 after the restart shows that the MIDI port was opened again on the way back
            // in.
            assertArrayEquals(new byte[] {(byte) 0x90, 42, 127}, receive(listener));
        }
    }

    @Test
    public void aTakenMidiPortLeavesMidiOffAndTheKeysStillPlay() throws Exception {
        // The test holds port 9007 while the app starts. The tap must still play its sample even
        // though MIDI is then left off.
        try (DatagramSocket listener = midiListener(); DatagramSocket taken = new DatagramSocket(9007)) {
            myBass activity = start("set_mode", "2", "set_midi", true).get();
            tap(activity, R.id.s1_2);
            assertEquals(1, Board.played(R.raw.t1_s1).size());
        }
    }

    @Test
    public void aPluckSendsItsNoteOnToThePortOfTheBroadcastAddress() throws Exception {
        try (DatagramSocket listener = midiListener()) {
            myBass activity = start("set_mode", "2", "set_midi", true).get();
            // Only ACTION_DOWN is sent, so just the note-on is expected; tap, used in the damped
            // test, also gives the release.
            Board.touch(activity, MotionEvent.ACTION_DOWN, R.id.s1_2);
            // Note-on on channel 0, string 1 (note 40) at fret 2, full pressure.
            assertArrayEquals(new byte[] {(byte) 0x90, 42, 127}, receive(listener));
        }
    }

    @Test
    public void aDampedReleaseSendsTheNoteOffAndBroadcastCanBeTheLimitedAddress() throws Exception {
        try (DatagramSocket listener = midiListener()) {
            myBass activity = start("set_mode", "2", "set_midi", true, "set_damp", true).get();
            tap(activity, R.id.s2_1);
            assertArrayEquals(new byte[] {(byte) 0x90, 46, 127}, receive(listener));
            // String 2 at fret 1 is note 46, one above that string's open 45. A damped release
            // sends its note-off: status 0x80 on channel 0 with velocity 0.
            assertArrayEquals(new byte[] {(byte) 0x80, 46, 0}, receive(listener));
        }
        myBass activity = start("set_broadcast", true).get();
        assertEquals("255.255.255.255", activity.getBroadcastAddress().getHostAddress());
        myBass subnet = start("set_broadcast", false).get();
        assertEquals("127.0.0.1", subnet.getBroadcastAddress().getHostAddress());
    }
}
