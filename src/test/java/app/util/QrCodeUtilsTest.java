/*
 * Round-trips text through QrCodeUtils: the text is encoded into a bitmap and decoded from it
 * directly, then saved as a PNG and decoded again from the file path. The test also pins the
 * failure results. Empty text gives a null bitmap, and an image with no code or a missing file
 * gives an empty string rather than null or an exception.
 */
package app.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {
    @Test
    public void qrCodeRoundTripsThroughBitmapAndFile() throws Exception {
        // The mix of ASCII and Chinese text checks that the encoder and decoder agree on a
        // character set that keeps non-Latin characters.
        Bitmap bitmap = QrCodeUtils.createQrCode("hello 你好 123", 200, 200);
        assertEquals("hello 你好 123", QrCodeUtils.decodeQrCode(bitmap));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossless PNG at quality 100, so the file decode reads the same pixels as the
            // in-memory bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("hello 你好 123", QrCodeUtils.decodeQrFile(file.getPath()));
    }

    @Test
    public void emptyInputsGiveNoCodeAndNoText() {
        assertNull(QrCodeUtils.createQrCode("", 200, 200));
        // A blank 50x50 bitmap holds no code.
        assertEquals("", QrCodeUtils.decodeQrCode(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        assertEquals("", QrCodeUtils.decodeQrFile("/nonexistent/qr.png"));
    }
}
