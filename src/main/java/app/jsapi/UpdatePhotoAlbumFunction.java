/*
 * Asks the Android media scanner to index one file so that it shows up in the photo album. It
 * accepts a script File object or a path string.
 */
package app.jsapi;

import android.content.Intent;
import android.net.Uri;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

import java.io.File;

/**
 * 更新本地相册的函数
 */
public class UpdatePhotoAlbumFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("UpdatePhotoAlbum", "param failed" + args);
            return false;
        }

        File file = null;
        Object object = args[0];
        if (object instanceof com.draroro.sar.robot.jsengine.var.object.file.File) {
            file = ((com.draroro.sar.robot.jsengine.var.object.file.File) object).getRawFile();
        } else if (object instanceof String) {
            // A string path goes through resolvePath before the File is built.
            String path = resolvePath((String) object);
            file = new File(path);
        }

        // Any other argument type leaves file null, and the call returns false.
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            // The broadcast is only sent: true means it went out, not that the file exists or has
            // been scanned.
            AppInfoUtils.getAppContext().sendBroadcast(intent);

            return true;
        } else {
            return false;
        }
    }
}
