/*
 * Finds a template image inside a screenshot with OpenCV and offers grayscale and threshold
 * filters on bitmaps. findImage loads the native library, takes a screenshot when none is given
 * and calls matchTemplate. matchTemplate cuts a region of interest and loads the template through
 * loadMat. It runs both images through preprocess and matches them at one size or over a range of
 * scales made by scaleMat. The outcome goes into the shared matchResult field, which findImage
 * clears first and returns, so an exception during matching leaves null.
 */
package app.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.Point;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import app.context.ScriptContext;

public class OpenCvUtils {
    /**
     * Holds x, y, width and height of the last match. x and y are -1 when the best score stayed
     * below the threshold.
     */
    public static volatile JSObject matchResult;

    /**
     * The caller's bitmap is left as it is; its RGB_565 copy is what gets converted.
     */
    public static Mat toMat(Bitmap bitmap){
        Bitmap bmp = bitmap.copy(Bitmap.Config.RGB_565,true);
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC2, new Scalar(0));
        Utils.bitmapToMat(bmp,mat);
        return mat;
    }
    public static void matchTemplate(Bitmap screen,String templateImagePath,double roiX, double roiY, double roiW,double roiH,double threshould,JSObject opts){
        Point foundAt = new Point(-1,-1);
        int scrW = screen.getWidth();
        int scrH = screen.getHeight();
        // Each region value goes through toPixels, so 0.5 on a 1080-wide screen means 540 pixels,
        // while 200 means 200 pixels.
        int roiX_ = toPixels(roiX,scrW);
        int roiY_ = toPixels(roiY,scrH);
        int roiW_ = toPixels(roiW,scrW);
        int roiH_ = toPixels(roiH,scrH);

        boolean useScale = false;
        double startScale=0;
        double endScale = 2.0;
        double scaleStep = 0.1;
        // Without opts, or with useScale false, one match at the template's own size is made. With
        // useScale the defaults are 0.8 to 1.2 in steps of 0.1.
        if(null!=opts){
            useScale = opts.getBoolean("useScale",false);
            if(useScale){
                startScale = opts.getFloat("startScale",0.8);
                endScale = opts.getFloat("endScale",1.2);
                scaleStep = opts.getFloat("scaleStep",0.1);
            }

        }
        //roi 为空，默认全屏识图
        if(roiW_==0){
            roiW_ = scrW - roiX_;
        }
        if(roiH_==0){
            roiH_ = scrH - roiY_;
        }
        // A region running past the screen edge is cut at the edge.
        roiW_ = Math.min(roiW_, scrW - roiX_);
        roiH_ = Math.min(roiH_, scrH - roiY_);
        Bitmap roi = null;
        // A region covering the whole screen uses the screenshot itself and avoids a copy. On a
        // 1080x1920 screen, roiX 0.5 and roiW 0 give x 540 and width 1080 - 540 = 540, the right
        // half.
        if( roiX_<=0&&roiY_<=0&&roiW_>=scrW&&roiH_>=scrH) {
            roi = screen;
        }else{
            // createBitmap is outside the try. A region lying wholly off the screen throws to the
            // caller.
            roi = Bitmap.createBitmap(screen,roiX_,roiY_,roiW_,roiH_);
        }
        Mat srcMat = null;
        Mat template = null;
        Mat result = null;
        try {
            srcMat = toMat(roi);
            template = loadMat(templateImagePath);
            // Sets the size of the score map. A 540x1920 source and a 100x80 template give 441
            // columns and 1841 rows, one score for each position of the template's top-left
            // corner.
            int cols = srcMat.cols() - template.cols() + 1;
            int rows = srcMat.rows() - template.rows() + 1;
            result = new Mat(rows, cols, CvType.CV_32FC1);
            // 预处理
            srcMat = preprocess(srcMat);
            template = preprocess(template);

            // 模板匹配（匹配方法 5: TM_CCOEFF_NORMED）
            double maxVal;
            org.opencv.core.Point maxLoc;
            if (!useScale) {
                Imgproc.matchTemplate(srcMat, template, result, Imgproc.TM_CCOEFF_NORMED);
                Core.MinMaxLocResult mmr = Core.minMaxLoc(result);
                maxVal = mmr.maxVal;
                maxLoc = mmr.maxLoc;
            } else {
                maxVal = -1.0;
                maxLoc = null;
                // The best score and its location are kept across scales. The loop ends as soon as
                // the best score reaches the threshold, so later scales are not tried.
                for (double s = startScale; s <= endScale; s += scaleStep) {
                    Mat scaledTemplate = scaleMat(template, s);
                    // A scaled template larger than the source cannot be matched, so that scale is
                    // skipped.
                    if (scaledTemplate.cols() > srcMat.cols() || scaledTemplate.rows() > srcMat.rows()) continue;
                    result = new Mat(rows, cols, CvType.CV_32FC1);
                    Imgproc.matchTemplate(srcMat, scaledTemplate, result, Imgproc.TM_CCOEFF_NORMED);
                    Core.MinMaxLocResult mmr = Core.minMaxLoc(result);
                    Logger.info("OpenCVUtils","scale d:"+mmr.maxVal);
                    if (mmr.maxVal > maxVal) {
                        maxVal = mmr.maxVal;
                        maxLoc = mmr.maxLoc;
                        // Only the scaled branch shifts the location, by half of
                        // scaledTemplate.cols() and .rows(). The unscaled branch reports the location
                        // as found.
                        maxLoc.x+=scaledTemplate.cols() / 2.0;
                        // Adding half the size makes the point the centre of the matched area
                        // rather than its top-left corner.
                        maxLoc.y+=scaledTemplate.rows() / 2.0;
                    }
                    result.release();
                    if(maxVal>=threshould){
                        break;
                    }
                }
            }
            Logger.info("OpenCVUtils","d:"+maxVal+" threshold:"+threshould);
            // TM_CCOEFF_NORMED scores run from -1 to 1, so the threshold is read on that scale.
            if(maxVal>=threshould) {
                foundAt = new Point((int) maxLoc.x, (int) maxLoc.y);
            }
            // Only a found location is shifted by the region origin into screen coordinates; the
            // -1 of a miss is left as it is.
            if(foundAt.getX()>=0){
                foundAt.setX(foundAt.getX()+roiX_);
                foundAt.setY(foundAt.getY()+roiY_);
            }
            matchResult = new JSObject();
            matchResult.put("x",foundAt.getX());
            matchResult.put("y",foundAt.getY());
            // Width and height are those of the unscaled template, even when a scaled one matched.
            matchResult.put("width",template.width());
            matchResult.put("height",template.height());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (srcMat != null) srcMat.release();
            if (template != null) template.release();
            if (result != null) result.release();
        }
    }
    public static JSObject findImage(ScriptContext ctx,String asset, double roiX,double roiY,double roiW,double roiH,double threshold,final Bitmap screen,JSObject opts){
        matchResult = null;
        if(!ensureOpenCvLoaded()){
            return null;
        }
        if(null!=screen){
            matchTemplate(screen,asset,roiX,roiY,roiW,roiH,threshold,opts);
        }else{
            // The callback runs matchTemplate on the screenshot it receives, and matchTemplate
            // stores its outcome in matchResult, which this method returns.
            ScreenshotHelper.takeScreenshotDefault(ctx, new ScreenshotHelper.ScreenshotCallback() {
                @Override
                public void onScreenshot(Bitmap screen) {
                    matchTemplate(screen,asset,roiX,roiY,roiW,roiH,threshold,opts);
                }
            });
        }
        return matchResult;
    }

    /**
     * Accepts "asset:" followed by an asset name, an absolute path, or a path relative to the
     * external storage root. It returns null for an empty path or for an image that cannot be
     * decoded.
     */
    public static Mat  loadMat(String path){
        if(!StringUtils.isNotEmpty(path)){
            return null;
        }
        Bitmap bitmap;
        if(path.startsWith("asset:")){
            AssetManager am = AppInfoUtils.getAppContext().getAssets();
            InputStream is= null;
            try {
                // Drops the six-character "asset:" prefix.
                path = path.substring(6);
                is = am.open(path);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                Logger.error("OpenCVUtils","读取asset图片失败:"+path);
                e.printStackTrace();
                bitmap = null;
            } finally {
                if ( is != null ) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.error("OpenCVUtils","读取asset图片失败:"+path);
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // A relative path such as "pics/a.png" becomes the external storage path followed by
            // "/pics/a.png".
            if(!path.startsWith("/")) {
                File storage = Environment.getExternalStorageDirectory();
                String storage_path = storage.getAbsolutePath();
                path = storage_path + "/" + path;
            }
            bitmap = BitmapFactory.decodeFile(path);
        }
        if(null!=bitmap){
            return toMat(bitmap);
        }
        Logger.error("OpenCVUtils","获取图片失败:"+path);
        return null;
    }
    public static Bitmap toGray(Bitmap bitmap){
        ensureOpenCvLoaded();
        Mat mat = toMat(bitmap);
        Mat grayMat = new Mat();
        Imgproc.cvtColor(mat,grayMat,Imgproc.COLOR_BGR2GRAY);
        Bitmap grayBitmap = Bitmap.createBitmap(mat.width(),mat.height(),Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(grayMat,grayBitmap);
        return grayBitmap;
    }
    public static Bitmap threshold(Bitmap bitmap,int threshold){
        ensureOpenCvLoaded();
        Mat mat = toMat(bitmap);
        Mat threshMat = new Mat();
        // 按传入的阈值二值化
        Imgproc.threshold(mat,threshMat,threshold, 255, Imgproc.THRESH_BINARY);
        Bitmap thresholdBitmap = Bitmap.createBitmap(mat.width(),mat.height(),Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(threshMat,thresholdBitmap);
        return thresholdBitmap;
    }
    /**
     * Loads OpenCV's natives before returning, so no call runs ahead of them.
     */
    public static boolean ensureOpenCvLoaded(){
        if(!OpenCVLoader.initLocal()){
            Logger.error("OpenCVUtils","load open cv failed");
            return false;
        }
        return true;
    }
    // 预处理：转灰度、高斯模糊等
    public static Mat preprocess(Mat src) {
        Mat gray = src;
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);  // 优先转灰度
        // 高斯模糊
        Imgproc.GaussianBlur(src, src, new Size(3, 3), 0);
        Imgproc.equalizeHist(src, src);
        return src;
    }
    // 缩放Mat
    public static Mat scaleMat(Mat src, double scale) {
        // Sizes round to the nearest pixel and never fall below 1. A 100x80 template at 0.9
        // becomes 90x72.
        int width = (int) Math.round(src.cols() * scale);
        int height = (int) Math.round(src.rows() * scale);
        if (width < 1) width = 1;
        if (height < 1) height = 1;
        Mat scaled = new Mat();
        // 插值方式：缩小用INTER_AREA(3)，放大用INTER_CUBIC(2)
        int interpolation = scale > 1.0 ? Imgproc.INTER_CUBIC : Imgproc.INTER_AREA;
        Imgproc.resize(src, scaled, new Size(width, height), 0, 0, interpolation);
        // 缩放后再次平滑
        if (scale != 1.0) {
            Imgproc.GaussianBlur(scaled, scaled, new Size(3,3), 0);
        }
        return scaled;
    }

    /**
     * Values above 1 are pixels, values in (0, 1] are fractions of total, and anything else gives
     * 0. So 200 gives 200, 0.25 of 1080 gives 270, and 1 gives the full 1080.
     */
    public static int toPixels(double value, long total) {
        if (value > 1) return (int) (value); // 像素值
        if (value > 0) return (int) (value * total); // 小数
        return 0;
    }
}
