/*
 * Thin wrappers over java.io.File and streams that report success as a boolean instead of
 * throwing.
 */
package common.android.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Small file operations on the /Inkjet folders. */
public class FileHelper {
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // An existing directory counts as success without calling mkdirs, which returns false when
        // nothing had to be created.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        // try-with-resources closes both streams. Any IOException, including a missing source or
        // an unwritable target, returns false. A copy that fails midway can leave a partial target
        // file.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB at a time until read returns -1 at end of stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
