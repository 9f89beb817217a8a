package app.usb.util;

/**
 * Utility class to measure the elapsed time between two events.
 *
 */
public final class Clock { // class cannot be derived
	  /**
     * Gets a monotonic timestamp with millisecond precision.
     *
     * @return the timestamp in milliseconds.
     */
    public static long currentMillis() {
        // nanoTime is monotonic, so differences stay valid even if the wall clock is changed.
        return System.nanoTime() / 1000000L;
    }
}
