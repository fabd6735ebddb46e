/*
 * Static helpers for the gallery's media storage: a table-driven CRC64 string hash, bitmap
 * downscaling to a longest edge, UTF stream fields that allow null, copying or moving files on
 * disk and registering them with MediaStore, launching a video viewer, and checking whether
 * folders can be read or written. The CRC table is shared static state, built by the first crc64
 * call with non-empty input. copyMediaToFolder only writes MediaStore rows and reads the file's
 * dates, so the bytes should already be at the destination, as moveImage places them through
 * copyFile.
 */
package photo.view.hd.gallery.tool;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.model.PhotoInfo;

public class StorageUtil {
    /**
     * Holds the remainder for each of the 256 byte values; the first crc64 call with non-empty
     * input fills it, and crcReady marks it filled so later calls reuse it.
     */
    private static long[] crcTable = new long[256];
    private static boolean crcReady = false;

    /**
     * 计算字符串的CRC64值（首次调用时生成表）
     * @param str 字符串
     * @return CRC64值，空字符串返回0
     */
    public static final long crc64(String str) {
        long crc = 0xffffffffffffffffL;
        // Null and empty input both return 0, and return before the table is built.
        if (str == null || str.length() == 0) return 0;
        if (!crcReady) {
            long POLY64REV = 0x95AC9329AC4BC9B5L;
            long part;
            for (int i = 0; i < 256; i++) {
                part = i;
                // Eight rounds of shift right, then XOR with the polynomial when the dropped bit
                // was set, is the reflected (LSB-first) form; each entry is the remainder for that
                // byte alone.
                for (int j = 0; j < 8; j++) {
                    int value = (int) (part & 1);
                    if (value != 0) part = (part >> 1) ^ POLY64REV;
                    else part >>= 1;
                }
                crcTable[i] = part;
            }
            crcReady = true;
        }
        int l = str.length();
        for (int i = 0; i < l; i++)
            crc = crcTable[((int) crc ^ str.charAt(i)) & 0xff] ^ (crc >> 8);
        return crc;
    }

