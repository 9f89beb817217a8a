package app.usb.util;

import android.hardware.usb.UsbDeviceConnection;

import java.util.ArrayList;

/**
 * Parse raw USB descriptors.
 *
 */
public class UsbDescriptors {
	
	/**
	 * Parse a list of USB descriptors.
	 * @param connection Connected USB device.
	 * @return List of descriptors.
	 */
	
	public static ArrayList<byte[]> parseDescriptors(UsbDeviceConnection connection) {
        ArrayList<byte[]> descriptors = new ArrayList<byte[]>();
        byte[] data = connection.getRawDescriptors();
        if (data == null) {
            return descriptors;
        }

        int ptr = 0;

        while (ptr < data.length) { // parsing the descriptors
            // The first byte of every descriptor holds its total length, read unsigned.
            final int length = data[ptr] & 0xFF;
            // A zero length would never advance ptr, so parsing stops here instead of looping
            // forever.
            if (length == 0) {
                break;
            }
            // checking the length validity
            final int end = (ptr + length > data.length) ? data.length - ptr : length;
            // A descriptor that runs past the end of the data is cut short: length 9 with 5 bytes
            // left keeps 5 bytes.
            byte[] descriptor = new byte[end];
            System.arraycopy(data, ptr, descriptor, 0, end);
            descriptors.add(descriptor);
            ptr += end;
        }

        return descriptors;
    }
	
}
