// Stand-in for Prolific's PL2303 USB serial driver library (glucose meter cable): a plain serial line
// that opens only when UsbManager lists a device; read() returns what its device side has queued.
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.ArrayDeque;
import java.util.Queue;

public class PL2303Driver {

    public enum BaudRate { B9600 }

    public enum DataBits { D8 }

    public enum Parity { NONE }

    public enum StopBits { S1 }

    public enum FlowControl { OFF }

    /** Bytes sent by the device and not read yet. Shared by all instances: there is one cable. */
    private static final Queue<Byte> deviceBytes = new ArrayDeque<>();

    private final UsbManager usbManager;
    private volatile boolean connected;

    public PL2303Driver(UsbManager usbManager, Context context, String actionUsbPermission) {
        this.usbManager = usbManager;
    }

    /**
     * Device side of the line: the bytes are returned by later read() calls, in order, as if the
     * meter had sent them.
     */
    public static void queueDeviceBytes(byte[] bytes) {
        synchronized (deviceBytes) {
            for (byte b : bytes) {
                deviceBytes.add(b);
            }
        }
    }

    /**
     * Opens the line when UsbManager lists a device. Returns true if one was found.
     */
    public boolean enumerate() {
        connected = !usbManager.getDeviceList().isEmpty();
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True if the line is open.
     */
    public boolean InitByBaudRate(BaudRate baudRate) {
        return connected;
    }

    /**
     * Returns 0 (success); the stand-in line has no settings to apply.
     */
    public int setup(BaudRate baudRate, DataBits dataBits, StopBits stopBits, Parity parity, FlowControl flowControl) {
        return 0;
    }

    /**
     * Copies the queued device bytes into buf, at most buf.length. Returns their count (0 when none
     * are queued), or -1 when the line is closed.
     */
    public int read(byte[] buf) {
        if (!connected) {
            return -1;
        }
        synchronized (deviceBytes) {
            int count = 0;
            while (count < buf.length && !deviceBytes.isEmpty()) {
                buf[count++] = deviceBytes.poll();
            }
            return count;
        }
    }

    /**
     * Accepts the first length bytes and returns length, or -1 when the line is closed.
     */
    public int write(byte[] buf, int length) {
        return connected ? length : -1;
    }

    public void end() {
        connected = false;
    }
}
