/*
 * Drives the app through a micro-USB glucose meter on a PL2303 serial line under Robolectric.
 * Attach and detach are changes to the shadow UsbManager plus the matching system broadcast. The
 * meter's replies are framed and checksummed by meterSends, then queued with
 * PL2303Driver.queueDeviceBytes. Because the app reads the serial line on its own threads, settle
 * advances real time and the main looper's clock together in 20 ms steps so reader output reaches
 * the screen. open pops the intent each screen started and builds that activity, and the @After
 * hook clears the static byte queue and stops both meter threads so no state crosses into the next
 * test.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.evterio.activities.MainActivity;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.UserModel;
import com.evterio.smartmeter.MicroDeviceGlucoseReaderActivity;
import com.evterio.smartmeter.MicroMeterActivity;
import com.evterio.wizard.EnterGlucoseLevelWizardActivity;
import com.evterio.wizard.ReadingWizardActivity;
import com.lorvevan.gmateonterminal.UsbCom;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Queue;

import tw.com.prolific.driver.pl2303.PL2303Driver;

/** The micro-USB meter on the PL2303 serial line; the stand-in driver plays the meter's side. */
public class MicroUsbMeterTest extends AppTestCase {
    /**
     * Built through the shadow framework without a constructor; the same object is attached and
     * later detached, so the app sees one device throughout.
     */
    private final UsbDevice meterCable = Shadow.newInstanceOf(UsbDevice.class);

    {
        // Sets the device's name field directly, as UsbDevice has no public setter for it.
        ReflectionHelpers.setField(meterCable, "mName", "/dev/bus/usb/001/002");
    }

    /**
     * Runs after every test, whether or not a meter screen was ever opened, so each step checks
     * for null first.
     */
    @After
    public void stopMeterThreads() throws InterruptedException {
        // The queue is static, so bytes the app never read would otherwise be delivered in the
        // next test.
        ReflectionHelpers.<Queue<?>>getStaticField(PL2303Driver.class, "deviceBytes").clear();
        // The reader and the poller end after their current sleep once the app has stopped them.
        if (UsbCom.mUsb != null) {
            // join blocks until the reader has returned, so no reader thread survives into the
            // next test.
            UsbCom.mUsb.stopThread();
            UsbCom.mUsb.join();
        }
        // The poller lives in the static field findPG110 and is read by reflection; it may be
        // null.
        MicroMeterActivity.SearchDevices poller = ReflectionHelpers.getStaticField(MicroMeterActivity.class, "findPG110");
        if (poller != null) {
            poller.stopThread();
            poller.join();
        }
    }

    @Test
    public void attachMeasureAndDetach() throws Exception {
        UserModel user = Screens.setUpTypeOneUser();
        // Glucose unit 1 is saved before launch, so the reading screen later shows the value in
        // that unit.
        user.setGlucoseMeasureUnit(1);
        new UserManager().update(RuntimeEnvironment.getApplication(), user, false);
        MainActivity home = (MainActivity) Screens.launch();
        // Opening the log from the drawer leaves Home, so the attach below must bring the main
        // screen back before the meter screen opens.
        home.onClickLeftMenuItem(home.findViewById(R.id.drawer_log));

        // attached away from Home: the app comes up again and opens the meter screen
        attach(true);
        ActivityController<Activity> app = open(home);
        assertEquals(MainActivity.class, app.get().getClass());
        ActivityController<Activity> meter = open(app.get());
        assertEquals(MicroMeterActivity.class, meter.get().getClass());
        assertTrue(UsbCom.mSerial.isConnected());
        assertEquals(text(R.string.glucose_measurement_micro_device_inserted), topText(meter.get()));

        // meterSends already settles 500 ms; the extra 1.5 s lets the app answer this first frame
        // before the strip prompt is checked.
        meterSends("(02|2112345|O|1.0|1");
        settle(1500);
        assertEquals(text(R.string.insert_strip_cta), topText(meter.get()));
        meterSends("(03|000|000|250|000|1");
        assertEquals(text(R.string.apply_blood_sample), topText(meter.get()));
        meterSends("(05|");
        assertEquals(text(R.string.calculating_blood_glucose), topText(meter.get()));
        // Five seconds pass on the calculating text before the result frame arrives.
        settle(5000);
        // strip code 0, 23.0 degrees, raw 1134: 180 mg/dL, the user's unit
        meterSends("(06|000|230|250|000|1134|1");

        ActivityController<Activity> reading = open(meter.get());
        assertEquals(ReadingWizardActivity.class, reading.get().getClass());
        assertEquals("180", ((TextView) reading.get().findViewById(R.id.activity_reading_new_blood_sugar_value)).getText().toString());
        // The meter screen is paused and stopped, as it is under the reading wizard, before the
        // cable is pulled.
        meter.pause().stop();

        // Detaching must finish the meter screen, close the serial line and clear the app's
        // attached flag.
        attach(false);
        assertTrue(meter.get().isFinishing());
        meter.destroy();
        assertFalse(UsbCom.mSerial.isConnected());
        assertFalse(App.getInstance().isMicroUsbAttached());
    }

