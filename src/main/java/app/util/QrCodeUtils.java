/*
 * Encodes text into a black-and-white QR code bitmap and decodes QR codes from bitmaps or image
 * files with ZXing. Encoding failures yield null and decoding failures yield "", with no exception
 * thrown. decodeQrFile loads the file and hands the bitmap to decodeQrCode.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QrCodeUtils {
    public static Bitmap createQrCode(String content,int width,int height){
        // Empty content or a size of zero or less returns null before any encoding.
        if(StringUtils.isEmpty(content)||width<=0||height<=0){
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 字符编码
        hints.put(EncodeHintType.MARGIN, 0); // 设置边距为0
        // Level H keeps the code readable with roughly 30% of it damaged, at the cost of more
        // modules for the same content.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置容错级别为H

        try {
            // 将配置参数传入编码方法生成位矩阵
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            int colorWhite = -1; //0xFFFFFFFF
            int colorBlack = 0xff000000;
            // The bitmap takes the matrix's own dimensions. ZXing can make these larger than the
            // requested width and height when the code needs more modules.
            int boxWidth = bitMatrix.getWidth();
            int boxHeight = bitMatrix.getHeight();

            int realWidth = boxWidth;
            int realHeight = boxHeight;

            Bitmap bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
            // Every pixel is set explicitly to black or white.
            for (int x = 0; x < realWidth; x++) {
                for (int y = 0; y < realHeight; y++) {
                    if (bitMatrix.get(x, y)) {
                        bitmap.setPixel(x , y, colorBlack);
                    }else{
                        bitmap.setPixel(x , y,colorWhite);
                    }
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Encoding errors, such as content too long for a QR code, are printed and the method
            // returns null.
            e.printStackTrace();
        }
        return null;

    }
    public static String decodeQrCode(Bitmap bitmap){
        if(null!=bitmap) {
            MultiFormatReader qrCodeReader = new MultiFormatReader();
            Map<DecodeHintType, Object> hints = new LinkedHashMap<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // TRY_HARDER trades speed for accuracy when searching the image for a code.
            hints.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);

            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Pixels are read as packed ARGB ints, row by row, which is the layout
                // RGBLuminanceSource expects.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                return qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))),hints).getText();
            } catch (Exception e) {
                // An image without a readable code throws a NotFoundException, so the method falls
                // through to return "".
                e.printStackTrace();
            }
        }
        return "";
    }
    public static String decodeQrFile(String path){
        try{
            // decodeFile returns null for a missing or unreadable file, and decodeQrCode then
            // returns "".
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return decodeQrCode(bitmap);
        }catch(Exception e){
            // 解析失败时返回空字符串
        }
        return "";
    }
}
