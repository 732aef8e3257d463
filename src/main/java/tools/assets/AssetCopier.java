/*
 * Creates the target folder, then streams each name listed under assetDir into a file of the same
 * name in targetDir, replacing any existing file.
 */
package tools.assets;

import android.content.Context;

import common.android.base.util.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the files of one assets folder into a folder on the device. */
public class AssetCopier {
    public static void copyAssets(Context context, String assetDir, String targetDir) {
        FileHelper.makeDirs(targetDir);
        // The catch wraps the whole loop, so the first IOException stops the remaining copies. The
        // error is only printed, and the caller never learns of it.
        try {
            for (String name : context.getAssets().list(assetDir)) {
                // list returns bare names, so each one is joined back to assetDir to open it and
                // to targetDir to write it.
                try (InputStream in = context.getAssets().open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(targetDir + "/" + name)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
