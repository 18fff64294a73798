/*
 * Drives the glucose-meter flow end to end by faking the meter on the microphone line. An
 * AudioRecord source feeds packets that meterSays encodes as FSK sound to LibrarySMART's
 * recording, and a headset-plug broadcast opens the meter screen from Home. Each packet is queued
 * in jack, and meterSays waits until the recorder has taken it, then advances real time and looper
 * time together so the library's threads and the screens both move on. One test follows a reading
 * through the wizard to the stored measurement and the unplug; the other checks that a meter whose
 * device check starts with '3' instead of '2' is refused.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evterio.managers.MeasureManager;
import com.evterio.smartmeter.SmartDeviceGlucoseReaderActivity;
import com.evterio.wizard.FoodWizardActivity;
import com.evterio.wizard.ReadingWizardActivity;
import com.evterio.wizard.ResultWizardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import ko.lorvevan.LibGmateSMART.LibrarySMART;

/** The audio-jack meter, heard through the microphone line as LibrarySMART decodes it. */
public class AudioJackMeterTest extends AppTestCase {
    /**
     * Command bytes, placed at index 4 of each packet.
     */
    private static final int DEVICE_CHECK = 0x01, STATUS = 0x03, MEASURE_START = 0x04, MEASURE_END = 0x05;

    /** The packets the meter plays into the microphone, one per read of the line; silence when none. */
    private final ConcurrentLinkedQueue<short[]> jack = new ConcurrentLinkedQueue<>();

    /**
     * Runs after each test so the library's static recording, power and packet threads don't carry
     * into the next test.
     */
    @After
    public void unplugMeter() {
        ShadowAudioRecord.clearSource();
        LibrarySMART.stopPower();
        LibrarySMART.stopRecording();
        // The packet threads are loopers that the app never stops.
        if (LibrarySMART.fskOutThread != null) {
            LibrarySMART.fskOutThread.mBackhander.getLooper().quit();
            ReflectionHelpers.<Handler>getField(LibrarySMART.tpacketAnalyzing, "mBackhandler").getLooper().quit();
        }
    }

    @Test
    public void plugMeasureAndSave() throws Exception {
        Activity home = plugIntoHome();
        Activity meter = Screens.next(home);
        assertEquals(SmartDeviceGlucoseReaderActivity.class, meter.getClass());
        assertTrue(LibrarySMART.isRecording);
        assertEquals(text(R.string.glucose_measurement_device_inserted), topText(meter));

        // Its first data byte, '2' here, is the only byte the refused-meter test changes, to '3'.
        meterSays(DEVICE_CHECK, '2', '1', '0', '0', '0', '0', '1', '2', '3', '4', '5');
        meterSays(STATUS, 0x00);
        // Each status packet needs time for the screen to change its prompt before the text is
        // checked.
        settle(1500);
        assertEquals(text(R.string.insert_strip_cta), topText(meter));
        meterSays(STATUS, 0x01);
        settle(1500);
        assertEquals(text(R.string.apply_blood_sample), topText(meter));
        meterSays(MEASURE_START);
        assertEquals(text(R.string.calculating_blood_glucose), topText(meter));
        settle(5000); // the meter measures while the screen's circle grows
        // 23.0 degrees, A/D value 1499: 180 mg/dL, shown in the user's mmol/L
        meterSays(MEASURE_END, 0, 230, 0, 0, 1499 >> 8, 1499 & 0xff);

        // The temperature and the A/D value are sent big-endian, two bytes each: 230 as 0 and 230,
        // and 1499 as 5 (1499 >> 8) and 219 (1499 & 0xff). The reading screen then shows 180 mg/dL
        // as 10.0 mmol/L, that is 180 / 18.
        Activity reading = Screens.next(meter);
        assertEquals(ReadingWizardActivity.class, reading.getClass());
        assertEquals("10.0", ((TextView) reading.findViewById(R.id.activity_reading_new_blood_sugar_value)).getText().toString());
        reading.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Activity food = Screens.next(reading);
        assertEquals(FoodWizardActivity.class, food.getClass());
        food.findViewById(R.id.btn_skip_or_next).performClick();
        Activity result = Screens.next(food);
        assertEquals(ResultWizardActivity.class, result.getClass());
        Thread.sleep(300); // the result screen prepares the measurement in the background
        result.findViewById(R.id.custom_actionbar_right_icon).performClick();
        // The screens are unwound one by one back to the meter screen, which then finishes as
        // well.
        Screens.finishTo(food, result);
        Screens.finishTo(reading, food);
        Screens.finishTo(meter, reading);
        assertTrue(meter.isFinishing());
        // The saved measurement holds the value as shown, in mmol/L.
        assertEquals(10.0, new MeasureManager().getLastMeasurement(home).getGlucoseLevel(), 0.0);

        // State 0 unplugs the meter: recording stops and the app no longer counts a meter as
        // inserted.
        plug(home, 0);
        assertFalse(LibrarySMART.isRecording);
        assertFalse(App.getInstance().isSmartDeviceInserted());
    }