    /**
     * 获取缩放图片
     * @param src    source bitmap
     * @param length longest edge
     */
    public static final Bitmap scaleBitmap(Bitmap src, int length) {
        int width = src.getWidth();
        int height = src.getHeight();
        int dstHeight, dstWidth;
        boolean scale = false;
        // Example: a 4000x3000 landscape with length 1000 gives 1000x750, since 3000*1000/4000 =
        // 750; multiplying before dividing keeps the integer result exact enough.
        if (width > height) {
            if (width > length) {
                dstHeight = height * length / width;
                dstWidth = length;
                scale = true;
            } else {
                dstHeight = length;
                dstWidth = width;
            }
        } else {
            // Square images take this branch and are compared by height.
            if (height > length) {
                dstWidth = width * length / height;
                dstHeight = length;
                scale = true;
            } else {
                dstHeight = length;
                dstWidth = width;
            }
        }
        // When the longest edge is at or below length, scale stays false and the same src object
        // is returned rather than a copy.
        return scale ? Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true) : src;
    }

    /**
     * 流读取，空字符串返回null
     */
    public static final String readNullableUtf(DataInputStream in) throws IOException {
        // Pairs with writeNullableUtf, so a written null and a written empty string both read back
        // as null.
        String str = in.readUTF();
        return str.length() == 0 ? null : str;
    }

    /**
     * 流输出，null写为空字符串
     */
    public static final void writeNullableUtf(DataOutputStream out, String str) throws IOException {
        out.writeUTF(str == null ? "" : str);
    }

    /**
     * 相片和视频移动,id重置
     * @param resolver  解析器
     * @param pInfo 相片信息
     * @param destDir 目标地址
     * @param isDel 是否删除
     */
    public static PhotoInfo copyMediaToFolder(ContentResolver resolver,
                                              PhotoInfo pInfo, String destDir, boolean isDel) {
        Uri srcUri = Uri.parse(pInfo.uri); // src uri
        Log.d("oldFilePATH", "SADA==" + pInfo.path);
        Cursor srcCursor = resolver.query(srcUri, null, null, null, null);
        ContentValues values = new ContentValues();
        // copy all attributes
        if (srcCursor != null) {
            // Every column is copied as a string; if the query returns several rows, later rows
            // overwrite earlier values for the same column.
            while (srcCursor.moveToNext()) {
                for (int i = 0; i < srcCursor.getColumnCount(); i++) {
                    values.put(srcCursor.getColumnName(i),
                            srcCursor.getString(i));
                }
            }
            srcCursor.close();
        }

        // The old _ID is removed so the provider assigns a fresh id to the inserted row.
        values.remove(MediaStore.MediaColumns._ID);
        File destDirFile = new File(destDir);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                destDirFile.getName());
        // The bucket id is the hash of the lower-cased folder path, so the same folder written
        // with different letter case gets one id.
        values.put(MediaStore.MediaColumns.BUCKET_ID, destDir.toLowerCase().hashCode());

        File destFile = new File(destDir, new File(pInfo.path).getName());
        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
        // The file must already exist at destDir, since lastModified() gives 0 for a missing file.
        // The modified and added dates are in seconds, the date taken in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, destFile.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, destFile.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, destFile.lastModified());

        // Videos are inserted into the video collection and every other type into the images
        // collection; if insert returns null, the copy's four uri fields are null.
        Uri insertUri = resolver.insert(PhotoInfo.TYPE_VIDEO == pInfo.getMediaType() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The new uri, path and dates are set on this new object, not on pInfo.
        PhotoInfo info = new PhotoInfo(pInfo);
        info.uri = insertUri != null ? insertUri.toString() : null;
        info.contentUri = info.uri;
        info.displayUri = info.uri;
        info.shareUri = info.uri;
        info.path = destFile.getAbsolutePath();
        info.flags = 16842960L;
        // 修改时间
        info.dateModified = destFile.lastModified() / 1000;
        info.dateAdded = destFile.lastModified() / 1000;
        info.dateTaken = destFile.lastModified();
        // 删除源
        if (isDel)
            resolver.delete(srcUri, null, null);
        return info;
    }


    /**
     * Posts to the main handler, so startActivity and the Toast run on that handler's thread;
     * context must be a MainActivity or the cast throws ClassCastException.
     */
    public static void playVideo(final Context context, final PhotoInfo info) {
        ((MainActivity) context).getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uriFo = Uri.parse(info.uri);
                    intent.setData(uriFo);
                    // setDataAndType replaces the data set just before and adds the MIME type, so
                    // an app that handles that type can be chosen.
                    intent.setDataAndType(Uri.parse(info.uri), info.mimeType);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 用户没有安装可以播放的视屏播放器
                    Toast.makeText(context
                            , context.getResources().getString(R.string.video_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Errors from close are logged and swallowed, so the cleanup in copyFile's finally block does
     * not change its result.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks; an IOException while opening, reading or writing returns false, and
     * both streams are closed either way.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return true;
    }

    /**
     * Copies info.path into folder dest under the same file name, deleting the source only after a
     * successful copy; identical source and target return false so a file is never copied onto
     * itself.
     */
    public static boolean moveImage(PhotoInfo info, String dest, boolean deleteSrc) {
        if (info == null) {
            return true;
        }
        File src = new File(info.path);
        File dst = new File(dest, src.getName());
        if (src.equals(dst)) {
            return false;
        }
        // Locking on File.class makes folder and file creation one step at a time among callers of
        // this method.
        synchronized (File.class) {
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (copyFile(src, dst)) {
            if (deleteSrc) {
                // The result of delete is ignored, so true is returned even if the source remains.
                src.delete();
            }
            return true;
        }
        return false;
    }

    /**
     * 通过创建并删除临时文件检测目录是否可写
     */
    public static boolean isDirWritable(String dst) {
        // A name built from the current time is unlikely to clash; a file already there is deleted
        // first, and if that fails no probe is written.
        File f = new File(dst, System.currentTimeMillis() + ".txt");
        boolean r = f.exists() ? f.delete() : true;
        if (r) {
            try {
                try {
                    // If createNewFile returns false, nothing is written and the final delete
                    // decides the result.
                    if (f.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(new byte[]{1});
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                f.delete();
                throw e;
            }
        }
        // The result is whether the probe file could be deleted, which depends on it having been
        // created.
        return f.delete();
    }

    /**
     * 获取路径上一级
     */
    public static String getParentSegment(Uri uri) {
        // Returns the second-to-last path segment, e.g. the path /external/images/media/42 gives
        // "media"; with fewer than two segments it returns an empty string.
        String seg = "";
        if (seg == null || seg.length() == 0) {
            List<String> nodes = uri.getPathSegments();
            seg = nodes.size() > 1 ? nodes.get(nodes.size() - 2) : null;
            seg = seg == null ? "" : seg;
        }
        return seg;
    }

    /** Whether the storage volume's folder is there and can be read. */
    public static boolean isUsable(String volumePath) {
        // A missing path or a plain file fails isDirectory, so the result is false.
        File volume = new File(volumePath);
        return volume.isDirectory() && volume.canRead();
    }
}
