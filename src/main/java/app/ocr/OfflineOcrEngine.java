/*
 * Recognizes text on the device with an Aznfz engine loaded from the app's assets, turning each
 * detection into an object with text and region; init must run before recognize, which uses the
 * engine init creates.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import com.draroro.sar.common.Aznfz;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;

public class OfflineOcrEngine implements OcrEngine{
    public Aznfz engine = null;
    public boolean initialized = false;
    @Override
    public JSArray recognize(ScriptContext ctx, Bitmap image, double threshold, int count) {
        JSArray r = new JSArray<>();
        Aznfz.OcrObj[] rec = engine.ocrLiteDetect(image, threshold, count);
        if(rec != null){
            for(Aznfz.OcrObj j:rec){
                JSObject pair = new JSObject();
                JSArray reg = new JSArray<>();
                reg.add((int)j.x0);
                reg.add((int)j.y0);
                // Region is x, y, width, height from the corners (x0,y0) and (x2,y2), each cast to
                // int; corners (10.5,20) and (110,60) give [10,20,99,40].
                reg.add((int)(j.x2-j.x0));
                reg.add((int)(j.y2-j.y0));
                pair.put("text", j.label);
                pair.put("region", reg);
                r.add(pair);
            }
        }
        return r;
    }

    @Override
    public boolean init(Context ctx) {
        engine = new Aznfz();
        initialized = engine.ocrLiteInit(ctx.getAssets(),false,2,false);
        return initialized;
    }

    @Override
    public void destroy() {

    }
}