    @Test
    public void backFromTheWizardTheMeterScreenStillListens() throws Exception {
        Screens.setUpTypeOneUser();
        Activity home = Screens.launch();
        attach(true);
        ActivityController<Activity> meter = open(home);
        meterSends("(02|2112345|O|1.0|1");
        settle(1500);
        meterSends("(03|000|000|250|000|1");
        meterSends("(06|000|230|250|000|1134|1");
        ActivityController<Activity> reading = open(meter.get());
        meter.pause().stop();
        // Back from the wizard: it finishes, and the meter screen is restarted and resumed as the
        // system does on return.
        reading.get().onBackPressed();
        Screens.finishTo(meter.get(), reading.get());
        meter.restart().resume();

        // After the return the screen still reacts to frames; this one puts back the
        // device-inserted text.
        meterSends("(08|");
        assertEquals(text(R.string.glucose_measurement_micro_device_inserted), topText(meter.get()));
        // the screen resets the line; its poller reopens it and asks the meter again
        settle(4500);
        meterSends("(02|2112345|O|1.0|1");
        settle(1500);
        assertEquals(text(R.string.insert_strip_cta), topText(meter.get()));
        meter.pause().stop().destroy();
        assertFalse(UsbCom.mSerial.isConnected());
    }

    @Test
    public void attachOnGlucoseEntryOpensTheMicroReader() throws Exception {
        Screens.setUpTypeOneUser();
        Activity home = Screens.launch();
        // The new-measure button opens glucose entry; attaching the meter there must start the
        // micro reader and finish the entry screen.
        home.findViewById(R.id.fragment_home_btn_new_measure).performClick();
        ActivityController<Activity> entry = open(home);
        assertEquals(EnterGlucoseLevelWizardActivity.class, entry.get().getClass());

        attach(true);
        assertEquals(MicroDeviceGlucoseReaderActivity.class, Screens.next(entry.get()).getClass());
        assertTrue(entry.get().isFinishing());
        entry.pause().stop().destroy();
    }

    /**
     * Registers or removes the cable in the shadow UsbManager first, with permission granted on
     * attach, so the app finds the device when the broadcast arrives. Idling the main looper then
     * delivers the broadcast before the caller asserts.
     */
    private void attach(boolean attached) {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        if (attached) {
            shadowOf(usb).addOrUpdateUsbDevice(meterCable, true);
        } else {
            shadowOf(usb).removeUsbDevice(meterCable);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(attached ? UsbManager.ACTION_USB_DEVICE_ATTACHED
                : UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, meterCable));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as the system does, the activity that the given one started last, and hands back its controller. */
    private static ActivityController<Activity> open(Activity from) {
        // getNextStartedActivity removes the intent it returns; screens started from the
        // application context, such as after a broadcast, are recorded on the application instead.
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume, so it is ready for clicks
        // and assertions.
        return Robolectric.buildActivity((Class<Activity>) Screens.classOf(started), started).setup();
    }

    /** The meter sends a frame: the text, '^', the checksum of the text (low nibble of its XOR, plus 0x70), ')'. */
    private static void meterSends(String frame) {
        // Example: for "(05|" the XOR is 0x28^0x30^0x35^0x7C = 0x51, so the checksum char is 0x71
        // 'q' and the bytes sent are "(05|^q)".
        int checksum = 0;
        for (char c : frame.toCharArray()) {
            checksum ^= c;
        }
        // ISO-8859-1 turns each char into exactly one byte, so the checksum char arrives
        // unchanged.
        PL2303Driver.queueDeviceBytes((frame + "^" + (char) (0x70 | (checksum & 0x0f)) + ")").getBytes(StandardCharsets.ISO_8859_1));
        settle(500);
    }

    /** Lets real and app time pass together, so the serial reader thread and the screen both run. */
    private static void settle(long millis) {
        // 1500 ms is 75 steps; each sleeps 20 ms of wall time for the reader thread, then advances
        // the paused main looper 20 ms so delayed posts run in step.
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The prompt text view that the meter screen updates for each meter state.
     */
    private static String topText(Activity meter) {
        return ((TextView) meter.findViewById(R.id.activity_reading_2in1_text)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
