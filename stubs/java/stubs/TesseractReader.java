/*
 * Turns each ARGB pixel into three RGB bytes, dropping alpha, and hands them to the TessBaseAPI
 * that open() initialised with English data. It then walks the recognised text lines and keeps the
 * non-empty ones whose confidence reaches the threshold and whose box could be read. read and
 * close share that one API under the object's lock, and read clears the image before returning.
 */
package stubs;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.TessBaseAPI;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE;

/**
 * Reads the text lines of an image, each with its box, through Tesseract (org.bytedeco:tesseract)
 * and Debian's English language data (package tesseract-ocr-eng; TESSDATA_PREFIX names another
 * folder). The stand-ins for the native OCR library (ShadowAznfz) and for the online OCR service
 * (OcrWebService) hand their reading on to it.
 */
public class TesseractReader {
    public static final String DATA_DIR = System.getenv("TESSDATA_PREFIX") != null
            ? System.getenv("TESSDATA_PREFIX") : "/usr/share/tesseract-ocr/5/tessdata";

    /** A line read: its text, its box edges in pixels and Tesseract's confidence in it (0..1). */
    public static class Line {
        public final String text;
        public final int left, top, right, bottom;
        public final float confidence;

        Line(String text, int left, int top, int right, int bottom, float confidence) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.confidence = confidence;
        }
    }

    private final TessBaseAPI api;

    private TesseractReader(TessBaseAPI api) {
        this.api = api;
    }

    /**
     * A reader, or null when Tesseract or its language data can't be loaded on this machine.
     */
    public static TesseractReader open() {
        try {
            TessBaseAPI api = new TessBaseAPI();
            if (api.Init(DATA_DIR, "eng") != 0) {
                api.close();
                return null;
            }
            return new TesseractReader(api);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The lines of an ARGB image (one int a pixel, row by row) whose confidence is at least
     * minConfidence.
     */
    public synchronized List<Line> read(int[] argb, int width, int height, double minConfidence) {
        byte[] rgb = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        api.SetImage(rgb, width, height, 3, width * 3);
        List<Line> lines = new ArrayList<>();
        ResultIterator it = api.Recognize(null) == 0 ? api.GetIterator() : null;
        if (it != null) {
            int[] left = new int[1], top = new int[1], right = new int[1], bottom = new int[1];
            do {
                BytePointer text = it.GetUTF8Text(RIL_TEXTLINE);
                if (text == null) {
                    continue;
                }
                String line = text.getString(StandardCharsets.UTF_8).trim();
                float confidence = it.Confidence(RIL_TEXTLINE) / 100f;
                if (!line.isEmpty() && confidence >= minConfidence && it.BoundingBox(RIL_TEXTLINE, left, top, right, bottom)) {
                    lines.add(new Line(line, left[0], top[0], right[0], bottom[0], confidence));
                }
            } while (it.Next(RIL_TEXTLINE));
        }
        api.Clear();
        return lines;
    }

    public synchronized void close() {
        api.End();
        api.close();
    }
}
