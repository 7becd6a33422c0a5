/*
 * Robolectric tests for the full-screen VideoPlay activity and the FloatingService window, which
 * pass a video between them through the "video_path" and "current_position" intent extras. The
 * helpers build either component from such an intent and find the floating window as the last view
 * the shadow window manager holds. They also fake a prepared 60-second video on that window's
 * VideoView, so seeking, duration and progress can be checked. Each test then drives the controls
 * by clicks or synthetic touches and reads the results from shadows: started intents, stopSelf,
 * the window's layout params and the player's position.
 */
package com.zenlavex.insta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlavex.insta.Activity.VideoPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The full-screen player and the floating player (jobs 7 and 8).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Robolectric's application, used as the context for every intent and for the window and
     * notification services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds VideoPlay for a file with a start position of 5000 ms; setup() takes it through
     * create, start, resume and visible, so its views exist and playback has begun before any
     * assertion.
     */
    private VideoPlay videoPlay(String path) {
        Intent intent = new Intent(app, VideoPlay.class).putExtra("video_path", path).putExtra("current_position", 5000);
        return Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
    }

    /**
     * Creates the service, then delivers the intent as a first start with flags 0 and start id 1;
     * the window it adds is read afterwards through window().
     */
    private ServiceController<FloatingService> floating(String path, int position) {
        Intent intent = new Intent(app, FloatingService.class).putExtra("video_path", path).putExtra("current_position", position);
        return Robolectric.buildService(FloatingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Views added through WindowManager, in the order they were added; a view that is removed
     * again leaves the list, which lets the close test assert that the list is empty.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The newest window: the floating player's. */
    private View window() {
        // Throws IndexOutOfBoundsException when no window is open, so it is only called after a
        // service has been started.
        return windows().get(windows().size() - 1);
    }

    /** The floating window's player, with a one-minute video prepared. */
    private VideoView preparedPlayer() {
        // The duration is set before onPrepared fires, so anything the prepared callback reads
        // sees 60000 ms; the listener is called with a null MediaPlayer.
        VideoView player = window().findViewById(R.id.servicePlayer);
        shadowOf(player).setDuration(60000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        return player;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; x and y are relative to the
        // view the event is sent to.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void fullScreenPlayerHandsOverToTheFloatingPlayerAndBack() throws Exception {
        // A 512-byte file is used because a zero-byte file makes the floating player stop, as the
        // third test shows.
        String path = Host.file("Movies", "a.mp4", 512, false).getAbsolutePath();
        // With overlay permission the floating control starts the service; the last test covers
        // the case without it.
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlay play = videoPlay(path);
        VideoView videoView = play.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(videoView).getVideoURIString());
        // 5000 is the position videoPlay puts in the extras.
        assertEquals(5000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());

        // The tap hands the path and the current position to FloatingService and finishes the
        // activity.
        play.findViewById(R.id.btnFloating).performClick();
        Intent handOver = shadowOf(play).getNextStartedService();
        assertEquals(FloatingService.class.getName(), handOver.getComponent().getClassName());
        assertEquals(path, handOver.getStringExtra("video_path"));
        assertEquals(5000, handOver.getIntExtra("current_position", -1));
        assertTrue(play.isFinishing());

        // The service is built from the intent the activity actually sent, so the extras checked
        // above are the ones it receives.
        FloatingService service = Robolectric.buildService(FloatingService.class, handOver).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later a foreground notification needs a registered channel, so its channel
        // id must resolve in NotificationManager.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        VideoView player = preparedPlayer();
        assertEquals(path, shadowOf(player).getVideoURIString());
        assertEquals(5000, player.getCurrentPosition());
        assertTrue(player.isPlaying());

        // Seeking to 7000 before the tap shows that the position sent back is read at tap time,
        // not the 5000 the service was started with.
        player.seekTo(7000);
        window().findViewById(R.id.btnFullScreen).performClick();
        // The service starts the activity from outside any activity, so the intent is read from
        // the application's record.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), back.getComponent().getClassName());
        assertEquals(path, back.getStringExtra("video_path"));
        assertEquals(7000, back.getIntExtra("current_position", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void floatingControlsPlayPauseFollowPlaybackToggleDragAndClose() throws Exception {
        ServiceController<FloatingService> controller = floating(Host.file("Movies", "a.mp4", 512, false).getAbsolutePath(), 5000);
        View window = window();
        VideoView player = preparedPlayer();
        SeekBar seek = window.findViewById(R.id.videoSeek);
        // The seek bar's maximum is the 60000 ms duration faked in preparedPlayer.
        assertEquals(60000, seek.getMax());
        // Half a second of main-looper time lets the periodic progress update run; 5000 ms and
        // 60000 ms are shown as m:ss, giving 0:05 / 1:00.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("0:05 / 1:00", ((TextView) window.findViewById(R.id.tvVideoDuration)).getText().toString());
        assertEquals(5000, seek.getProgress());

        // Each tap flips playback, and the icon shows the action the next tap would take: play
        // while paused, pause while playing.
        ImageView playPause = window.findViewById(R.id.btnPlayPause);
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_action_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_action_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        View options = window.findViewById(R.id.optionView);
        // A down and an up at the same point, with no move, counts as a tap and hides the options.
        touch(player, MotionEvent.ACTION_DOWN, 0, 0);
        touch(player, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.GONE, options.getVisibility());
        // Pressing at 0,0 and moving to 30,40 moves the window by that offset, so its layout x and
        // y become 30 and 40.
        touch(player, MotionEvent.ACTION_DOWN, 0, 0);
        touch(player, MotionEvent.ACTION_MOVE, 30, 40);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(40, params.y);
        // Releasing after the drag leaves the options visible again.
        touch(player, MotionEvent.ACTION_UP, 30, 40);
        assertEquals(View.VISIBLE, options.getVisibility());

        // Close makes the service stop itself; destroying it then removes its window.
        window.findViewById(R.id.btnClose).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(windows().isEmpty());
        // After destroy, moving the player to 20000 and idling 500 ms no longer moves the seek
        // bar, so the periodic update ended with the service.
        int progress = seek.getProgress();
        player.seekTo(20000);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(progress, seek.getProgress());
    }

    @Test
    public void emptyPathMissingFileOrEmptyFileStopsWithoutPlaying() throws Exception {
        // An empty path, a file that does not exist and a zero-byte file are each expected to be
        // rejected the same way.
        String[] paths = {"", new File(app.getFilesDir(), "missing.mp4").getAbsolutePath(),
                Host.file("Movies", "empty.mp4", 0, false).getAbsolutePath()};
        for (String path : paths) {
            // Start position 0; the service stops itself, yet its window is still added, since the
            // player is found in it with no video URI set.
            ServiceController<FloatingService> controller = floating(path, 0);
            assertTrue(path, shadowOf(controller.get()).isStoppedBySelf());
            VideoView player = window().findViewById(R.id.servicePlayer);
            assertNull(path, shadowOf(player).getVideoURIString());
            // Destroyed before the next path, so each pass reads its own window.
            controller.destroy();
        }
    }

    @Test
    public void backAndForwardMoveTenSecondsOnlyWithinTheVideo() throws Exception {
        // Starts at 8000 ms of the 60000 ms video faked below.
        floating(Host.file("Movies", "a.mp4", 512, false).getAbsolutePath(), 8000);
        View window = window();
        VideoView player = preparedPlayer();
        View backward = window.findViewById(R.id.btnBackward);
        View forward = window.findViewById(R.id.btnForward);

        // 8000 - 10000 would be negative, so the position stays at 8000 rather than being clamped
        // to 0.
        backward.performClick();
        assertEquals(8000, player.getCurrentPosition());
        player.seekTo(25000);
        // 25000 - 10000 = 15000 lies within the video, so this jump is made.
        backward.performClick();
        assertEquals(15000, player.getCurrentPosition());

        player.seekTo(50001);
        // 50001 + 10000 = 60001 passes the 60000 ms end, so nothing moves; from 50000 the jump
        // lands exactly on 60000, which is still allowed.
        forward.performClick();
        assertEquals(50001, player.getCurrentPosition());
        player.seekTo(50000);
        forward.performClick();
        assertEquals(60000, player.getCurrentPosition());
    }

    @Test
    public void withoutOverlayPermissionTheFloatingControlOpensTheGrantScreen() throws Exception {
        // Without the permission, the same control must ask for it instead of starting the
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        VideoPlay play = videoPlay(Host.file("Movies", "a.mp4", 512, false).getAbsolutePath());

        play.findViewById(R.id.btnFloating).performClick();
        Intent grant = shadowOf(play).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // The settings screen is opened for this app's own package through a package: data URI.
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertNull(shadowOf(play).getNextStartedService());
        // Nothing is handed over, and the activity stays open.
        assertFalse(play.isFinishing());
    }
}
