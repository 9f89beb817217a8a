/*
 * Recognizes text on the device with an Aznfz engine that reads model, key and config files from
 * disk: init copies each from the app's assets into the external files directory when missing,
 * then passes their absolute paths, the thread count and the power mode to the engine. recognize
 * maps each detection to text and a region, and destroy releases the engine, so init must come
 * before either.
 */
package app.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import com.draroro.sar.common.Aznfz;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.io.File;

import app.context.ScriptContext;

public class PaddleOcrEngine implements OcrEngine {
    public Aznfz engine = null;
    public boolean initialized = false;
    /**
     * Asset names for the models and support files; each is also the file name used under the
     * external files directory.
     */
    public String detModelFile = "ch_ppocr_mobile_v2.0_det_slim_opt.nb";
    public String recModelFile = "ch_ppocr_mobile_v2.0_rec_slim_opt.nb";
    public String clsModelFile = "ch_ppocr_mobile_v2.0_cls_slim_opt.nb";
    public String keysFile = "paddleocr_keys.txt";
    public String configFile = "config.txt";
    /**
     * cpuThreads and powerMode go unchanged to engine.init.
     */
    public int cpuThreads = 1;
    public String powerMode = "LITE_POWER_NO_BIND";

    @Override
    public JSArray recognize(ScriptContext ctx, Bitmap image, double threshold, int count) {
        JSArray r = new JSArray<JSObject>();
        Aznfz.OcrObj1[] rec = engine.detect(image, threshold, count);
        if(rec != null){
            for(Aznfz.OcrObj1 j:rec){
                JSObject pair = new JSObject();
                JSArray reg = new JSArray<>();
                reg.add(j.left);
                reg.add(j.top);
                // Region is left, top, width, height; left 5, top 8, right 45, bottom 20 gives
                // [5,8,40,12].
                reg.add(j.right-j.left);
                reg.add(j.bottom-j.top);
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
        AssetCopier.copyAsset(ctx,keysFile);
        String keyFilePath =  new File(ctx.getExternalFilesDir(null), keysFile).getAbsolutePath();
        AssetCopier.copyAsset(ctx,configFile);
        String cfgFilePath =  new File(ctx.getExternalFilesDir(null), configFile).getAbsolutePath();
        AssetCopier.copyAsset(ctx,detModelFile);
        String detModelPath =  new File(ctx.getExternalFilesDir(null), detModelFile).getAbsolutePath();
        AssetCopier.copyAsset(ctx,clsModelFile);
        String clsModelPath =  new File(ctx.getExternalFilesDir(null), clsModelFile).getAbsolutePath();
        AssetCopier.copyAsset(ctx,recModelFile);
        String recModelPath =  new File(ctx.getExternalFilesDir(null), recModelFile).getAbsolutePath();
        initialized = engine.init(ctx,detModelPath, recModelPath, clsModelPath, keyFilePath, cfgFilePath, cpuThreads, powerMode);
        return initialized;
    }

    @Override
    public void destroy() {
        engine.release();
    }

}
