/*
 * Lets scripts run object detection through an Aznfz engine. init loads a model and its labels
 * from an absolute path, an app asset or external storage. detect runs the engine on a given
 * Bitmap or on a new screenshot and collects each result as a JSObject with integer box values,
 * probability and label in a JSArray. destroy calls destroyYolo on the engine, which is created
 * once per YoloV8 and never replaced.
 */
package com.draroro.sar.robot.jsengine.var.object.yolo;

import android.graphics.Bitmap;
import android.os.Environment;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.Aznfz;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.util.StringUtils;

public class YoloV8 {
    private boolean isAsset = false;
    private String path = "";
    private Aznfz engine = null;

    public YoloV8(){
        engine = new Aznfz();
    }

    private void doDetect(final JSArray results, double probThreshold, double nmsThreshold, Bitmap bitmap){
        Aznfz.Obj[] objs = engine.detect(bitmap, (float) probThreshold, (float) nmsThreshold);
        // A null result from the engine leaves the array empty.
        if(objs != null){
            JSObject m = null;
            for(Aznfz.Obj obj:objs){
                m = new JSObject();
                // The cast truncates the box values; for example, x = 12.9 becomes left 12.
                m.put("left", (int)obj.x);
                m.put("top", (int)obj.y);
                m.put("width", (int)obj.w);
                m.put("height",(int)obj.h);
                m.put("prob", (double)obj.prob);
                m.put("label", obj.label);
                results.add(m);
            }
        }
    }

    public JSArray detect(){
        // The defaults pass through the overloads, so detect() is detect(0.45, 0.65) run on a
        // screenshot.
        return detect(0.45);
    }

    public boolean init(JSString pathObject, JSArray labelObjects){
        return init(pathObject.getStr(), labelObjects);
    }

    public JSArray detect(double probThreshold){
        return detect(probThreshold, 0.65);
    }

    public boolean init(String path, JSArray labelObjects){
        this.path = path;
        isAsset = false;
        // relative paths are either "asset:"-prefixed or relative to external storage
        if(!this.path.startsWith("/")){
            if(this.path.startsWith("asset:")){
                isAsset = true;
                this.path = this.path.substring(6);
            }
            else{
                this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+this.path;
            }
        }

        String[] labels = null;
        // Null or empty entries become empty strings, so the array has no null slots. With no
        // label list, null is passed to the engine.
        if(labelObjects != null){
            int count = labelObjects.size();
            labels = new String[count];
            for(int i=0; i<count; i++){
                String label = labelObjects.getString(i);
                if(StringUtils.isNotEmpty(label)){
                    labels[i] = label;
                }
                else{
                    labels[i] = "";
                }
            }
        }

        if(isAsset){
            return engine.loadModel2(AppInfoUtils.getAppContext().getAssets(), this.path, labels, 0, 0);
        }
        else{
            return engine.loadModel1(this.path, labels, 0, 0);
        }
    }

    public JSArray detect(double probThreshold, double nmsThreshold){
        return detect(probThreshold, nmsThreshold, null);
    }

    public JSArray detect(double probThreshold, double nmsThreshold, Bitmap bitmap){
        // The returned array is the same one the screenshot callback fills.
        final JSArray results = new JSArray<JSObject>();
        if(bitmap != null){
            doDetect(results, probThreshold, nmsThreshold, bitmap);
        }
        else{
            ScreenshotHelper.takeScreenshot(null, new ScreenshotHelper.ScreenshotCallback() {
                @Override
                public void onScreenshot(Bitmap res) {
                    doDetect(results, probThreshold, nmsThreshold, res);
                }
            }, 1000);
        }
        return results;
    }

    public void destroy(){
        engine.destroyYolo();
    }
}
