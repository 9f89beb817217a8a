/*
 * Exposes OCR to scripts. invoke reads a region, an optional bitmap and engine options from one of
 * three argument shapes. recognizeImage then runs recognition on the given bitmap, or on a
 * screenshot passed to a callback. recognizeBitmap lazily builds one engine shared through static
 * fields and replaces it when the requested type changes or online settings are given. It then
 * crops the bitmap to the region and shifts the found regions back into full-image coordinates.
 * The static helpers reach the same path with a threshold of 0.1, a count of 3 and no online
 * settings.
 */
package robot.jsfunc;

import android.graphics.Bitmap;

import app.context.ScriptContext;
import app.ocr.OcrEngine;
import app.ocr.OfflineOcrEngine;
import app.ocr.OnlineOcrEngine;
import app.ocr.PaddleOcrEngine;
import app.scripting.JsFunction;
import app.util.StringUtils;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class OcrFunction extends JsFunction {
    /**
     * Type of the engine held in engine: "e1", "e2", "online", the last requested type when none
     * was built, or empty after a failed init. recognizeBitmap reads and writes it.
     */
    public static String engineType = "";
    /**
     * Engine shared by every call; recognizeBitmap builds it and destroys it before building a
     * replacement.
     */
    public static OcrEngine engine;
    /**
     * This is an instance field that keeps the engine type from the last call that passed six
     * arguments. Later calls without a sixth argument reuse it.
     */
    public String engType = "e1";


    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // A region value of 0 means the full bitmap in recognizeBitmap. timeout stays 8000 and
        // goes to takeScreenshot; only the object form can change threshold and count.
        double left = 0,	top = 0,	width = 0,	height = 0;
        Bitmap bitmap = null;
        long timeout = 8000;
        double threshold = 0.1;
        int count = 3;
        JSObject online = null;

        // There are three argument shapes: separate numbers (left, top, width, height, then a
        // bitmap and an engine type), a JSArray region, or a JSObject. A null from asDouble on the
        // first argument is what selects the array and object forms.
        if(args != null && args.length >= 1) {
            Double value = asDouble(args[0]);
            if(value != null) {
                left = value;
                if(args.length >= 2) {
                    top = toDouble(args[1]);
                    if(args.length >= 3) {
                        width = toDouble(args[2]);
                        if(args.length >= 4) {
                            height = toDouble(args[3]);
                            if(args.length >= 5) {
                                bitmap = cast(args[4],Bitmap.class);
                                if(args.length >= 6) {
                                    engType = asString(args[5]);
                                }
                            }
                        }
                    }
                }
            }
            else {
                // In the array form only the region is read; further arguments, including a
                // bitmap, are ignored.
                JSArray region = cast(args[0],JSArray.class);
                if(region != null) {
                    if(region.getLength() >= 1) {
                        left = region.getFloat(0);
                        if(region.getLength() >= 2) {
                            top = region.getFloat(1);
                            if(region.getLength() >= 3) {
                                width = region.getFloat(2);
                                if(region.getLength() >= 4) {
                                    height = region.getFloat(3);
                                }
                            }
                        }
                    }
                }
                else {
                    // In the object form, the keys read are region, bitmap, awesome and online. A
                    // missing region key leaves the full image.
                    JSObject param = cast(args[0],JSObject.class);
                    if(param != null) {
                        JSArray sub = param.getObject("region", JSArray.class);
                        if(sub != null && sub.getLength() >= 1) {
                            left = sub.getFloat(0);
                            if(sub.getLength() >= 2) {
                                top = sub.getFloat(1);
                                if(sub.getLength() >= 3) {
                                    width = sub.getFloat(2);
                                    if(sub.getLength() >= 4) {
                                        height = sub.getFloat(3);
                                    }
                                }
                            }
                        }
                        bitmap = param.getObject("bitmap", Bitmap.class);
                        JSObject awesome = param.getObject("awesome", JSObject.class);
                        if(awesome != null){
                            threshold = awesome.getFloat("threshold",0.1);
                            boolean showLogs = awesome.getBoolean("showLogs",false);
                            // count is clamped to 2 to 6; for example, 10 becomes 6 and 1 becomes
                            // 2.
                            count = awesome.getInteger("count",3);
                            if(count > 6) count = 6;
                            if(count < 2) count = 2;
                        }
                        // Online settings, when present, make recognizeBitmap build an online
                        // engine regardless of the engine type.
                        online = param.getObject("online", JSObject.class);
                    }
                }
            }
        }
        // The array and object forms never set engType, so they use whatever type an earlier
        // six-argument call on this instance left, or "e1".
        return OcrFunction.recognizeImage(context,left,top,width,height,timeout,bitmap,engType,threshold,count,online);
    }

    public static JSArray recognizeWithEngine(ScriptContext context, JSArray region, long timeout,Bitmap image,String eng){
        // Uses the defaults invoke starts with: a threshold of 0.1, a count of 3 and no online
        // settings.
        return OcrFunction.recognizeWithOptions(context,region,timeout,image,eng,0.1,3,null);
    }

    public static JSArray recognizeWithDefaultEngine(ScriptContext context, JSArray region, long timeout,Bitmap image){
        // Fixes the engine type to "e1".
        return OcrFunction.recognizeWithEngine(context,region,timeout,image,"e1");
    }

    /**
     * Missing region entries stay 0.
     */
    public static JSArray recognizeWithOptions(ScriptContext context, JSArray region, long timeout,Bitmap image,String eng,double threshold,int count,JSObject online){
        // Unpacks region the same way invoke does for an array argument; a null region leaves all
        // four values at 0, so the whole image is used.
        double left = 0,top = 0,width = 0,height = 0;
            if(region != null) {
                int param_num = (int)region.getLength();
                if(param_num >= 1) {
                    left = region.getFloat(0);
                    if(param_num >= 2) {
                        top = region.getFloat(1);
                        if(param_num >= 3) {
                            width = region.getFloat(2);
                            if(param_num >= 4) {
                                height = region.getFloat(3);
                            }
                        }
                    }
                }
        }

            return OcrFunction.recognizeImage(context,left,top,width,height,timeout,image,eng,threshold,count,online);
    }

    /**
     * With a bitmap, recognition runs before this method returns, so myResult is already filled.
     * Without one, a screenshot is requested, with timeout cast to int, and recognition runs in
     * the callback. In that case myResult holds results only once that callback has run.
     */
    public static JSArray recognizeImage(ScriptContext context, double left, double top, double width, double height, long timeout, Bitmap bmp, String engType, double threshold, final int count, final JSObject online) {
       final JSArray myResult = new JSArray<>();
       if(bmp != null) {
           recognizeBitmap(context, myResult, bmp, left, top, width, height, engType, threshold, count, online);
       }
       else {
           ScreenshotHelper.takeScreenshot(context, new ScreenshotHelper.ScreenshotCallback() {
               @Override
               public void onScreenshot(Bitmap bmp) {
                   recognizeBitmap(context, myResult, bmp, left, top, width, height, engType, threshold, count, online);
               }
           }, (int) timeout);
       }
       return myResult;
    }

    /**
     * Static synchronized, so all calls lock on the class and share one consistent engine and
     * engineType while they build, crop and recognize.
     */
    public static synchronized void recognizeBitmap(ScriptContext context, JSArray result, Bitmap bmp, double left, double top, double width, double height,String engType,double threshold,int count,JSObject online) {
        // An empty type falls back to "e1".
        String requestedType = StringUtils.isEmpty(engType) ? "e1" : engType;
        // The engine is rebuilt only when the requested type changes, or online settings are given
        if(online != null || !StringUtils.contentEquals(engineType, requestedType) ) {
            // Online settings rebuild the engine on every call, even when the type is already
            // "online", so their config is reloaded each time.
            engineType = online != null ? "online" : requestedType;
            if(engine != null){
                engine.destroy();
            }
            engine = null;
            if(online != null){
                OnlineOcrEngine onlineEngine = new OnlineOcrEngine();
                onlineEngine.loadConfig(online);
                engine = onlineEngine;
            }
            else {
                // Any other type leaves engine null. engineType still records that type, so later
                // calls with it skip the rebuild and end at the invalid-engine error.
                switch (requestedType){
                    case "e1":
                        engine = new PaddleOcrEngine();
                        break;
                    case "e2":
                        engine = new OfflineOcrEngine();
                        break;
                }
            }
            if(engine != null && !engine.init(AppInfoUtils.getAppContext())){
                // A failed init keeps no engine, so the next call tries again.
                engine = null;
                engineType = "";
            }

        }

        // No engine means nothing is added to result.
        if(engine == null) {
            AppLogger.error("OCR", "ocr engine is invalidate");
            return;
        }
        int relW = 0;
        int relH = 0;
        boolean bClip = false;

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int l = JsFunction.toPixels(left, w);
        int t = JsFunction.toPixels(top, h);

        relW = JsFunction.toPixels(width, w);
        relH = JsFunction.toPixels(height, h);
        // A zero width or height means up to the right or bottom edge. For example, w = 1080 and l
        // = 100 give relW = 980.
        // The crop is kept inside the bitmap: it starts at most on the last pixel and ends at the edge.
        l = Math.min(l, w - 1);
        t = Math.min(t, h - 1);
        // For example, with w = 1080 and l = 2000, l becomes 1079 and relW becomes 1.
        if(relW == 0 || relW > w - l) relW = w - l;
        if(relH == 0 || relH > h - t) relH = h - t;

        // Copies the bitmap only when the region is smaller than the whole image; a full-frame
        // request passes bmp to the engine unchanged.
        if(l > 0 || t > 0 || relW < w || relH < h) {
            bClip = true;
            bmp = Bitmap.createBitmap(bmp, l, t, relW, relH);
        }

        JSArray tmpResult = engine.recognize(context,bmp,threshold,count);
        for(int i = 0; i < tmpResult.size(); ++i) {
            JSObject text = tmpResult.getObject(i);
            if(bClip) {
                // Shift regions back into full-image coordinates
                JSArray region = text.getArray("region");
                if(region != null) {
                    // Only the first two region entries are shifted, by the crop origin; for
                    // example, t = 200 turns 15 at index 1 into 215. The text objects are changed
                    // in place.
                    region.set(0,region.getInteger(0) + l );
                    region.set(1,region.getInteger(1) + t );
                }
            }
            result.add(text);
        }
    }
}
