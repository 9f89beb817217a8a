/*
 * Round-trips a string through this package's PDF417Writer and PDF417Reader. The encoded BitMatrix
 * is painted into black and white ARGB pixels and read back through ZXing's RGBLuminanceSource and
 * HybridBinarizer. The decoded text, the format and the PDF417 metadata are then checked.
 */
package app.pdf417;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import org.junit.Test;

public class PDF417Test {
    @Test
    public void writesAndReadsBackPdf417() throws Exception {
        // Neither class is imported, so these are the ones in app.pdf417, not ZXing's; 400 by 150
        // is the requested size.
        BitMatrix matrix = new PDF417Writer().encode("hello PDF417 42", BarcodeFormat.PDF_417, 400, 150);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and the rest opaque white, in row-major order to
                // match RGBLuminanceSource.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Result result = new PDF417Reader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        assertEquals("hello PDF417 42", result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
        assertTrue(result.getResultMetadata().get(ResultMetadataType.PDF417_EXTRA_METADATA)
                instanceof PDF417ResultMetadata);
    }
}
