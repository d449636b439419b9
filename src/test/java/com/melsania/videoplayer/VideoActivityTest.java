/*
 * Robolectric tests of VideoActivity, the grid of indexed videos. Each test first indexes three
 * files: a.mp4 (1024 bytes) and b.mp4 (2048) in Movies, and c.mp4 (3000) in Camera. A test then
 * opens the activity with no extras for all videos, or with a folder's path and name extras, and
 * drives the grid through item checks, its choice action mode, the dialogs that mode opens, and
 * item taps. open must run before a test reads activity or grid.
 */
package com.melsania.videoplayer;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.melsania.videoplayer.Activities.VideoActivity;
import com.melsania.videoplayer.Activities.VideoPlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards, so files made or
     * deleted in one test never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File movies;
    private VideoActivity activity;
    private GridView grid;

    @Before
    public void indexVideos() throws Exception {
        // AsyncTask background work now runs at once on the calling thread, so loads finish inside
        // setup(); what they post to the main looper still waits for an idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Must come before create, whose indexing inserts through the content resolver under the
        // "media" authority.
        MediaFiles.register();
        movies = new File(temp.getRoot(), "Movies");
        MediaFiles.create(RuntimeEnvironment.getApplication(), movies, "a.mp4", 1024);
        MediaFiles.create(RuntimeEnvironment.getApplication(), movies, "b.mp4", 2048);
        MediaFiles.create(RuntimeEnvironment.getApplication(), new File(temp.getRoot(), "Camera"), "c.mp4", 3000);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Runs the main-looper posts, such as the load's results, so the grid holds its items
        // before it is read.
        shadowOf(getMainLooper()).idle();
        grid = activity.findViewById(R.id.listview);
    }

    private void openMovies() {
        open(new Intent().putExtra("path", movies.getPath()).putExtra("name", "Movies"));
    }

    @Test
    public void withoutExtrasListsAllVideos() {
        // With no path extra, the title is "All Videos" and all three files of both folders
        // appear.
        open(new Intent());
        assertEquals("All Videos", activity.getTitle().toString());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void infoShowsOneVideoOrTheTotalOfSeveral() {
        openMovies();
        // Checking an item starts the grid's choice action mode, whose menu clickModeItem uses.
        grid.setItemChecked(0, true);
        clickModeItem(R.id.info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("a", text(dialog, R.id.video_title));
        assertEquals("a.mp4", text(dialog, R.id.video_name));
        assertEquals(new File(movies, "a.mp4").getPath(), text(dialog, R.id.video_path));
        assertEquals("video/mp4", text(dialog, R.id.video_mime));
        assertEquals("1.0 KB", text(dialog, R.id.video_size));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // Item 0 stays checked, so two are selected and info shows their total: 1024 + 2048 = 3072
        // bytes, shown as "3.0 KB".
        grid.setItemChecked(1, true);
        clickModeItem(R.id.info);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.total_selected));
        assertEquals("3.0 KB", text(dialog, R.id.video_size));
    }

    @Test
    public void deleteRemovesTheVideoOnlyOnConfirm() {
        openMovies();
        grid.setItemChecked(0, true);
        clickModeItem(R.id.delete);
        // Cancel keeps the file and leaves the mode open, so delete can be chosen again below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(new File(movies, "a.mp4").exists());

        clickModeItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The grid's data changes only on the main thread, after the file is deleted.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(movies, "a.mp4").exists());
        assertEquals(1, grid.getAdapter().getCount());
        // Deleting ends the action mode, which clears the grid's field.
        assertNull(ReflectionHelpers.getField(grid, "mChoiceActionMode"));
        // Reopened with all videos, only two remain, so the indexed row went along with the file.
        open(new Intent());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void tapOpensThePlayerWithTheFolderAsPlaylist() {
        openMovies();
        // Taps b.mp4: the playlist holds only Movies' two files, not Camera's, and the index
        // points at the tapped one.
        shadowOf(grid).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals(2, ((List<?>) info.getSerializable("video_list")).size());
    }

    @Test
    public void withoutWriteSettingsTapOpensTheSettingsScreen() {
        openMovies();
        // With the write-settings app op errored, the app counts as lacking that permission, so a
        // tap asks for it instead of playing.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(grid).performItemClick(0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        // Coming back with result code 0 (canceled) and still no permission gives the second
        // toast.
        shadowOf(activity).receiveResult(intent, 0, null);
        assertEquals("This permission is required.", ShadowToast.getTextOfLatestToast());
    }

    private void clickModeItem(int id) {
        // AbsListView keeps its action mode in this private field; it is null when no mode is
        // active.
        android.view.ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
