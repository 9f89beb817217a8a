/*
 * Checks that UsbDescriptors.parseDescriptors splits a connection's raw descriptor bytes into
 * length-prefixed pieces, that HexUtil prints bytes as space-separated uppercase hex, and that
 * Clock reports elapsed milliseconds.
 */
package app.usb.util;

import static org.junit.Assert.*;

import android.hardware.usb.UsbDeviceConnection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbUtilTest {
    /**
     * Overrides only getRawDescriptors, so the parser can be fed any byte array, null included,
     * with no device present.
     */
    static UsbDeviceConnection connection(byte[] raw) {
        return new UsbDeviceConnection(null) {
            @Override
            public byte[] getRawDescriptors() {
                return raw;
            }
        };
    }

    @Test
    public void splitsDescriptorsAndDumpsThemInHex() {
        // a 3-byte descriptor, then one claiming 9 bytes of which 2 remain
        List<byte[]> descriptors = UsbDescriptors.parseDescriptors(connection(new byte[] {3, 1, (byte) 0xAF, 9, 4}));
        // The first length byte 3 takes bytes 03 01 AF. The next length byte 9 asks for nine
        // bytes, but only 09 04 remain, and that short piece is still returned as a second
        // descriptor.
        assertEquals(2, descriptors.size());
        assertEquals("03 01 AF", HexUtil.toHex(descriptors.get(0)));
        assertEquals("09 04", HexUtil.toHex(descriptors.get(1)));
        // Starting at offset 1 of 03 01 AF, the arguments (1, 1) select only the single byte 01.
        assertEquals("01", HexUtil.toHexRange(descriptors.get(0), 1, 1));
    }

    @Test
    public void zeroLengthOrMissingDescriptorsStopParsing() {
        // The first length byte 2 takes bytes 02 01. The next length byte is 0, which ends
        // parsing, so the trailing 05 05 never forms a descriptor. A null array gives an empty
        // list.
        assertEquals(1, UsbDescriptors.parseDescriptors(connection(new byte[] {2, 1, 0, 5, 5})).size());
        assertTrue(UsbDescriptors.parseDescriptors(connection(null)).isEmpty());
    }

    @Test
    public void clockCountsElapsedMillis() throws Exception {
        long start = Clock.currentMillis();
        Thread.sleep(20);
        // The bound sits one millisecond under the 20 ms slept, so a clock that rounds down still
        // passes.
        assertTrue(Clock.currentMillis() - start >= 19);
    }
}
