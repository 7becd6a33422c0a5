package com.zenlavex.insta.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlavex.insta.FloatingService;
import com.zenlavex.insta.R;

/**
 * Full-screen player of "video_path", from "current_position" (ms) when given. Its floating
 * control hands playback over to FloatingService.
 */
public class VideoPlay extends AppCompatActivity {
    VideoView videoView;
    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        videoPath = getIntent().getStringExtra("video_path");
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(videoPath));
        // The position is in milliseconds, and 0 when the extra is absent. It is set before start
        // so playback begins there.
        videoView.seekTo(getIntent().getIntExtra("current_position", 0));
        videoView.start();

        findViewById(R.id.btnFloating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the right to draw over other apps the overlay can't be added, so the user
                // is sent to the screen that grants it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(VideoPlay.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    // Nothing is handed over yet. After granting the right, the user has to tap
                    // again.
                    return;
                }
                Intent intent = new Intent(VideoPlay.this, FloatingService.class);
                intent.putExtra("video_path", videoPath);
                // The service gets the point reached here, so playback carries on from the same
                // place.
                intent.putExtra("current_position", videoView.getCurrentPosition());
                startService(intent);
                // This screen closes once the service has the video, so its own player does not
                // keep running alongside the overlay.
                finish();
            }
        });
    }
}
