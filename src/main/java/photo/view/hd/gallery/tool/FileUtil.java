/*
 * File-path helpers: naming a path's parent folder, creating files or folders under one shared
 * lock, checking existence and mapping an extension to a MIME type.
 */
package photo.view.hd.gallery.tool;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    private static final Object lock = new Object();

    public static String getParentDirName(String file) {
        // Empty or null input comes back unchanged; a path with no parent gives null.
        if (TextUtils.isEmpty(file))
            return file;
        File f = new File(file);
        f = f.getParentFile();
        if (f != null)
            return f.getName();
        return null;
    }

    public static void createFile(String fname, boolean isReplace) {
        // The shared lock keeps concurrent createFile calls from interleaving their delete and
        // create steps.
        synchronized (lock) {
            File f = new File(fname);
            // A trailing separator asks for a folder: "logs/error/" makes a directory, while
            // "logs/a.txt" makes an empty file.
            boolean isDir = fname.endsWith(File.separator);
            if (f.exists()) {
                if (isReplace)
                    f.delete();
                else
                    return;
            }
            File parentDir = f.getParentFile();
            if (!parentDir.exists())
                parentDir.mkdirs();
            try {
                if (isDir)
                    f.mkdir();
                else
                    f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The mime type of the file's extension; null when it has none or is unknown. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // Only the text after the last dot is used, lower-cased, so "a/B.JPG" looks up "jpg".
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
    }
}
