/*
 * Flattens the selected groups into single photos with PhotoSelector, adds up their file sizes and
 * builds label-value lines from string resources. Several photos give two lines, one photo gives
 * five, and no photos give null.
 */
package photo.view.hd.gallery.media.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;

/**
 * The lines of the details dialog: for one photo its name, folder, date, size and type; for more,
 * how many there are and their total size.
 */
public class InfoFormatter {

    public static CharSequence[] format(Context context, ArrayList<PhotoGroup> groups) {
        ArrayList<PhotoInfo> items = PhotoSelector.collectItems(groups);
        if (items.isEmpty()) {
            return null;
        }
        long total = 0;
        for (PhotoInfo item : items) {
            // File.length returns 0 for a file that doesn't exist, so a missing file adds nothing
            // to the total.
            total += new File(item.path).length();
        }
        String size = Formatter.formatFileSize(context, total);
        if (items.size() > 1) {
            return new CharSequence[]{
                    context.getString(R.string.details_count) + ": " + items.size(),
                    context.getString(R.string.details_size) + ": " + size};
        }
        PhotoInfo item = items.get(0);
        File file = new File(item.path);
        // The stored date taken is preferred; when it is 0 or less, the file's last-modified time
        // is used instead.
        long time = item.dateTaken > 0 ? item.dateTaken : file.lastModified();
        // The folder line is the file's parent path, and the date uses the device's short date
        // format.
        return new CharSequence[]{
                context.getString(R.string.details_title) + ": " + file.getName(),
                context.getString(R.string.details_location) + ": " + file.getParent(),
                context.getString(R.string.details_date) + ": " + DateFormat.getDateFormat(context).format(new Date(time)),
                context.getString(R.string.details_size) + ": " + size,
                context.getString(R.string.details_type) + ": " + item.mimeType};
    }
}
