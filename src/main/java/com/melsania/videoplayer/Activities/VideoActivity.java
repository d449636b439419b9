/*
 * Shows the videos of one folder, or all videos, in a grid, and lets the user play, inspect or
 * delete them. LoadVideosTask reads the list from VideoLoader off the main thread, and then builds
 * VideoAdapter on the main thread. Tapping a cell opens VideoPlayActivity with the whole list and
 * the tapped position. A long press starts a multi-choice action mode, in which
 * VideoMultiChoiceListener keeps selectedVideos in step with the adapter's checked state. Its menu
 * either shows a details dialog or asks for confirmation and runs DeleteVideosTask, which works on
 * that same selectedVideos list.
 */
package com.melsania.videoplayer.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.VideoAdapter;
import models.VideoItem;

import com.melsania.videoplayer.R;
import com.melsania.videoplayer.Utils.FileSizeFormatter;
import com.melsania.videoplayer.Utils.VideoLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    /**
     * Only the grid is used: onCreate hides listView, and the adapter and listeners are attached
     * to gridView alone.
     */
    private GridView gridView;
    private ListView listView;
    /**
     * Stays null until LoadVideosTask.onPostExecute creates it, so the listeners below can reach
     * it only once cells are on screen.
     */
    private VideoAdapter adapter;
    /**
     * Filled from the intent extras "path" and "name". When both are null, LoadVideosTask loads
     * every video instead of a single folder.
     */
    private String folderPath, videoTitle;
    /**
     * Items checked in the current action mode, in the order they were checked. The details dialog
     * and DeleteVideosTask both read it.
     */
    private List<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * Replaced as a whole by LoadVideosTask. The same list object is given to the adapter and
     * serialized into the player intent, so a tap position indexes into it.
     */
    private List<VideoItem> videos = new ArrayList<>();
    /**
     * Set only when Delete is chosen, so that DeleteVideosTask can finish the mode after the files
     * are gone.
     */
    private ActionMode actionMode;
    private Handler handler = new Handler();
    private Runnable placeholderTask = new NoOpRunnable();


    /**
     * Runs after the user returns from the write-settings screen opened by VideoItemClickListener
     * with request code 0. It checks neither code; it only re-reads the permission and shows a
     * toast if it is still denied. Playback does not resume, so the user must tap the video again.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean settingsCanWrite = Settings.System.canWrite(this);
        if (!settingsCanWrite) {
            Toast.makeText(this, "This permission is required.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_folders);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folderPath = bundle.getString("path");
            videoTitle = bundle.getString("name");
        }
        // The back icon goes through onBackPressed, so it behaves the same as the system Back key.
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.onBackPressed();
            }
        });
        gridView = (GridView) findViewById(R.id.listview);
        listView = (ListView) findViewById(R.id.listview1);
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        if (videoTitle != null) {
            setTitle(videoTitle);
        }
        // onPostExecute is posted to the main thread and runs after onCreate returns, so the
        // listeners set below are already in place when the adapter appears.
        new LoadVideosTask().execute();
        gridView.setOnItemClickListener(new VideoItemClickListener());
        // With the modal choice mode, a long press starts the action mode and routes every check
        // change to VideoMultiChoiceListener.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new VideoMultiChoiceListener());
    }

    @Override
    public void onPause() {
        // Finishing the mode calls onDestroyActionMode, which clears the adapter's checks, so no
        // selection is left over when the user comes back.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set on every resume, so a title changed elsewhere is restored. Without a "name" extra it
        // falls back to "All Videos".
        setTitle(videoTitle != null ? videoTitle : "All Videos");
        super.onResume();
    }

    /**
     * Deletes the selected files through VideoLoader. onPostExecute then drops them from the
     * adapter on the main thread, redraws the grid and finishes the stored action mode, and
     * onDestroyActionMode clears the selection.
     */
    private class DeleteVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            new VideoLoader(VideoActivity.this).deleteVideos(selectedVideos);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The grid drops exactly the items that were deleted in the background, because both
            // steps read the same list.
            adapter.removeVideos(selectedVideos);
            adapter.notifyDataSetChanged();
            actionMode.finish();
            super.onPostExecute(result);
        }
    }

    class NoOpRunnable implements Runnable {

        @Override
        public void run() {
        }
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            // Only when both extras are missing are all videos loaded. If just the name is given,
            // getVideosInFolder still receives folderPath, which is then null.
            if (folderPath == null && videoTitle == null) {
                videos = new VideoLoader(VideoActivity.this).getAllVideos();
            } else {
                videos = new VideoLoader(VideoActivity.this).getVideosInFolder(folderPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is built on the main thread, after the background load has replaced
            // videos.
            adapter = new VideoAdapter(VideoActivity.this, videos);
            gridView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * On Android M and later, opening the player needs permission to write system settings.
     * Without it, the listener opens the ACTION_MANAGE_WRITE_SETTINGS screen for this package and
     * returns without starting playback. Below M there is no check.
     */
    class VideoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent;
            Bundle bundle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Settings.System.canWrite(VideoActivity.this)) {
                    intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                    bundle = new Bundle();
                } else {
                    Toast.makeText(VideoActivity.this, "Permission is required", Toast.LENGTH_SHORT).show();
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.setData(Uri.parse("package:" + VideoActivity.this.getPackageName()));
                    startActivityForResult(settingsIntent, 0);
                    return;
                }
            } else {
                intent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                bundle = new Bundle();
            }
            bundle.putInt("video_index", i);
            // The list is cast to Serializable, so its concrete type must implement it, or the
            // cast throws. VideoPlayActivity reads the "video_info" bundle and both keys back.
            bundle.putSerializable("video_list", (Serializable) videos);
            intent.putExtra("video_info", bundle);
            startActivity(intent);
        }
    }

    class VideoMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        /**
         * Mirrors the size of selectedVideos and is used only for the mode's title.
         */
        private int selectedCount = 0;

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Delete opens the confirmation dialog and Info opens the details dialog. Any other
            // item falls through to the final return false.
            if (menuItem.getItemId() != R.id.delete) {
                if (menuItem.getItemId() == R.id.info) {
                    View layout;
                    TextView title, video_size, name, path, date_added, mine_type, total_selected, resolution, duration;
                    FloatingActionButton ok;
                    String size;
                    // Exactly one selected item gets the full details layout. Any other count gets
                    // the summary layout with a count and a total size.
                    if (selectedVideos.size() == 1) {
                        layout = LayoutInflater.from(VideoActivity.this).inflate(R.layout.dialog_box_details_video, null);
                        title = (TextView) layout.findViewById(R.id.video_title);
                        name = (TextView) layout.findViewById(R.id.video_name);
                        path = (TextView) layout.findViewById(R.id.video_path);
                        date_added = (TextView) layout.findViewById(R.id.video_date_added);
                        mine_type = (TextView) layout.findViewById(R.id.video_mime);
                        resolution = (TextView) layout.findViewById(R.id.video_resolution);
                        duration = (TextView) layout.findViewById(R.id.video_duration);
                        video_size = (TextView) layout.findViewById(R.id.video_size);
                        ok = (FloatingActionButton) layout.findViewById(R.id.btn_ok);
                        // A null entry shows only a toast with the count, and the dialog is still
                        // shown with empty fields.
                        if (selectedVideos.get(0) == null) {
                            Toast.makeText(VideoActivity.this, "Size " + selectedVideos.size(), Toast.LENGTH_SHORT).show();
                        } else {
                            title.setText(selectedVideos.get(0).getTitle());
                            name.setText(selectedVideos.get(0).getName());
                            path.setText(selectedVideos.get(0).getPath());
                            date_added.setText(selectedVideos.get(0).getDateAdded());
                            mine_type.setText(selectedVideos.get(0).getMimeType());
                            resolution.setText(selectedVideos.get(0).getResolution());
                            duration.setText(selectedVideos.get(0).getDuration());
                            size = selectedVideos.get(0).getFormattedSize();
                            video_size.setText(size);
                        }
                    } else {
                        layout = LayoutInflater.from(VideoActivity.this).inflate(R.layout.dialog_box_details_multiple_video, null);
                        video_size = (TextView) layout.findViewById(R.id.video_size);
                        ok = (FloatingActionButton) layout.findViewById(R.id.btn_ok);
                        total_selected = (TextView) layout.findViewById(R.id.total_selected);
                        total_selected.setText("" + selectedVideos.size());
                        // Sums the raw byte sizes before formatting. For example, items of
                        // 1,000,000 and 500,000 bytes give 1,500,000, which is passed to
                        // FileSizeFormatter.format with false.
                        long totalSize = 0;
                        for (VideoItem v : selectedVideos) {
                            totalSize += v.getSizeBytes();
                        }
                        size = FileSizeFormatter.format(totalSize, false);
                        video_size.setText(size);
                    }
                    final Dialog dialog = new Dialog(VideoActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(layout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // remove title divider
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog.show();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The mode is not finished, so the selection survives after the details dialog
                    // is dismissed.
                    return false;
                }
            } else {


                View layout = LayoutInflater.from(VideoActivity.this).inflate(R.layout.dialog_box_delete, null);
                TextView message = (TextView) layout.findViewById(R.id.message);
                TextView title = (TextView) layout.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button ok = (Button) layout.findViewById(R.id.btn_ok);
                Button cancel = (Button) layout.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(VideoActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                // remove title divider
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }

                dialog.show();


                // Stored before the dialog's buttons can fire. Cancel only dismisses the dialog
                // and leaves the mode, and its selection, active.
                VideoActivity.this.actionMode = actionMode;
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task starts before the dialog closes, and it reads selectedVideos as
                        // it stands when it runs.
                        new DeleteVideosTask().execute();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Each new mode starts from an empty selection. This is the only place selectedVideos
            // is cleared.
            selectedCount = 0;
            selectedVideos.clear();
            getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clears only the adapter's checked state. selectedVideos keeps its items until the
            // next onCreateActionMode.
            adapter.clearSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int i, long id, boolean checked) {
            // Keeps the list, the count and the adapter in step. For example, checking positions 3
            // and 5 and then unchecking 3 leaves only item 5 and the title "1 selected".
            if (checked) {
                selectedVideos.add((VideoItem) adapter.getItem(i));
                selectedCount++;
            } else {
                selectedVideos.remove(adapter.getItem(i));
                selectedCount--;
            }
            adapter.setItemChecked(i, checked);
            actionMode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }
}
