/*
 * Copies one bundled asset into the app's external files directory under the same name, so code
 * that needs a real file path can read it; a file already there is left untouched.
 */
package app.ocr;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    public static void copyAsset(Context context, String assetFileName) {
        // probe whether the asset can be opened
        InputStream probe = null;
        try {
            probe = context.getAssets().open(assetFileName);
        } catch (IOException e) {
        }
        if (probe != null) {
            try {
                probe.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        // getExternalFilesDir(null) is the app-specific external directory, the same base
        // PaddleOcrEngine uses when it builds the paths it passes on.
        File file = new File(context.getExternalFilesDir(null), assetFileName);
        // Existence alone skips the copy, so a changed asset never replaces an older copy.
        if (file.exists()) {
            return;
        }

        InputStream ins = null;
        OutputStream outs = null;
        // An IOException ends the copy here and never reaches the caller; the partial file is
        // removed, so a later call copies again.
        try {
            AssetManager assetManager = context.getAssets();

            ins = assetManager.open(assetFileName);
            outs = new FileOutputStream(file);

            // Streams in 1024-byte chunks, writing only the bytes each read returned, until read
            // gives -1 at end of stream.
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, byteRead);
            }
        } catch (IOException e) {
            file.delete();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
