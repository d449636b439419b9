/*
 * Robolectric tests of VideoPlayActivity: playing from the grid or from a VIEW intent, the
 * controls, scale modes, touch drags, the lock, and release on back or close. Setup indexes a.mp4
 * and b.mp4 (1000 bytes each) in Movies and registers each as a 10000 ms media that prepares with
 * no delay. play() then does the device's part: it fires the surface callbacks and reports a
 * 1920x1080 video. Tests read the activity's mediaPlayer field directly, and it is null after
 * release.
 */
package com.melsania.videoplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsania.videoplayer.Activities.VideoActivity;
import com.melsania.videoplayer.Activities.VideoPlayActivity;
import com.melsania.videoplayer.Utils.FileUriResolver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File movies;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity player;

    @Before
    public void indexTwoVideos() throws Exception {
        // AsyncTask work runs on the calling thread, so the grid that playFromGrid opens loads
        // inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaFiles.register();
        movies = new File(temp.getRoot(), "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File file = MediaFiles.create(RuntimeEnvironment.getApplication(), movies, name, 1000);
            // ShadowMediaPlayer keys media info by data source, here the Uri that FileUriResolver
            // gives for the file; another Uri for the same file needs its own entry, as the VIEW
            // test adds.
            addMediaInfo(FileUriResolver.getUri(RuntimeEnvironment.getApplication(), file));
        }
    }

    private static void addMediaInfo(Uri uri) {
        // 10000 is the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Taps the first video of the folder's grid and plays the intent that the tap starts. */
    private void playFromGrid() {
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("path", movies.getPath()).putExtra("name", "Movies")).setup().get();
        shadowOf(getMainLooper()).idle();
        // Item 0 is a.mp4, as the titles checked in the tests show.
        shadowOf((android.widget.GridView) videos.findViewById(R.id.listview)).performItemClick(0);
        // The player is built from the very intent the tap started, so its extras are those the
        // grid sent.
        play(shadowOf(videos).getNextStartedActivity());
    }

    /**
     * Starts the player; the device then creates the surface, and the video is 1920x1080, a size
     * that it reports before the video is prepared.
     */
    private void play(Intent intent) {
        // setup() takes the player through create, start and resume.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        player = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        // Iterates over a copy, since a callback may change the holder's list while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The shadow's own fields answer getVideoWidth and getVideoHeight, so they match the size
        // passed to the listener below.
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 1080);
        player.onVideoSizeChanged(player.mediaPlayer, 1920, 1080);
        // Runs what preparation and the callbacks posted, so playback is under way when a test
        // checks it.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Idles so the updates a click posts are on screen before a test checks them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playsFromTheGridInTheVideosShapeWithItsControls() {
        playFromGrid();
        assertTrue(player.mediaPlayer.isPlaying());
        // A 1920x1080 video is wider than tall, so the player asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("a", text(R.id.controller_title));
        assertEquals("Pause", text(R.id.btn_play_pause));
        // 10000 ms shown as minutes and seconds: 00:10.
        assertEquals("00:10", text(R.id.time_total));
        View container = player.findViewById(R.id.video_container);
        // The surface keeps the video's shape across the container's width: a 480-pixel container
        // gives 1080 × 480 / 1920 = 270.
        assertEquals(Math.round(1080f * container.getWidth() / 1920),
                player.findViewById(R.id.videoSurface).getLayoutParams().height);
        // 3.5 s of play shows as 00:03, since the time keeps only whole seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", text(R.id.time_current));

        click(R.id.btn_play_pause);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals("Play", text(R.id.btn_play_pause));
        click(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }

    @Test
    public void playsTheUriOfTheIntentWithItsOwnPlayer() {
        // The system destroys the player of an earlier video without Back.
        playFromGrid();
        MediaPlayer first = player.mediaPlayer;
        // Takes the first activity through its end without Back; the shadow's END state shows its
        // player was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        Uri uri = Uri.fromFile(new File(movies, "b.mp4"));
        // A file Uri is not the Uri registered in setup, so it gets its own media info.
        addMediaInfo(uri);
        play(new Intent(Intent.ACTION_VIEW, uri));
        // The new activity plays with a new MediaPlayer, not the released one.
        assertNotSame(first, player.mediaPlayer);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void anUnreadableVideoStaysUnpreparedAndBackStillWorks() {
        // Runs for each MediaPlayer created from here on; EMULATE makes calls in a wrong state
        // behave as on a device rather than throw.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // As on a device, a player without a source reports no duration.
            ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
        });
        Uri uri = Uri.fromFile(new File(movies, "gone.mp4"));
        // Setting this Uri as the source throws, so the player never becomes prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new IOException("No such file"));
        play(new Intent(Intent.ACTION_VIEW, uri));
        assertFalse(player.mediaPlayer.isPlaying());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextWrapsToTheFirstAndPreviousStopsAtTheFirst() {
        playFromGrid();
        click(R.id.btn_next);
        assertEquals("b", text(R.id.controller_title));
        assertTrue(player.mediaPlayer.isPlaying());
        // From b, the last of two videos, next wraps to a.
        click(R.id.btn_next);
        assertEquals("a", text(R.id.controller_title));
        // At the first video, previous stays on a and keeps it playing.
        click(R.id.btn_previous);
        assertEquals("a", text(R.id.controller_title));
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void completionResetsTheControls() {
        playFromGrid();
        // 11 s runs past the 10 s end, so completion has been handled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Play", text(R.id.btn_play_pause));
        assertEquals(0, ((android.widget.SeekBar) player.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("00:00", text(R.id.time_current));
    }

    @Test
    public void scaleModesResizeTheSurface() {
        playFromGrid();
        View surface = player.findViewById(R.id.videoSurface);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;
        // Crop scales by the larger ratio so the video covers the screen: on 480x800, max(0.25,
        // 0.74) gives 1422x800.
        float cover = Math.max(width / 1920f, height / 1080f);
        click(R.id.btn_scale);
        assertEquals("Crop", text(R.id.btn_scale));
        assertEquals(Math.round(1920 * cover), surface.getLayoutParams().width);
        assertEquals(Math.round(1080 * cover), surface.getLayoutParams().height);
        // The second mode stretches the surface to the screen's exact size.
        click(R.id.btn_scale);
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);
        // The third shows the video at its own 1920 pixels.
        click(R.id.btn_scale);
        assertEquals(1920, surface.getLayoutParams().width);
        click(R.id.btn_scale);
        assertEquals("Fit Screen", text(R.id.btn_scale));
        // Fit Screen scales by the smaller ratio: on 480x800, min(0.25, 0.74) gives 480x270, the
        // whole video inside the screen.
        float fit = Math.min(width / 1920f, height / 1080f);
        assertEquals(Math.round(1080 * fit), surface.getLayoutParams().height);
    }

    @Test
    public void aTapOnTheVideoHidesAndShowsTheControls() {
        playFromGrid();
        // The parent of the top bar is the panel that a tap hides and shows.
        View controls = (View) player.findViewById(R.id.controller_top).getParent();
        click(R.id.video_container);
        assertEquals(View.GONE, controls.getVisibility());
        click(R.id.video_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void dragsSetBrightnessVolumeAndPositionButNotWhileLocked() {
        playFromGrid();
        View surface = player.findViewById(R.id.videoSurface);
        AudioManager audio = player.getSystemService(AudioManager.class);
        // Volume and brightness start at 0, so any rise from a drag shows up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        int width = surface.getWidth(), height = surface.getHeight();

        click(R.id.btn_lock);
        // An upward drag on the left quarter; while locked it leaves brightness at 0.
        drag(surface, width / 4f, height * 0.8f, width / 4f, height * 0.2f);
        assertEquals(0, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        click(R.id.btn_lock);

        // Unlocked, the left side raises brightness and leaves volume alone.
        drag(surface, width / 4f, height * 0.8f, width / 4f, height * 0.2f);
        assertNotEquals(0, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The right side of the surface sets the volume.
        drag(surface, width * 0.75f, height * 0.8f, width * 0.75f, height * 0.2f);
        assertNotEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A horizontal drag across half the width seeks forward by at least 4 of the 10 s.
        drag(surface, 0, height / 2f, width / 2f, height / 2f);
        assertTrue(player.mediaPlayer.getCurrentPosition() >= 4000);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One gesture: DOWN at time, four MOVEs 10 ms apart that each cover a quarter of the
        // distance, then UP at 50 ms; from 0.8 to 0.2 of the height, each move goes 0.15 of it.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        // Idles so what the gesture posted is applied before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void lockBlocksBackAndBackReleasesThePlayer() {
        playFromGrid();
        click(R.id.btn_lock);
        // Locked, the button offers Unlock and back is ignored.
        assertEquals("Unlock", ((Button) player.findViewById(R.id.btn_lock)).getText().toString());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        click(R.id.btn_lock);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Back releases the player and clears the field, then shows the ad progress.
        assertNull(player.mediaPlayer);
        View adProgress = player.findViewById(R.id.ll_Ad_Progress);
        assertEquals(View.VISIBLE, adProgress.getVisibility());
        // The stand-in ad fails to load, and the player hides the ad progress 2 s later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, adProgress.getVisibility());
    }

    @Test
    public void closeReleasesThePlayerAndFinishes() {
        playFromGrid();
        // Close releases the player as back does, and finishes.
        click(R.id.btn_close);
        assertNull(player.mediaPlayer);
        assertTrue(player.isFinishing());
    }
}
