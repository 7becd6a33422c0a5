/*
 * Robolectric tests for the WhatsappStatusVideo tab of DirectoryList, which lists the .mp4 files
 * in the WhatsApp statuses folder. Each test creates files through Host, opens the main screen and
 * calls Host.runBackground, then reads the tab's rows as "name, size" strings. The tests trigger
 * rescans by swipe or by the try-again button, open a row's popup menu and tap items by index, or
 * tap a row to play it. They then check the started intents, the files on disk and the VideoData
 * records in Realm.
 */
package com.zenlavex.insta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenlavex.insta.Activity.DirectoryList;
import com.zenlavex.insta.Activity.VideoPlay;
import com.zenlavex.insta.Fragments.WhatsappStatusVideo;
import com.zenlavex.insta.Model.VideoData;

import io.realm.Case;
import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The WhatsApp statuses tab: list, rescan, menu and play (jobs 6 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusVideosTest {
    /**
     * Relative folder given to Host.file for every status video.
     */
    private static final String STATUSES = "WhatsApp/Media/.Statuses";

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Ids are looked up inside this tab's fragment view only, not the whole activity.
     */
    private static View view(DirectoryList main, int id) {
        return Host.fragment(main, WhatsappStatusVideo.class).getView().findViewById(id);
    }

    private static List<String> statuses(DirectoryList main) {
        // Each row is read as its name and size text, for example "b.mp4, 512 B".
        return Host.rows((RecyclerView) view(main, R.id.rvWhatsappStatusVideoList),
                R.id.tvVideoListingName, R.id.tvVideoListingSize);
    }

    /** Opens the row's menu and taps the item at that position. */
    private static void tapMenuItem(DirectoryList main, int row, int item) {
        // Relies on the popup's content view being a ViewGroup with one child per menu item, in
        // order: 0 shares, 1 deletes and 2 shows details, as the menu test uses them.
        Host.row((RecyclerView) view(main, R.id.rvWhatsappStatusVideoList), row)
                .findViewById(R.id.idIvVideoOption).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(item).performClick();
    }

    @Test
    public void listsTheStatusVideosAndRescansOnSwipeAndTryAgain() throws Exception {
        // 1536 bytes show as 1.5 KB (1536 / 1024) and 512 bytes as 512 B; c.jpg is not a video and
        // gets no row.
        Host.file(STATUSES, "a.mp4", 1536, false);
        File b = Host.file(STATUSES, "b.mp4", 512, false);
        Host.file(STATUSES, "c.jpg", 512, false);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        assertEquals(Arrays.asList("a.mp4, 1.5 KB", "b.mp4, 512 B"), statuses(main));

        Host.file(STATUSES, "d.mp4", 512, false);
        // onRefresh is the swipe-to-refresh callback; the rescan picks up d.mp4, added after the
        // first scan.
        Host.fragment(main, WhatsappStatusVideo.class).onRefresh();
        Host.runBackground();
        assertEquals(Arrays.asList("a.mp4, 1.5 KB", "b.mp4, 512 B", "d.mp4, 512 B"), statuses(main));

        Host.file(STATUSES, "e.mp4", 512, false);
        // The try-again button rescans too, adding e.mp4 for four rows.
        view(main, R.id.idBtnWhatsappTryAgain).performClick();
        Host.runBackground();
        assertEquals(4, statuses(main).size());

        // The rows are a, b, d, e, so row 1 plays b.mp4.
        Host.row((RecyclerView) view(main, R.id.rvWhatsappStatusVideoList), 1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), play.getStringExtra("video_path"));
    }

    @Test
    public void aSwipeDuringTheFirstScanKeepsTheStatuses() throws Exception {
        Host.file(STATUSES, "a.mp4", 512, false);
        DirectoryList main = Host.mainScreen();
        // The refresh is requested before the first scan has run; running both scans together must
        // still leave exactly one row, neither doubled nor emptied.
        Host.fragment(main, WhatsappStatusVideo.class).onRefresh();
        Host.runBackgroundTogether();
        assertEquals(Arrays.asList("a.mp4, 512 B"), statuses(main));
    }

    @Test
    public void menuSharesDeletesAndShowsDetails() throws Exception {
        File a = Host.file(STATUSES, "a.mp4", 512, false);
        Host.file(STATUSES, "b.mp4", 512, false);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();

        // Share and details run before delete, which removes the file they use.
        tapMenuItem(main, 0, 0);
        Host.assertSharesVideo(shadowOf(main).getNextStartedActivity(), a);

        tapMenuItem(main, 0, 2);
        Host.assertShowsDetails(a, "512 B");

        // Delete removes the file, its VideoData record by path and its row, leaving only b.mp4.
        tapMenuItem(main, 0, 1);
        assertFalse(a.exists());
        assertEquals(0, Realm.getDefaultInstance().where(VideoData.class).equalTo("path", a.getAbsolutePath()).findAll().size());
        assertEquals(Arrays.asList("b.mp4, 512 B"), statuses(main));
    }

    @Test
    public void noStatusFolderShowsNotFound() {
        // No file is created, so the statuses folder does not exist.
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        assertTrue(view(main, R.id.contentNotFound).isShown());
        assertFalse(view(main, R.id.swipe_refresh_layout_whatsapp).isShown());
    }

    @Test
    public void rescanningStatusesAfterAFolderWasOpenedLeavesThatFoldersRows() throws Exception {
        Host.file(STATUSES, "a.mp4", 512, false);
        // Two videos in another folder; the folder at index 0 is opened before the statuses
        // rescan.
        Host.file("Movies", "b.mp4", 512, true);
        Host.file("Movies", "c.mp4", 512, true);
        DirectoryList main = Host.mainScreen();
        Host.runBackground();
        Host.openFolder(main, 0);

        Host.fragment(main, WhatsappStatusVideo.class).onRefresh();
        Host.runBackground();
        // The rescan of statuses must leave both VideoData records whose paths contain Movies.
        assertEquals(2, Realm.getDefaultInstance().where(VideoData.class).contains("path", "Movies", Case.SENSITIVE).findAll().size());
        assertEquals(Arrays.asList("a.mp4, 512 B"), statuses(main));
    }
}
