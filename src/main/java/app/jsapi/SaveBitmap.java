/*
 * Script function that writes a Bitmap to a file as JPEG or PNG and returns whether compress
 * succeeded. The arguments are the bitmap and the file name, then an optional format and an
 * optional quality that defaults to 100.
 */
package app.jsapi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.StringUtils;

/**
 * 保存一个BitMap对象，保存到硬盘
 */
public class SaveBitmap extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        boolean ret = false;
        //参数数量至少为2
        if (params == null || params.length < 2) {
            return ret;
        }

        Object obj = params[0];
        Bitmap bitmap = cast(obj, Bitmap.class);
        String fileName = toStr(params[1]);
        String format = "";
        if (params.length >= 3) {
            format = toStr(params[2]);
        } else {
            //从p2中获取
            int pos = fileName.lastIndexOf('.');
            // Without a third argument, the format is taken from the extension, so "a/shot.png"
            // gives "png". pos > 0 skips a name whose only dot comes first, such as ".png", which
            // leaves no format and no write.
            if (pos > 0) {
                format = fileName.substring(pos + 1);
            }
        }

        if (bitmap != null && StringUtils.isNotEmpty(fileName) && StringUtils.isNotEmpty(format)) {
            // The name is turned into a path by toFilePath only after the checks pass.
            fileName = toFilePath(fileName);
            int quality = 100;
            if (params.length >= 4) {
                // The quality is passed to compress unchanged, and PNG, being lossless, ignores
                // it.
                quality = (int) toLongOr(params[3], 100L).longValue();
            }
            Bitmap.CompressFormat fmt = null;
            // Only exactly "jpg" or "png" is compressed; any other format returns false and writes
            // no file.
            if (StringUtils.contentEquals(format, "jpg")) {
                fmt = Bitmap.CompressFormat.JPEG;
            } else if (StringUtils.contentEquals(format, "png")) {
                fmt = Bitmap.CompressFormat.PNG;
            }
            if (fmt != null) {
                // Any exception while opening or writing the file is swallowed, and ret keeps its
                // last value.
                try {
                    FileOutputStream fos = new FileOutputStream(fileName);
                    ret = bitmap.compress(fmt, quality, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }
}
