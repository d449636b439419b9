/*
 * Inflates the control layout into itself and wires every button to onClick, which forwards the
 * action to the PlayerControl given through the Builder. A posted Runnable copies the player's
 * position, duration and buffer into the seek bar and time texts once a second, and keeps
 * rescheduling itself only while the view is shown; showing, playing and building restart it, and
 * resetPlayback stops it. When a surface view and at least one gesture are given, a
 * GestureListener on that surface turns taps into show/hide and drags into seek, brightness or
 * volume changes. The locked flag and scaleIndex are the state that onClick and the gesture
 * listener share.
 */
package com.melsania.videoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsania.videoplayer.R;

/**
 * The player's controls over the video: the title and close on top, lock at the side, and at the
 * bottom the seek bar with position and duration, previous, play/pause, next, rotate and the
 * scale mode. Drags on the surface view set the brightness (left half), the volume (right half)
 * or the position (sideways), each only when the builder allows it. While locked, only the lock
 * control answers.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener {

    /** The scale modes that the scale control cycles through, first the one the player starts in. */
    static final String[] SCALE_MODES = {ResizeSurfaceView.FIT_SCREEN, ResizeSurfaceView.CROP,
            ResizeSurfaceView.STRETCH, ResizeSurfaceView.ORIGINAL};
    /**
     * The kind of drag in progress; NO_GESTURE until a drag's first move picks one.
     */
    private static final int NO_GESTURE = 0, SEEK = 1, BRIGHTNESS = 2, VOLUME = 3;

    /**
     * What the controller drives: the player activity.
     */
    public interface PlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean canSeek();

        int getBufferPercentage();

        /** Takes the name of a scale mode. */
        void setScaleMode(String scaleMode);

        void toggleRotation();

        /** The close control: releases the player and finishes. */
        void closePlayer();

        void playNext();

        void playPrevious();
    }

    /**
     * Gesture flags default to false and the title and surface view to null, so a bare builder
     * gives a controller with no drag gestures.
     */
    public static class Builder {
        private final Activity activity;
        private final PlayerControl player;
        private String title;
        private SurfaceView surfaceView;
        private boolean brightnessGesture, volumeGesture, seekGesture;

        public Builder(Activity activity, PlayerControl player) {
            this.activity = activity;
            this.player = player;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder allowBrightnessGesture(boolean allow) {
            brightnessGesture = allow;
            return this;
        }

        public Builder allowVolumeGesture(boolean allow) {
            volumeGesture = allow;
            return this;
        }

        public Builder allowSeekGesture(boolean allow) {
            seekGesture = allow;
            return this;
        }

        /** Adds the controller, shown, over the video in the given container. */
        public VideoControllerView build(FrameLayout container) {
            // The constructor already starts the progress updates, so the controller is live as
            // soon as it is added.
            VideoControllerView controller = new VideoControllerView(this);
            // Fills the container so that the top and bottom bars can sit at its edges.
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return controller;
        }
    }

    private final PlayerControl player;
    private final View top, bottom;
    private final TextView title, currentTime, totalTime;
    private final SeekBar seekBar;
    private final Button playPause, lock, scale;
    /**
     * Set and cleared only by the lock control; while true, onScroll ignores drags.
     */
    private boolean locked;
    /**
     * Starts at 0, the first of SCALE_MODES, which is FIT_SCREEN.
     */
    private int scaleIndex;

    /** Shows the position and duration each second while the controller is shown. */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration();
            int position = player.getCurrentPosition();
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The buffer percentage is turned into a position on the same scale as the seek bar: a
            // duration of 200000 ms buffered at 50 gives 100000.
            seekBar.setSecondaryProgress(duration * player.getBufferPercentage() / 100);
            currentTime.setText(DateUtils.formatElapsedTime(position / 1000));
            totalTime.setText(DateUtils.formatElapsedTime(duration / 1000));
            // When the controller is hidden the chain stops here, and toggleVisibility posts it
            // again when it is shown.
            if (isShown()) {
                postDelayed(this, 1000);
            }
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        player = builder.player;
        // Attaching to this makes the inflated layout the controller's only content, so the
        // findViewById calls below search it.
        LayoutInflater.from(builder.activity).inflate(R.layout.video_controller, this, true);
        top = findViewById(R.id.controller_top);
        bottom = findViewById(R.id.controller_bottom);
        title = (TextView) findViewById(R.id.controller_title);
        currentTime = (TextView) findViewById(R.id.time_current);
        totalTime = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playPause = (Button) findViewById(R.id.btn_play_pause);
        lock = (Button) findViewById(R.id.btn_lock);
        scale = (Button) findViewById(R.id.btn_scale);
        // A single listener serves all seven controls; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_close, R.id.btn_lock, R.id.btn_previous, R.id.btn_play_pause,
                R.id.btn_next, R.id.btn_rotate, R.id.btn_scale}) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The updater's own setProgress calls arrive here with fromUser false, so only a
                // drag by the user seeks.
                if (fromUser) {
                    player.seekTo(progress);
                    currentTime.setText(DateUtils.formatElapsedTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        title.setText(builder.title);
        // Without a surface, or with every gesture disallowed, no touch listener is installed, so
        // taps on the video do not toggle the controls either.
        if (builder.surfaceView != null && (builder.brightnessGesture || builder.volumeGesture || builder.seekGesture)) {
            builder.surfaceView.setOnTouchListener(new GestureListener(builder));
        }
        // Posted, not run now: the player is prepared only after build() returns.
        startProgressUpdates();
    }

    public void setVideoTitle(String videoTitle) {
        title.setText(videoTitle);
    }

    public boolean isLocked() {
        return locked;
    }

    public void updatePlayPauseIcon() {
        playPause.setText(player.isPlaying() ? "Pause" : "Play");
    }

    /** Called when the video has completed: the controls go back to the start. */
    public void resetPlayback() {
        // Stops the once-a-second updates so the bar is not moved away from zero; pressing play
        // starts them again.
        removeCallbacks(progressUpdater);
        seekBar.setProgress(0);
        currentTime.setText(DateUtils.formatElapsedTime(0));
        updatePlayPauseIcon();
    }

    /** Shows the controls when they are hidden, and hides them when they are shown. */
    public void toggleVisibility() {
        // Hiding needs no extra step, because the updater stops rescheduling itself once the view
        // is no longer shown.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            startProgressUpdates();
        }
    }

    private void startProgressUpdates() {
        // Removing first means only one chain runs; without it each call would add another update
        // every second.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_lock:
                // Locking hides the top and bottom bars, and onScroll checks the flag to ignore
                // drags.
                locked = !locked;
                lock.setText(locked ? "Unlock" : "Lock");
                top.setVisibility(locked ? GONE : VISIBLE);
                bottom.setVisibility(locked ? GONE : VISIBLE);
                break;
            case R.id.btn_play_pause:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                    // The updates may have stopped through resetPlayback or hiding, so starting
                    // playback restarts them.
                    startProgressUpdates();
                }
                // Called after the action, so the label follows the player's new state.
                updatePlayPauseIcon();
                break;
            case R.id.btn_next:
                player.playNext();
                break;
            case R.id.btn_previous:
                player.playPrevious();
                break;
            case R.id.btn_rotate:
                player.toggleRotation();
                break;
            case R.id.btn_scale:
                // Wraps round: from ORIGINAL at index 3, (3 + 1) % 4 gives 0, back to FIT_SCREEN.
                scaleIndex = (scaleIndex + 1) % SCALE_MODES.length;
                scale.setText(SCALE_MODES[scaleIndex]);
                player.setScaleMode(SCALE_MODES[scaleIndex]);
                break;
            case R.id.btn_close:
                player.closePlayer();
                break;
        }
    }

    /**
     * A tap on the video shows or hides the controls. A drag picks its gesture from its first
     * move and sets the value from where the drag began: a full height for the whole brightness
     * or volume range, a full width for the whole video.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
        private final GestureDetector detector;
        private final AudioManager audioManager;
        private final boolean brightnessGesture, volumeGesture, seekGesture;
        /**
         * Both are set on a drag's first move and kept for the rest of the drag, so every step is
         * measured from the value at its start.
         */
        private int gesture, startValue;

        GestureListener(Builder builder) {
            detector = new GestureDetector(builder.activity, this);
            audioManager = (AudioManager) builder.activity.getSystemService(Context.AUDIO_SERVICE);
            brightnessGesture = builder.brightnessGesture;
            volumeGesture = builder.volumeGesture;
            seekGesture = builder.seekGesture;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // All touches on the surface go through the detector, which calls the callbacks below.
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true claims the touch, so the detector goes on to deliver the taps and
            // scrolls that follow.
            gesture = NO_GESTURE;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Taps are not checked against the lock, so they still show and hide the controls.
            toggleVisibility();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
            if (locked) {
                return false;
            }
            // Both are fractions of the controller's size; Y grows downward, so an upward drag
            // gives a positive up.
            float across = (move.getX() - down.getX()) / getWidth();
            float up = (down.getY() - move.getY()) / getHeight();
            if (gesture == NO_GESTURE) {
                // On a 1000 x 500 controller, a first move of 100 px right and 10 px up gives
                // across 0.1 and up 0.02, so the drag becomes a seek.
                if (Math.abs(across) > Math.abs(up)) {
                    gesture = SEEK;
                    startValue = player.getCurrentPosition();
                } else if (down.getX() < getWidth() / 2f) {
                    gesture = BRIGHTNESS;
                    // 128 is used when the system has no brightness value.
                    startValue = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                } else {
                    gesture = VOLUME;
                    startValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
            // The allow flags are checked on every move, so a drag whose kind is not allowed does
            // nothing for its whole length.
            if (gesture == SEEK && seekGesture) {
                // Across 0.25 of a 400000 ms video from 100000 seeks to 200000; the result is kept
                // within 0 and the duration.
                player.seekTo(clamp(startValue + Math.round(across * player.getDuration()), player.getDuration()));
            } else if (gesture == BRIGHTNESS && brightnessGesture
                    && (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(getContext()))) {
                // From 128, dragging up half the height adds 128 to give 256, which is clamped to
                // 255; from API 23 the write only happens when the app may write system settings.
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        clamp(startValue + Math.round(up * 255), 255));
            } else if (gesture == VOLUME && volumeGesture) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With a maximum of 15 and up 0.2, three steps are added; the flags argument 0
                // shows no system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, clamp(startValue + Math.round(up * max), max), 0);
            }
            return true;
        }

        private int clamp(int value, int max) {
            return Math.max(0, Math.min(value, max));
        }
    }
}
