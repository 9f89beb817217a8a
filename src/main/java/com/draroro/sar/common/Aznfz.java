/*
 * Declares the JNI entry points of a native library for model loading, object detection and text
 * recognition, plus the Java result types the native side fills in. Most methods go straight to
 * native code. The instance methods init, detect and release share one native engine handle held
 * in ctx: init sets it, detect passes it on, and release frees it and sets it back to zero. The
 * two-argument ocrLiteDetect supplies fixed tuning values to the full native call.
 */
package com.draroro.sar.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * @Description: JNI 接口类 (The Java class of JNI interface)
 */
public class Aznfz {
    public native boolean loadModel1(String modelType, String[] ids, int cpuThreadNum, int useGPU);

    public native boolean loadModel2(AssetManager mgr, String modelType, String[] ids, int cpuThreadNum, int useGPU);

    public native boolean ocrLiteInit(AssetManager mgr, boolean newPath, int padding, boolean useDouble);

    public native boolean paddleInit(AssetManager mgr, boolean newPath, int padding, boolean useDouble);

    public native Obj[] detect(Bitmap bitmap, float prob, float nms_thresh);

    public native OcrObj[] ocrLiteDetect(Bitmap bitmap, Bitmap output, int padding, int isOutput, float boxScoreThresh, float boxThresh, float unClip_ratio, boolean doAngle, boolean mostAngle, double threshold, int limit);

    public native OcrObj[] paddleDetect(Bitmap bitmap, boolean isOutput, double threshold, int limit);

    public native void destroyYolo();


    /**
     * Text result with four x/y pairs, a label and a prob. Because it is a non-static inner class,
     * each instance belongs to an enclosing Aznfz.
     */
    public class OcrObj {
        public float x0;
        public float y0;
        public float x1;
        public float y1;
        public float y2;
        public float x2;
        public float y3;
        public float x3;
        public String label;
        public float prob;
    }

    /**
     * Static result type holding an integer left, top, right and bottom plus a label; nativeDetect
     * returns arrays of it.
     */
    public static class OcrObj1 {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public String label;
    }

    /**
     * Result type of detect(Bitmap, float, float), an inner class like OcrObj, carrying x, y, w,
     * h, label, prob, speed and num.
     */
    public class Obj {
        public float x;
        public float y;
        public float w;
        public float h;
        public String label;
        public float prob;
        public float speed;
        public float num;
    }


    /**
     * 初始化OCR引擎 C++层
     */
    public static native long nativeInit(
            AssetManager assetManager,
            String sDetModelPath,
            String sRecModelPath,
            String sClsModelPath,
            String sLabelPath,
            String ocrType,
            int threadNum,
            String cpuMode);

    public static native int check(String text, String password);

    public static native String encode(String data);

    /**
     * 释放OCR引擎 C++层
     */
    public static native boolean nativeRelease(long ctx);


    /**
     * 图片文字识别 C++层
     */
    public static native OcrObj1[] nativeDetect(long ctx,
                                                Bitmap src_bitmap,
                                                double threshold,
                                                int limit);

    /**
     * 上下文变量
     */
    private long ctx = 0;


    /**
     * @return 原生上下文是否创建成功
     */
    public boolean init(Context context, String sDetModelPath, String sRecModelPath, String sClsModelPath, String sLabelPath, String ocrType, int threadNum, String cpuMode) {
        System.currentTimeMillis();

        AssetManager assetManager = context.getAssets();

        // The handle stays in ctx for detect and release; model assets are read through the passed
        // context's AssetManager.
        ctx = nativeInit(assetManager,
                sDetModelPath,
                sRecModelPath,
                sClsModelPath,
                sLabelPath,
                ocrType,
                threadNum,
                cpuMode);

        // A native context of 0 means no engine was created.
        if (ctx != 0)
            return true;
        else
            return false;
    }


    /**
     * @return 关闭是否成功
     */
    public boolean release() {
        // With no handle there is nothing to free, so a second release call returns false.
        if (ctx == 0)
            return false;

        boolean ret = nativeRelease(ctx);
        ctx = 0;
        return ret;
    }

    /**
     * 文字识别
     */
    public OcrObj1[] detect(Bitmap bitmap, double threshold, int limit) {
        // Before a successful init, or after release, no native call is made and null is returned.
        if (ctx == 0) {
            return null;
        }

        return nativeDetect(ctx, bitmap, threshold, limit);
    }

    public OcrObj[] ocrLiteDetect(Bitmap bitmap,double threshold, int limit){
        // The output bitmap matches the input size, uses ARGB_8888 and is allocated anew on every
        // call.
        Bitmap output=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Fixed values are padding 50, the larger of height and width as isOutput, boxScoreThresh
        // 0.6, boxThresh 0.3 and unClip_ratio 2.0, with doAngle and mostAngle both true. Threshold
        // and limit pass through unchanged.
        return ocrLiteDetect(bitmap,output,50,Math.max(bitmap.getHeight(),bitmap.getWidth()),
                0.6f,0.3f,2.0f,true,true,threshold,limit);
    }
}
