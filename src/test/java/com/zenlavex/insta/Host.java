package com.zenlavex.insta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.insta.Activity.DirectoryList;
import com.zenlavex.insta.Activity.VideoList;
import com.zenlavex.insta.Fragments.RegularVideo;
import com.zenlavex.insta.Model.AlbumDetail;
import com.zenlavex.insta.Model.VideoData;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in the tests: the media store's provider, the worker that runs the app's
 * background tasks when a test says so, and files on the external storage.
 */
class Host {
    /**
     * Background tasks wait here instead of running. The list is static, so setUp clears it.
     */
    static final List<Runnable> background = new ArrayList<>();

    static void setUp() {
        background.clear();
        // Sends every AsyncTask to the queue, so a test decides when background work runs relative
        // to main-thread posts.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MediaStoreProvider.paths.clear();
        // Registered under the media store's authority, so media store queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Realm data survives between tests, so both tables are emptied here.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(VideoData.class);
        realm.delete(AlbumDetail.class);
        realm.commitTransaction();
    }

    /** Runs the queued background work, then what it posted to the main thread. */
    static void runBackground() {
        while (!background.isEmpty()) {
            // Runs in queue order. The loop checks the queue again, so tasks queued while running
            // also run.
            background.remove(0).run();
            // Each task's posted results run before the next task starts.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs all the queued background work before any of what it posted to the main thread. */
    static void runBackgroundTogether() {
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Results are posted only after every task has run, which lets overlapping scans finish
        // together.
        ShadowLooper.idleMainLooper();
    }

    /** The main screen, with the storage permission granted. */
    static DirectoryList mainScreen() {
        // Granting first means the screen never asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(DirectoryList.class).setup().get();
    }

    static <T extends Fragment> T fragment(DirectoryList activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Thrown when that tab's fragment has not been created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the folder row on the folders tab, and opens the list it asks for. */
    static VideoList openFolder(DirectoryList main, int position) {
        VideoList videoList = openFolderWhileItScans(main, position);
        runBackground();
        return videoList;
    }

    /** As openFolder, with the list's scan left queued. */
    static VideoList openFolderWhileItScans(DirectoryList main, int position) {
        RecyclerView folders = fragment(main, RegularVideo.class).getView().findViewById(R.id.album_recyclerview);
        row(folders, position).performClick();
        // Started for a result, so the main screen can receive IS_DELETED.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup takes the list to resumed. Its scan stays queued.
        return Robolectric.buildActivity(VideoList.class, intent).setup().get();
    }

    /** The list's row at that position, laid out as on a tall screen. */
    static View row(RecyclerView list, int position) {
        // Nothing here lays the list out on its own. A 4000 px tall layout attaches every row, so
        // child index equals position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Null past the last row.
        return list.getChildAt(position);
    }

    /** Each row's texts, joined with ", ". */
    static List<String> rows(RecyclerView list, int... textViewIds) {
        List<String> rows = new ArrayList<>();
        // Stops at the first position with no row.
        for (int i = 0; row(list, i) != null; i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textViewIds) {
                // The first text gets no separator, e.g. "a.mp4, 512 B".
                row.append(row.length() == 0 ? "" : ", ").append(((TextView) row(list, i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The chooser's app is let read the video through a content URI. */
    static void assertSharesVideo(Intent chooser, File video) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // Closed by try-with-resources even when an assertion fails.
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(video.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** The details dialog: path, title and size. */
    static void assertShowsDetails(File video, String size) {
        TextView details = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Path=" + video.getAbsolutePath() + "\n\nTitle=" + video.getName() + "\n\nSize=" + size,
                details.getText().toString());
    }

    /** Writes a file of that many bytes under the external storage, in the media store if asked. */
    static File file(String folder, String name, int bytes, boolean inMediaStore) throws IOException {
        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        // Makes nested folders such as "Movies/Trip" as well.
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the length matters; the bytes are all zero.
            out.write(new byte[bytes]);
        }
        if (inMediaStore) {
            MediaStoreProvider.paths.add(file.getAbsolutePath());
        }
        return file;
    }

    /** The media store's video table: the DATA column of each video. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so it is shared with the test and cleared in setUp.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Always answers with just the DATA column. The projection, selection and sort order
            // are not used.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Removes the first exact match of the path and reports 1 row, or 0 when the path is
            // absent.
            return paths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