    @Test
    public void meterOfAnotherSeriesIsTurnedAway() throws Exception {
        Activity meter = Screens.next(plugIntoHome());
        // Same packet as the accepted meter except for the first data byte.
        meterSays(DEVICE_CHECK, '3', '1', '0', '0', '0', '0', '1', '2', '3', '4', '5');
        // The refusal appears in the app's own toast layout, so its text is read from
        // warning_text_view.
        assertEquals(text(R.string.smart_device_not_supported), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.warning_text_view)).getText().toString());
        assertTrue(meter.isFinishing());
    }

    private Activity plugIntoHome() throws Exception {
        // Each read of the line takes at most one queued packet and fills the rest of the buffer
        // with silence; only the first size samples of a packet reach the app. The 10 ms pause
        // paces the recording thread.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                short[] packet = jack.poll();
                int length = packet == null ? 0 : packet.length;
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = i < length ? packet[i] : 0;
                }
                sleep(10);
                return size;
            }
        });
        Screens.setUpTypeOneUser();
        Activity home = Screens.launch();
        plug(home, 1);
        return home;
    }

    /**
     * Android hands a receiver that an activity registered the activity itself as context (Smart2in1Receiver
     * casts it); Robolectric hands it the activity's base context, so the plug is delivered here as Android does.
     */
    private static void plug(Activity home, int state) {
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
        // The receiver list is copied before the loop, so a receiver that registers or unregisters
        // during onReceive does not change the list being walked.
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())) {
            if (receiver.getIntentFilter().matchAction(plug.getAction())) {
                receiver.getBroadcastReceiver().onReceive(receiver.getContext() == home.getBaseContext() ? home : receiver.getContext(), plug);
            }
        }
        // Runs what the receivers posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The meter sends a packet, '(' model length 0x00 command data checksum ')', each byte as ten FSK symbols
     * (start 0, eight bits from the highest, stop 0) of 19 samples: two waves for 0, four for 1.
     */
    private void meterSays(int command, int... data) {
        // Seven framing bytes surround the data, and packet[3] keeps the 0x00 byte. Example:
        // STATUS with data 0x00 gives '(' 1 1 0 3 0, then checksum 1 ^ 1 ^ 3 ^ 0 = 3, then ')'.
        int[] packet = new int[data.length + 7];
        packet[0] = '(';
        packet[1] = 0x01;
        packet[2] = data.length;
        packet[4] = command;
        // XOR of every byte from the model byte to the last data byte; the 0x00 byte leaves it
        // unchanged.
        int checksum = data.length ^ 0x01 ^ command;
        for (int i = 0; i < data.length; i++) {
            packet[5 + i] = data[i];
            checksum ^= data[i];
        }
        packet[data.length + 5] = checksum;
        packet[data.length + 6] = ')';
        // 250 samples per byte: 60 of silence, then 10 symbols of 19 samples each (190).
        short[] sound = new short[packet.length * 250];
        for (int i = 0; i < packet.length; i++) {
            // Shifting left by one makes bit 0 the stop bit 0 and leaves bit 9 as the start bit 0,
            // because a byte never reaches bit 9. Symbol k reads bit 9 − k, so the data bits go
            // out from the highest.
            int frame = packet[i] << 1;
            for (int symbol = 0; symbol < 10; symbol++) {
                int waves = ((frame >> (9 - symbol)) & 1) == 1 ? 4 : 2;
                for (int n = 0; n < 19; n++) {
                    // Whole waves fit in 19 samples, and because sample n uses n + 1, the last
                    // sample (n = 18) lands on a full period, so each symbol ends at zero.
                    sound[i * 250 + 60 + symbol * 19 + n] = (short) (-32000 * Math.sin(2 * Math.PI * waves * (n + 1) / 19));
                }
            }
        }
        jack.add(sound);
        // Blocks until the recording thread has polled the packet, so packets reach the app one at
        // a time and in step with the test's checks.
        while (!jack.isEmpty()) {
            sleep(10);
        }
        settle(300);
    }

    /** Lets real and app time pass together, so the meter threads and the screen both run. */
    private static void settle(long millis) {
        // Works in 20 ms steps: settle(1500) is 75 steps, each a 20 ms sleep followed by 20 ms of
        // looper time.
        for (long t = 0; t < millis; t += 20) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than being ignored.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The meter screen's prompt, which changes with each status packet.
     */
    private static String topText(Activity meter) {
        return ((TextView) meter.findViewById(R.id.activity_reading_2in1_text)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
