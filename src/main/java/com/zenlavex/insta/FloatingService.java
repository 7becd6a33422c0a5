/*
 * Plays a video in a draggable window drawn over other apps. The start intent gives it the path
 * and start position. onCreate builds the overlay, wires the controls and starts a repeating
 * refresh of the time label and seek bar on seekHandler. onStartCommand then checks the path and
 * starts playback. The refresh is stopped and restarted around pause, play and seek-bar drags.
 * Full screen passes the current position back to VideoPlay and stops the service, and onDestroy
 * removes the window and the pending refresh.
 */
package com.zenlavex.insta;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlavex.insta.Activity.VideoPlay;
import com.zenlavex.insta.Utility.NotificationHelper;
import com.zenlavex.insta.Utility.Utility;

import java.io.File;

public class FloatingService extends Service implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private WindowManager mWindowManager;
    private View mFloatingView;
    private ImageView btnClose,btnPlayPause,btnFullScreen,btnBackward,btnForward;

    private VideoView player;
    SeekBar videoSeek;
    private LinearLayout optionView;
    private TextView tvVideoDuration;

    /**
     * Stays empty when the intent has no usable path, so the empty check in onStartCommand stops
     * the service.
     */
    private String videoPath="";
    /**
     * Start position in milliseconds, passed straight to seekTo.
     */
    private int videoPosition=0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            if(intent.getExtras()!=null){
                videoPath=intent.getExtras().getString("video_path");
                videoPosition=intent.getExtras().getInt("current_position");
            }else{
                // stopSelf does not return, so execution goes on. The path is then still empty and
                // is caught again by the checks below.
                stopSelf();
            }
        }catch (Exception ex){
            stopSelf();
        }

        // Playback starts only for a non-empty path naming an existing, non-empty file. Every
        // other case stops the service.
        if(videoPath.equalsIgnoreCase("")){
            stopSelf();
        }
        else if(!new File(videoPath).exists()){
            stopSelf();
        }
        else  if(new File(videoPath).length()==0){
            stopSelf();
        }
        else {
            try{
                // player is already set, because onCreate runs before the first onStartCommand.
                player.setVideoURI(Uri.parse(videoPath));
                player.seekTo(videoPosition);
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btnPlayPause.setImageResource(R.drawable.ic_action_play);
                    hideShowOption(true);
                }
            });

            // The seek bar's max is the duration in milliseconds, so progress values equal
            // playback positions.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoSeek.setMax(player.getDuration());
                }
            });
            }catch (Exception ex){
                Log.i("TAG",ex.toString());
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 the service runs in the foreground with notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationHelper.notificationForService(getApplicationContext()));
        }

        //Inflate the floating view layout we created
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        LayoutParams params;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION_OVERLAY,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else{
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);


        btnClose = mFloatingView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        player = mFloatingView.findViewById(R.id.servicePlayer);
        optionView = mFloatingView.findViewById(R.id.optionView);

        btnPlayPause = mFloatingView.findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);

        btnFullScreen = mFloatingView.findViewById(R.id.btnFullScreen);
        btnFullScreen.setOnClickListener(this);

        btnBackward = mFloatingView.findViewById(R.id.btnBackward);
        btnBackward.setOnClickListener(this);

        btnForward = mFloatingView.findViewById(R.id.btnForward);
        btnForward.setOnClickListener(this);

        videoSeek = mFloatingView.findViewById(R.id.videoSeek);
        videoSeek.setOnSeekBarChangeListener(this);

        // Updates the time label and seek bar, then reposts itself every 500 ms until
        // seekHandler's callbacks are cleared.
        runnable= new Runnable() {
            @Override
            public void run() {
                String time=Utility.millisecondsToTime(player.getCurrentPosition())+" / "+Utility.millisecondsToTime(player.getDuration());
                tvVideoDuration.setText(time);
                videoSeek.setProgress(player.getCurrentPosition());
                seekHandler.postDelayed(this, SEEK_UPDATE_INTERVAL);
            }
        };

        // This is where you begin the handler
        seekHandler.postDelayed(runnable, SEEK_UPDATE_INTERVAL);

        // This is assigned after the first post but before it runs, because the runnable first
        // fires 500 ms later on the same thread.
        tvVideoDuration=mFloatingView.findViewById(R.id.tvVideoDuration);

        //Drag and move floating view using user's touch action.
        player.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long lastTouchDown;
            private int CLICK_ACTION_THRESHHOLD = 200;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchDown = System.currentTimeMillis();

                        // The window position and raw touch point are recorded at touch-down, so
                        // each move is measured from where the drag began.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:
                        // A short tap toggles the option bar
                        if ((System.currentTimeMillis() - lastTouchDown) < CLICK_ACTION_THRESHHOLD){
                            if(optionView.getVisibility()==View.GONE) {
                                hideShowOption(true);
                            }else{
                                optionView.setVisibility(View.GONE);
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });
    }

    Handler myHandler = new Handler();
    /**
     * false schedules a hide after 2 seconds, cancelling any hide still pending. That hide also
     * clears every seekHandler callback, which stops the time and seek refresh. true shows the bar
     * at once.
     */
    public void hideShowOption(boolean fOpen){
        if(!fOpen){
            Runnable r = new Runnable() {
                public void run() {
                    seekHandler.removeCallbacksAndMessages( null );
                    optionView.setVisibility(View.GONE);
                }
            };
            myHandler.removeCallbacksAndMessages(null);
            myHandler.postDelayed(r, 2000);
        }else {
            optionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay was added to the window manager in onCreate and must be removed here, or it
        // stays on screen after the service ends.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        // The seek refresh reschedules itself, so it is stopped here with the window.
        seekHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnClose:
                stopSelf();
                break;
            case R.id.btnFullScreen:
                Intent intent=new Intent(getApplicationContext(), VideoPlay.class);
                intent.putExtra("video_path",videoPath);
                // The current position goes with the path, so VideoPlay can resume from the same
                // point.
                intent.putExtra("current_position",player.getCurrentPosition());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
                break;
            case R.id.btnBackward:
                // Seeks back 10 seconds only when more than 10 s have played. At 25000 ms it goes
                // to 15000. At 8000 ms it does nothing.
                if(player.getCurrentPosition()>10000){
                    player.seekTo(player.getCurrentPosition()-10000);
                }
                break;
            case R.id.btnForward:

                // Seeks forward only if at least 10 s remain. With a duration of 60000 and a
                // position of 52000, only 8000 remain, so it does nothing.
                if(player.getDuration()-player.getCurrentPosition()>=10000){
                    player.seekTo(player.getCurrentPosition()+10000);
                }
                break;
            case R.id.btnPlayPause:
                if(!player.isPlaying()){
                    // Resuming restarts the refresh, and pausing clears it, so the label and seek
                    // bar only tick during playback.
                    seekHandler.postDelayed(runnable, SEEK_UPDATE_INTERVAL);
                    player.start();
                    btnPlayPause.setImageResource(R.drawable.ic_action_pause);
                }else{
                    seekHandler.removeCallbacksAndMessages( null );
                    player.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_action_play);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The refresh stops during a drag, so it cannot overwrite the thumb the user is moving.
        seekHandler.removeCallbacksAndMessages( null );
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playback jumps to the released thumb position in milliseconds, and the refresh resumes.
        seekHandler.postDelayed(runnable, SEEK_UPDATE_INTERVAL);
        player.seekTo(seekBar.getProgress());
    }

    /**
     * Field initialisers run before onCreate, so the handler and interval are ready when the
     * refresh is first posted.
     */
    int SEEK_UPDATE_INTERVAL=500;
    Handler seekHandler=new Handler();
    Runnable runnable;

}
