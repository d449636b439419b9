/*
 * Plays a video full screen, either alone or as part of a playlist. onCreate reads either a
 * "video_info" bundle (a serialized list plus a start index) or a plain data URI. When the surface
 * exists, surfaceCreated calls startPlayer to build the MediaPlayer and VideoControllerView, and
 * onPrepared then sizes, orients and starts playback. The activity serves as the controller's
 * PlayerControl, forwarding play, pause, seek, scale and rotation to mediaPlayer and surfaceView.
 * playNext and playPrevious move currentIndex and reuse the player through playCurrent. Leaving
 * through Back or closePlayer releases the player, shows adProgressLayout and loads an
 * interstitial ad.
 */
package com.melsania.videoplayer.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melsania.videoplayer.R;
import com.melsania.videoplayer.Utils.FileUriResolver;
import com.melsania.videoplayer.VideoPlayer.ResizeSurfaceView;
import com.melsania.videoplayer.VideoPlayer.ScreenSizeHelper;
import com.melsania.videoplayer.VideoPlayer.VideoControllerView;

import models.VideoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, VideoControllerView.PlayerControl {


    /**
     * This activity's own player, kept until releasePlayer or onBackPressed nulls it.
     * surfaceCreated and playCurrent treat null as "build a new player".
     */
    public MediaPlayer mediaPlayer;
    /**
     * Taken from the current playlist item. When the activity is opened with a plain data URI, it
     * stays null and only videoUri is set.
     */
    public String videoPath;
    public Uri videoUri;
    InterstitialAd interstitialAd;
    RelativeLayout adProgressLayout;
    VideoControllerView controls;
    ResizeSurfaceView surfaceView;
    /**
     * Set by onCompletion and cleared by start and onPrepared.
     */
    private boolean completed;
    private RelativeLayout videoContainer;
    private View loadingView;
    /**
     * Stays 0 until onPrepared, and onConfigurationChanged skips resizing while either dimension
     * is 0.
     */
    private int videoHeight;
    /**
     * Starts at FIT_SCREEN, is changed through setScaleMode, and is reapplied when the
     * configuration changes.
     */
    private String videoTitle, scaleMode = ResizeSurfaceView.FIT_SCREEN;
    private int videoWidth;
    /**
     * Stays empty when the activity is opened with a plain URI, so playNext and playPrevious then
     * do nothing.
     */
    private List<VideoItem> playlist = new ArrayList<>();
    private int currentIndex;

    /**
     * onAdLoaded hides adProgressLayout and shows the ad only when it is loaded. onError logs and
     * hides the layout after 2000 ms.
     */
    private void loadInterstitialAd() {
        // The placement id comes from a string resource. The ad is shown only from onAdLoaded,
        // after this method returns.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null) {
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // Runs on the main thread, where the listener is called, and hides the overlay
                // after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

    }

    /**
     * Creates a fresh MediaPlayer and controller. An error from setDataSource is logged and leaves
     * the player unprepared. prepare() blocks the calling thread until the source is ready.
     */
    private void startPlayer() {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // A new controller is built on each call and attached to videoSurfaceContainer, with
        // brightness, volume and seek gestures turned on.
        controls = new VideoControllerView.Builder(this, this).withTitle(videoTitle).withSurfaceView(surfaceView).allowBrightnessGesture(true).allowVolumeGesture(true).allowSeekGesture(true).build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        try {
            // The stream type is set before prepare, as MediaPlayer requires.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, this.videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (mediaPlayer != null) {
            // The display is attached before prepare, so frames go to this surface.
            mediaPlayer.setDisplay(this.surfaceView.getHolder());

            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the item at currentIndex. If there is no player yet, startPlayer builds one. Otherwise
     * reset returns the existing player to the idle state, where setDataSource is allowed again,
     * and it is prepared synchronously.
     */
    private void playCurrent() {
        videoPath = playlist.get(currentIndex).getPath();
        videoTitle = playlist.get(currentIndex).getTitle();
        videoUri = FileUriResolver.getUri(this, new File(videoPath));
        controls.setVideoTitle(videoTitle);
        if (mediaPlayer == null) {
            startPlayer();
            return;
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(this, this.videoUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset, release and null, in that order, so the getters fall back to their defaults and
     * surfaceCreated builds a new player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Wraps around: in a three-item list at index 2, the next video is index 0. An empty list
     * leaves everything as it is.
     */
    public void playNext() {
        if (playlist.size() != 0) {
            if (currentIndex + 1 < playlist.size()) {
                currentIndex++;
                playCurrent();
                return;
            }
            currentIndex = 0;
            playCurrent();
        }
    }

    /**
     * A video can be sought while it plays, while it is paused and after it completes.
     */
    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
        // Fits the video against the full screen in pixels, unlike onVideoSizeChanged, which uses
        // the container's size.
        surfaceView.adjustSize(ScreenSizeHelper.getScreenWidth(this, "pixel"), ScreenSizeHelper.getScreenHeight(this, "pixel"), videoWidth, videoHeight, scaleMode);
    }

    /**
     * Does not wrap: at index 0 it stays at 0 and restarts the first video.
     */
    public void playPrevious() {
        if (playlist.size() != 0) {
            if (currentIndex - 1 >= 0) {
                currentIndex--;
                playCurrent();
                return;
            }
            currentIndex = 0;
            playCurrent();
        }
    }

    @Override
    public int getBufferPercentage() {
        // Always reports no buffering progress.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 here, and false in isPlaying, once the player is released, so the controller
        // can keep polling without a player.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        // Pauses only while playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    public boolean isPortrait() {
        // Reads the requested orientation, not the current one. An unspecified request therefore
        // counts as landscape here, so toggleRotation then asks for portrait.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void toggleRotation() {
        setRequestedOrientation(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void closePlayer() {
        releasePlayer();
        adProgressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        loadInterstitialAd();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the controller is missing or locked. Otherwise it stops and
        // releases the player and nulls controls, so surfaceDestroyed calls releasePlayer instead
        // of pause.
        if (controls != null) {
            if (!controls.isLocked()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                controls = null;
                adProgressLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 5000);
                loadInterstitialAd();
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        completed = true;
        // The player is kept rather than released, so start or seekTo can replay the finished
        // video.
        controls.resetPlayback();
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Refits the surface after a rotation, using the current scaleMode.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.adjustSize(ScreenSizeHelper.getScreenWidth(this, "pixel"), ScreenSizeHelper.getScreenHeight(this, "pixel"), videoWidth, videoHeight, scaleMode);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // Uses the keys VideoActivity writes. An empty path calls finish, but the rest of onCreate
        // still runs.
        Bundle bundleExtra = getIntent().getBundleExtra("video_info");
        if (bundleExtra != null) {
            playlist = (List) bundleExtra.getSerializable("video_list");
            currentIndex = bundleExtra.getInt("video_index");
            videoPath = playlist.get(currentIndex).getPath();
            videoTitle = playlist.get(currentIndex).getTitle();
            if (videoPath != null && !videoPath.isEmpty()) {
                videoUri = FileUriResolver.getUri(this, new File(videoPath));
            } else {
                finish();
            }
        } else {
            // Opened with a data URI from another app, so the playlist stays empty.
            this.videoUri = getIntent().getData();
        }

        this.surfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        this.videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        this.loadingView = findViewById(R.id.loading);
        // The surface callback calls startPlayer once the surface exists, since the player needs a
        // display.
        this.surfaceView.getHolder().addCallback(this);
        // Tapping the video area shows or hides the controller.
        this.videoContainer.setOnClickListener(new ControlsClickListener());
        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        // The overlay stays hidden until the user leaves through Back or closePlayer.
        adProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Releases the player when the activity goes without Back, so that no later player takes it on.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();
        // A wider-than-tall video asks for landscape. Any other shape, square included, asks for
        // portrait.
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.mediaPlayer.start();
        // Updated after start, so the icon shows the playing state.
        controls.updatePlayPauseIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The activity consumes no touches. Gestures are handled by the controller.
        return false;
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // The event carries the new size, which may come before onPrepared stores the dimensions.
        if (width > 0 && height > 0) {
            // Always fits with FIT_SCREEN into the container, whatever scaleMode is.
            surfaceView.adjustSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), ResizeSurfaceView.FIT_SCREEN);
            surfaceView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * On the first creation, builds the player. When the surface is created again, it reattaches
     * the surviving player and resumes it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer == null) {
            startPlayer();
            return;
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.start();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // A null controls means Back has already run, so the player is released. Otherwise it is
        // only paused, so that surfaceCreated can resume it.
        if (controls == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    class ControlsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            controls.toggleVisibility();
        }
    }
}
