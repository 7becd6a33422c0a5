package com.zenlavex.insta.Utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Media-store queries, folder scans and the text formats the lists and the player show.
 */
public class Utility {

    /**
     * Lower case only. getFiles lower-cases each extension before looking it up, so "a.MP4"
     * matches.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "ts", "webm", "wmv");

    /**
     * The file paths of every video the media store knows; empty when it gives no cursor.
     */
    public static String[] getAllVideoPath(Context context) {
        List<String> paths = new ArrayList<>();
        // The projection has the single DATA column, the file path, so the path is read from index
        // 0.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The video files directly in the directory, by name; none when it is missing.
     */
    public static List<File> getFiles(File directory) {
        List<File> videos = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory.
        File[] files = directory.listFiles();
        if (files == null) {
            return videos;
        }
        // Sorts by path name, so the list comes out in name order.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // For a name with no dot, lastIndexOf gives -1 and the whole name becomes the
            // extension. A file named "mp4" would match, so the dot check below is needed.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            // isFile keeps subfolders out, even one whose name ends like a video.
            if (file.isFile() && name.contains(".") && VIDEO_EXTENSIONS.contains(extension)) {
                videos.add(file);
            }
        }
        return videos;
    }

    /**
     * A readable size: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1536 / 1024 = 1.5, giving "1.5 KB". 3 GiB is divided twice more, giving "3.0
        // GB".
        double value = size / 1024.0;
        int unit = 0;
        // Stops at TB, so anything larger is still given in TB, e.g. "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal separator on any device.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The path of a video in the directory, for its thumbnail; "" when it holds none.
     */
    public static String bitmapForDirectory(String path) {
        List<File> videos = getFiles(new File(path));
        // The first video in name order.
        return videos.isEmpty() ? "" : videos.get(0).getAbsolutePath();
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String millisecondsToTime(int milliseconds) {
        // Negative input counts as 0. Example: 3725000 gives "1:02:05" and 65000 gives "1:05".
        int seconds = Math.max(milliseconds, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Removes the media store's row of the video at that path.
     */
    public static void DeleteContentResolverValue(Context context, String path) {
        // Matches the path exactly; the file on disk is left as it is.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }
}
