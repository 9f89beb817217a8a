/*
 * Paddle handles are keys into a static map shared by every Aznfz instance. The counter's first
 * handle is 1, so 0 stays free to signal that Tesseract could not be opened. Detecting or
 * releasing with an unknown or already released handle gives null or false. The OcrLite engine is
 * kept per Aznfz object instead and opened only once. Pixels are copied out of the bitmap with
 * getPixels before Tesseract reads them.
 */
package stubs;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.draroro.sar.common.Aznfz;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library libaznfz.so behind com.draroro.sar.common.Aznfz (text reading
 * and object detection), which can't be had here: a Robolectric shadow of Aznfz's native methods,
 * registered in src/test/resources/robolectric.properties for the tests and the start command.
 * Text reading (the Paddle engine's nativeInit/nativeDetect/nativeRelease and OcrLite's
 * ocrLiteInit/ocrLiteDetect) hands on to Tesseract (TesseractReader): threshold is the least
 * confidence of a line; the model paths, threads, power mode, limit and OcrLite's box options
 * have no counterpart there. The object detector has no model that can be had: loadModel1/2 only
 * read the model file or asset, and detect finds nothing. check and encode get no stand-in: they
 * fail as they do without the library.
 */
@Implements(Aznfz.class)
public class ShadowAznfz {
    private static final Map<Long, TesseractReader> engines = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    @RealObject
    private Aznfz realAznfz;
    private TesseractReader liteEngine;

    @Implementation
    protected static long nativeInit(AssetManager assetManager, String sDetModelPath, String sRecModelPath, String sClsModelPath,
                                     String sLabelPath, String ocrType, int threadNum, String cpuMode) {
        TesseractReader reader = TesseractReader.open();
        if (reader == null) {
            return 0;
        }
        long handle = lastHandle.incrementAndGet();
        engines.put(handle, reader);
        return handle;
    }

    @Implementation
    protected static Aznfz.OcrObj1[] nativeDetect(long ctx, Bitmap bitmap, double threshold, int limit) {
        TesseractReader reader = engines.get(ctx);
        if (reader == null) {
            return null;
        }
        List<TesseractReader.Line> lines = read(reader, bitmap, threshold);
        Aznfz.OcrObj1[] objs = new Aznfz.OcrObj1[lines.size()];
        for (int i = 0; i < objs.length; i++) {
            TesseractReader.Line line = lines.get(i);
            objs[i] = new Aznfz.OcrObj1();
            objs[i].left = line.left;
            objs[i].top = line.top;
            objs[i].right = line.right;
            objs[i].bottom = line.bottom;
            objs[i].label = line.text;
        }
        return objs;
    }

    @Implementation
    protected static boolean nativeRelease(long ctx) {
        TesseractReader reader = engines.remove(ctx);
        if (reader == null) {
            return false;
        }
        reader.close();
        return true;
    }

    @Implementation
    protected boolean ocrLiteInit(AssetManager mgr, boolean newPath, int padding, boolean useDouble) {
        if (liteEngine == null) {
            liteEngine = TesseractReader.open();
        }
        return liteEngine != null;
    }

    @Implementation
    protected Aznfz.OcrObj[] ocrLiteDetect(Bitmap bitmap, Bitmap output, int padding, int isOutput, float boxScoreThresh, float boxThresh,
                                           float unClip_ratio, boolean doAngle, boolean mostAngle, double threshold, int limit) {
        if (liteEngine == null) {
            return null;
        }
        List<TesseractReader.Line> lines = read(liteEngine, bitmap, threshold);
        Aznfz.OcrObj[] objs = new Aznfz.OcrObj[lines.size()];
        for (int i = 0; i < objs.length; i++) {
            TesseractReader.Line line = lines.get(i);
            // the four corners clockwise from the top left
            Aznfz.OcrObj obj = realAznfz.new OcrObj();
            obj.x0 = obj.x3 = line.left;
            obj.y0 = obj.y1 = line.top;
            obj.x1 = obj.x2 = line.right;
            obj.y2 = obj.y3 = line.bottom;
            obj.label = line.text;
            obj.prob = line.confidence;
            objs[i] = obj;
        }
        return objs;
    }

    @Implementation
    protected boolean loadModel1(String modelType, String[] ids, int cpuThreadNum, int useGPU) {
        return new File(modelType).isFile();
    }

    @Implementation
    protected boolean loadModel2(AssetManager mgr, String modelType, String[] ids, int cpuThreadNum, int useGPU) {
        try (InputStream in = mgr.open(modelType)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected Aznfz.Obj[] detect(Bitmap bitmap, float prob, float nms_thresh) {
        return new Aznfz.Obj[0];
    }

    @Implementation
    protected void destroyYolo() {
    }

    @Implementation
    protected static int check(String text, String password) {
        throw new UnsatisfiedLinkError("check");
    }

    @Implementation
    protected static String encode(String data) {
        throw new UnsatisfiedLinkError("encode");
    }

    private static List<TesseractReader.Line> read(TesseractReader reader, Bitmap bitmap, double threshold) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return reader.read(pixels, w, h, threshold);
    }
}
