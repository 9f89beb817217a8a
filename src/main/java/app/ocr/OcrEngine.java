/*
 * Contract for text recognizers: init prepares the engine, recognize turns a bitmap into a JSArray
 * of results, destroy releases it.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import app.context.ScriptContext;

public interface OcrEngine {
    boolean init(Context ctx);
    void destroy();
    JSArray recognize(ScriptContext ctx, Bitmap image, double threshold, int count);
}
