/*
 * Drives the main screen and a folder's video list under Robolectric, with files written to
 * external storage and a fake media store from Host. Background tasks wait in a queue until a test
 * runs them through Host, so each test decides when scans finish relative to their main-thread
 * results. The tests read rows back from the lists and check Realm records, dialogs and started
 * intents. They also call the Utility file filter and size format directly. Each test relies on
 * setUp first emptying the queue, the media store and Realm.
 */
package com.zenlavex.insta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlavex.insta.Activity.DirectoryList;
import com.zenlavex.insta.Activity.VideoList;
import com.zenlavex.insta.Activity.VideoPlay;
import com.zenlavex.insta.Fragments.RegularVideo;
import com.zenlavex.insta.Model.AlbumDetail;
import com.zenlavex.insta.Model.VideoData;
import com.zenlavex.insta.Utility.Utility;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The folders tab, a folder's videos, their options and play (jobs 3, 4, 5 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class FolderVideosTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * The folder list and empty view live in the RegularVideo tab's fragment view, so both lookups
     * go through that fragment.
     */
    private static RecyclerView folderList(DirectoryList main) {
        return Host.fragment(main, RegularVideo.class).getView().findViewById(R.id.album_recyclerview);
    }

    private static View notFound(DirectoryList main) {
        return Host.fragment(main, RegularVideo.class).getView().findViewById(R.id.contentNotFound);
    }

    /**
     * Each folder row reads as name and count text, for example "Movies, Local Videos: 2".
     */
    private static List<String> folders(DirectoryList main) {
        return Host.rows(folderList(main), R.id.tvDirectoryName, R.id.tvDirectoryTotalVideo);
    }

    private static List<String> videos(VideoList videoList) {
        return Host.rows(videoList.findViewById(R.id.rvVideoList), R.id.tvVideoListingName, R.id.tvVideoListingSize);
    }

    /**
     * Host.row lays the list out before the option icon is tapped, and the option is then clicked
     * in the most recent dialog.
     */
    private static void tapOption(VideoList videoList, int position, int optionId) {
        Host.row(videoList.findViewById(R.id.rvVideoList), position).findViewById(R.id.idIvVideoOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
    }

    @Test
    public void foldersTabListsEachFolderWithItsCountAndKeepsThemInRealm() throws Exception {
        // Trip sits inside Movies yet is listed as its own folder, and Movies counts only its two
        // direct files.
        Host.file("Movies", "a.mp4", 10, true);
        Host.file("Movies", "b.mp4", 10, true);
        Host.file("Movies/Trip", "c.mp4", 10, true);

        DirectoryList main = Host.mainScreen();
        // Nothing is listed until the queued scan runs and its result is posted back.
        Host.runBackground();
        assertEquals(Arrays.asList("Movies, Local Videos: 2", "Trip, Local Videos: 1"), folders(main));
        assertFalse(notFound(main).isShown());

        // Realm must hold the same folders in the same order, each with its count.
        List<String> kept = new ArrayList<>();
        for (AlbumDetail album : Realm.getDefaultInstance().where(AlbumDetail.class).findAll()) {
            kept.add(album.getFoldername() + " " + album.getTotalVideo());
        }
        assertEquals(Arrays.asList("Movies 2", "Trip 1"), kept);
    }

    @Test
    public void refusedStoragePermissionClosesTheMainScreen() {
        // The permission is not granted here, so the screen asks for it, and a denial must finish
        // the screen.
        DirectoryList main = Robolectric.buildActivity(DirectoryList.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void noVideoShowsNotFoundAndTryAgainOrASwipeRescans() throws Exception {
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        // With no video in the media store, the empty view is shown.
        assertTrue(notFound(main).isShown());

        Host.file("Movies", "a.mp4", 10, true);
        // Try again, tapped after a file is added, must rescan and hide the empty view.
        Host.fragment(main, RegularVideo.class).getView().findViewById(R.id.idBtnTryAgain).performClick();
        Host.runBackground();
        assertEquals(Collections.singletonList("Movies, Local Videos: 1"), folders(main));
        assertFalse(notFound(main).isShown());

        Host.file("Camera", "b.mp4", 10, true);
        // A swipe refresh calls onRefresh, and the new Camera folder must join Movies in the list.
        Host.fragment(main, RegularVideo.class).onRefresh();
        Host.runBackground();
        assertEquals(Arrays.asList("Movies, Local Videos: 1", "Camera, Local Videos: 1"), folders(main));
    }

    @Test
    public void aSwipeDuringTheFirstScanKeepsTheFolders() throws Exception {
        Host.file("Movies", "a.mp4", 10, true);
        DirectoryList main = Host.mainScreen();
        Host.fragment(main, RegularVideo.class).onRefresh();
        // The first scan and the refresh scan both finish before either posts, and Movies must
        // still appear exactly once.
        Host.runBackgroundTogether();
        assertEquals(Collections.singletonList("Movies, Local Videos: 1"), folders(main));
    }

    @Test
    public void bannerIsGoneOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(View.VISIBLE, Host.mainScreen().findViewById(R.id.adView).getVisibility());

        // With no active network, a newly built main screen sets the banner to GONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, Host.mainScreen().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void folderTapListsItsVideosAndRefreshAndBackWork() throws Exception {
        // The size 1536 reads as 1536 / 1024 = 1.5 KB and 2 * 1024 * 1024 reads as 2.0 MB. The
        // .txt file fails the extension filter.
        Host.file("Movies", "a.mp4", 1536, true);
        Host.file("Movies", "b.mkv", 2 * 1024 * 1024, true);
        Host.file("Movies", "notes.txt", 10, false);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();

        VideoList videoList = Host.openFolder(main, 0);
        // The title is the tapped folder's name.
        assertEquals("Movies", videoList.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a.mp4, 1.5 KB", "b.mkv, 2.0 MB"), videos(videoList));

        Host.file("Movies", "c.mp4", 512, true);
        // c.mp4 arrived after the list opened, so only the menu refresh can add it, and 512 bytes
        // stays in bytes.
        shadowOf(videoList).clickMenuItem(R.id.menu_refreshlist);
        Host.runBackground();
        assertEquals(Arrays.asList("a.mp4, 1.5 KB", "b.mkv, 2.0 MB", "c.mp4, 512 B"), videos(videoList));

        shadowOf(videoList).clickMenuItem(android.R.id.home);
        assertTrue(videoList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(videoList).getResultCode());
        // The default of true makes a missing extra fail, so the list must set IS_DELETED to false
        // when nothing was deleted.
        assertFalse(shadowOf(videoList).getResultIntent().getBooleanExtra("IS_DELETED", true));
    }

    @Test
    public void refreshingAFolderWithCachedRowsWhileItScansKeepsEachVideoOnce() throws Exception {
        Host.file("Movies", "a.mp4", 512, true);
        Host.file("Movies", "b.mp4", 512, true);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        // A full first open stores the folder's video rows in Realm.
        Host.openFolder(main, 0);

        // The second open shows those stored rows while its scan waits. The refresh queues another
        // scan, both scans run before either posts, and each video must still be listed once.
        VideoList videoList = Host.openFolderWhileItScans(main, 0);
        shadowOf(videoList).clickMenuItem(R.id.menu_refreshlist);
        Host.runBackgroundTogether();
        assertEquals(Arrays.asList("a.mp4, 512 B", "b.mp4, 512 B"), videos(videoList));
    }

    @Test
    public void videoOptionsShareDeleteAndDetails() throws Exception {
        File a = Host.file("Movies", "a.mp4", 512, true);
        Host.file("Movies", "b.mp4", 512, true);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        VideoList videoList = Host.openFolder(main, 0);

        tapOption(videoList, 0, R.id.videoOption_Share);
        // The chooser's send intent must expose the file through a content URI that carries read
        // permission.
        Host.assertSharesVideo(shadowOf(videoList).getNextStartedActivity(), a);

        tapOption(videoList, 0, R.id.videoOption_Details);
        Host.assertShowsDetails(a, "512 B");

        // Delete asks for confirmation, and idling the main looper lets the posted results of that
        // confirmation run.
        tapOption(videoList, 0, R.id.videoOption_Delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming must remove the file itself, its media-store row, its Realm record and its
        // list row.
        assertFalse(a.exists());
        assertFalse(Host.MediaStoreProvider.paths.contains(a.getAbsolutePath()));
        assertEquals(0, Realm.getDefaultInstance().where(VideoData.class).equalTo("path", a.getAbsolutePath()).findAll().size());
        assertEquals(Collections.singletonList("b.mp4, 512 B"), videos(videoList));

        videoList.onBackPressed();
        // Once a video is gone, going back reports IS_DELETED as true. Handing that result to the
        // main screen triggers a rescan that lowers the Movies count to 1.
        Intent result = shadowOf(videoList).getResultIntent();
        assertTrue(result.getBooleanExtra("IS_DELETED", false));
        shadowOf(main).receiveResult(videoList.getIntent(), Activity.RESULT_OK, result);
        Host.runBackground();
        assertEquals(Collections.singletonList("Movies, Local Videos: 1"), folders(main));
    }

    private static String playedPath(VideoList videoList, int position) {
        // Taps a video row and returns the path carried by the player intent that the tap starts.
        Host.row(videoList.findViewById(R.id.rvVideoList), position).performClick();
        Intent play = shadowOf(videoList).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("video_path");
    }

    @Test
    public void videoRowOpensThePlayerOnItsPathAlsoFromASubfolder() throws Exception {
        File a = Host.file("Movies", "a.mp4", 512, true);
        File c = Host.file("Movies/Trip", "c.mp4", 512, true);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        // Opening Trip first stores its video in Realm, so Movies has rows of Trip's to show
        // before its own scan.
        Host.openFolder(main, 1);

        // Until its scan ends, Movies lists the cached rows of its subfolder Trip too.
        VideoList videoList = Host.openFolderWhileItScans(main, 0);
        // Position 0 is c.mp4 while the scan waits and a.mp4 after it runs, so the player must
        // take the path of the row as it is now.
        assertEquals(c.getAbsolutePath(), playedPath(videoList, 0));
        Host.runBackground();
        assertEquals(a.getAbsolutePath(), playedPath(videoList, 0));
    }

    @Test
    public void scanningTwoFoldersInTurnKeepsEveryRowOfBoth() throws Exception {
        Host.file("Movies", "a.mp4", 10, true);
        Host.file("Movies", "b.mp4", 10, true);
        Host.file("Camera", "c.mp4", 10, true);
        Host.file("Camera", "d.mp4", 10, true);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();

        // The second folder's scan must add to the first folder's stored rows rather than replace
        // them, leaving all four.
        Host.openFolder(main, 0);
        Host.openFolder(main, 1);
        assertEquals(4, Realm.getDefaultInstance().where(VideoData.class).findAll().size());
    }

    @Test
    public void folderScanTakesOnlyTheVideoFilesDirectlyInTheFolder() throws Exception {
        // None of these files are in the media store, because getFiles reads the directory itself.
        // a.MP4 passes after lowercasing, and "mp4" is rejected because its name holds no dot.
        Host.file("Movies", "a.MP4", 10, false);
        Host.file("Movies", "b.3gp", 10, false);
        Host.file("Movies", "notes.txt", 10, false);
        Host.file("Movies", "mp4", 10, false);
        File inner = Host.file("Movies/Trip", "c.mp4", 10, false);
        // Two parents up from Trip's file is the Movies directory, so c.mp4 sits one level too
        // deep to be taken.
        File movies = inner.getParentFile().getParentFile();

        List<String> names = new ArrayList<>();
        for (File file : Utility.getFiles(movies)) {
            names.add(file.getName());
        }
        // getFiles sorts by name, so the order is fixed.
        assertEquals(Arrays.asList("a.MP4", "b.3gp"), names);
        // A missing directory lists as null and gives an empty list.
        assertTrue(Utility.getFiles(new File(movies, "missing")).isEmpty());
    }

    @Test
    public void sizesReadInTheLargestWholeUnit() {
        assertEquals("0 B", Utility.getFileSize(0));
        // 1023 stays in bytes, and 1024 is the first value shown in KB.
        assertEquals("1023 B", Utility.getFileSize(1023));
        assertEquals("1.0 KB", Utility.getFileSize(1024));
        assertEquals("1.5 KB", Utility.getFileSize(1536));
        assertEquals("2.0 MB", Utility.getFileSize(2 * 1024 * 1024));
        // 3 GiB steps from KB to MB to GB: 3145728 KB becomes 3072 MB, then 3.0 GB. The L keeps
        // the product a long, because 3 * 1024^3 exceeds the int range.
        assertEquals("3.0 GB", Utility.getFileSize(3L * 1024 * 1024 * 1024));
    }
}
