/*
 * Runs FolderActivity under Robolectric over three video files indexed through MediaFiles in a
 * temporary folder: Camera holds one and Movies holds two. AsyncTask work runs inline on the
 * calling thread, and idling the main looper then lets posted results reach the list before
 * anything is checked. The tests cover the permission request and a rescan once it is granted,
 * opening a folder in VideoActivity, the details dialog for one or several checked folders, and
 * delete with cancel and confirm. Folder positions follow path order, so Camera is row 0 and
 * Movies is row 1 until something is deleted.
 */
package com.melsania.videoplayer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import com.melsania.videoplayer.Activities.FolderActivity;
import com.melsania.videoplayer.Activities.VideoActivity;
import com.melsania.videoplayer.Utils.VideoLoader;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import models.VideoFolder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File camera, movies;
    private FolderActivity activity;
    private ListView list;

    @Before
    public void startWithTwoFolders() throws Exception {
        // Runs each AsyncTask's background work on the caller's thread, so no thread has to be
        // waited for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaFiles.register();
        camera = new File(temp.getRoot(), "Camera");
        movies = new File(temp.getRoot(), "Movies");
        // The sizes 3000, 1024 and 2048 bytes are chosen so that the totals below come out as
        // known KB figures.
        MediaFiles.create(RuntimeEnvironment.getApplication(), camera, "c.mp4", 3000);
        MediaFiles.create(RuntimeEnvironment.getApplication(), movies, "a.mp4", 1024);
        MediaFiles.create(RuntimeEnvironment.getApplication(), movies, "b.mp4", 2048);
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // Runs what the load posted to the main thread, so the adapter is filled before any
        // assertion.
        shadowOf(getMainLooper()).idle();
        list = activity.findViewById(R.id.listview1);
    }

    @Test
    public void startListsFoldersAndBackFinishes() throws Exception {
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Movies, since "Camera" sorts before "Movies" in path order.
        TextView detail = list.getAdapter().getView(1, null, list).findViewById(R.id.row_detail);
        assertEquals("2 videos", detail.getText().toString());
        // Videos that the scan could not read before the grant are listed once it comes.
        MediaFiles.create(activity, new File(temp.getRoot(), "Clips"), "d.mp4", 10);
        // Request code 1 with a grant makes the activity scan again, so it finds the new Clips
        // folder.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        // The back icon finishes the activity.
        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheFolderInVideoActivity() {
        // Tapping Movies should start VideoActivity with its path as the "path" extra.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(movies.getPath(), intent.getStringExtra("path"));
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Movies", videos.getTitle().toString());
        // Both videos directly in Movies show in the grid.
        assertEquals(2, ((android.widget.GridView) videos.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void detailsShowOneFolderOrTheTotalOfSeveral() {
        // Checking a row starts the list's action mode, whose menu the helpers below drive.
        list.setItemChecked(1, true);
        clickModeItem(R.id.menu_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Movies", text(dialog, R.id.folder_name));
        assertEquals(movies.getPath(), text(dialog, R.id.folder_path));
        assertEquals("2", text(dialog, R.id.total_videos));
        // 1024 + 2048 = 3072 bytes, which is 3.0 KB.
        assertEquals("3.0 KB", text(dialog, R.id.size));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        list.setItemChecked(0, true);
        assertEquals("2 selected", modeTitle());
        clickModeItem(R.id.menu_details);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("2", text(dialog, R.id.total_selected));
        // Camera's 3000 plus Movies' 3072 make 6072 bytes; 6072 / 1024 ≈ 5.93, shown as "5.9 KB".
        assertEquals("5.9 KB", text(dialog, R.id.video_size));
    }

    @Test
    public void deleteRemovesOnlyOnConfirmAndANewModeStartsEmpty() {
        list.setItemChecked(0, true);
        clickModeItem(R.id.menu_delete);
        // Cancelling must leave the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(new File(camera, "c.mp4").exists());

        // Camera is still checked, so the same folder is offered for deletion again.
        clickModeItem(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The shown list changes only on the main thread, after the files are deleted.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(camera, "c.mp4").exists());
        // Only Movies is left, now at row 0.
        assertEquals(1, list.getAdapter().getCount());
        // The media store keeps Movies' two videos; only Camera's rows went.
        assertEquals(2, new VideoLoader(activity).getAllVideos().size());

        // The deleted folder is not carried into the next mode's selection.
        list.setItemChecked(0, true);
        assertEquals("1 selected", modeTitle());
        clickModeItem(R.id.menu_details);
        assertEquals("Movies", text(ShadowDialog.getLatestDialog(), R.id.folder_name));
        assertEquals("Movies", ((VideoFolder) list.getAdapter().getItem(0)).getName());
    }

    private ActionMode mode() {
        // Reads the ListView's private field that holds the current choice action mode.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    private String modeTitle() {
        return mode().getTitle().toString();
    }

    private void clickModeItem(int id) {
        // Runs the mode's menu item as if it were tapped.
        mode().getMenu().performIdentifierAction(id, 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
