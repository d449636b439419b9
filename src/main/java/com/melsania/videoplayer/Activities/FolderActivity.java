/*
 * Lists the device's video folders, opens a folder's videos on tap, and offers a multi-select
 * action mode for showing folder details or deleting folders. A background task fills videoFolders
 * from VideoLoader and then builds the FolderAdapter on the main thread. The click and selection
 * listeners read that adapter and list, so they rely on a scan having finished. The selection is
 * tracked twice, as paths in selectedPaths and as folder objects in selectedFolders; the details
 * dialog reads the objects and the delete task reads the paths. An interstitial ad is requested at
 * start, shown after a folder is opened, and requested again whenever it is closed.
 */
package com.melsania.videoplayer.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsania.videoplayer.R;
import com.melsania.videoplayer.Utils.FileSizeFormatter;
import com.melsania.videoplayer.Utils.VideoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapters.FolderAdapter;
import models.VideoFolder;

public class FolderActivity extends AppCompatActivity {

    private ListView listView;
    private GridView gridView;
    private boolean isGridView = false;
    /**
     * Replaced as a whole by each LoadFoldersTask run. Item clicks index it by list position,
     * which lines up with the rows because the adapter is built from the list assigned here.
     */
    private List<VideoFolder> videoFolders = new ArrayList<>();
    /**
     * Null until the first LoadFoldersTask reaches onPostExecute. The multi-choice listener and
     * DeleteFoldersTask both dereference it.
     */
    private FolderAdapter adapter;
    private Handler handler = new Handler();
    private Runnable placeholderRunnable = new NoOpRunnable();
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_folders);
        interstitialAd = createInterstitialAd();
        loadAd();
        // Asked only while missing, so that the answer's rescan runs only after a scan without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        interstitialAd = createInterstitialAd();
        loadAd();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        // The scan starts before listView is assigned below. That is fine because onPostExecute is
        // posted to the main thread, so it cannot run until onCreate has returned and the views
        // are set.
        new LoadFoldersTask().execute();

        listView = (ListView) findViewById(R.id.listview1);
        gridView = (GridView) findViewById(R.id.listview);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        // In this mode a long press starts the action mode run by MultiChoiceListener, and each
        // checked row is then reported to it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener());
    }

    /**
     * Binds a new ad to the unit id from resources. The listener logs a failed load with its error
     * code. After the ad is closed it requests another, so one can be ready for the next folder
     * tap.
     */
    private InterstitialAd createInterstitialAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                String message = "onAdFailedToLoad: " + errorCode;
                Log.e("", message);
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

                loadAd();
            }
        });

        return interstitialAd;
    }

    /**
     * Loading is asynchronous, and showAd does nothing until it completes.
     */
    private void loadAd() {

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    /**
     * If no ad has finished loading, a folder tap just opens the folder with no ad.
     */
    private void showAd() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {

            interstitialAd.show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * The first scan may have run before the storage permission was granted, so the answer to the
     * request scans again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code, whether the permission was granted or not.
        new LoadFoldersTask().execute();
    }

    /**
     * Position i indexes videoFolders directly. The folder's path and name go to VideoActivity as
     * extras, and the ad is then shown over it.
     */
    class ItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
            intent.putExtra("path", videoFolders.get(i).getPath());
            intent.putExtra("name", videoFolders.get(i).getName());
            startActivity(intent);
            showAd();
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    class ItemLongClickListener implements ListView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            return false;
        }
    }

    /**
     * Holds the same items as selectedPaths, but as folder objects, so the details dialog can read
     * names, counts and sizes.
     */
    private List<VideoFolder> selectedFolders = new ArrayList<>();

    class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        /**
         * Counts checked rows for the title. For example, checking two rows and unchecking one
         * gives "1 selected".
         */
        private int selectedCount = 0;

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int i, long l, boolean checked) {

            if (checked) {
                ++selectedCount;
                // Each check adds the item to both selection lists, which keeps them in step.
                selectedPaths.add(((VideoFolder) adapter.getItem(i)).getPath());
                selectedFolders.add(((VideoFolder) adapter.getItem(i)));
            } else {
                selectedPaths.remove(((VideoFolder) adapter.getItem(i)).getPath());
                // remove(Object) drops the first equal element; the path above is removed by
                // string equality.
                selectedFolders.remove(adapter.getItem(i));
                --selectedCount;
            }
            // Keeps the adapter's own checked state in step with the list's, for drawing the rows.
            adapter.setItemChecked(i, checked);
            mode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            // A new action mode starts the title count and the selection from zero.
            selectedCount = 0;
            selectedFolders.clear();
            selectedPaths.clear();
            getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

            // False tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem menuItem) {

            int icId = menuItem.getItemId();
            View view;
            switch (icId) {
                // With exactly one folder selected, its name, path, video count and size are
                // shown. With any other count the dialog shows how many are selected and their
                // total size. For example, folders of 300 and 700 bytes give a total of 1000,
                // which is passed to FileSizeFormatter.
                case R.id.menu_details:

                    Button okButton;

                    if (selectedFolders.size() == 1) {

                        view = LayoutInflater.from(FolderActivity.this).inflate(R.layout.dialog_box_details_folder, null);

                        TextView FolderPath = (TextView) view.findViewById(R.id.folder_path);
                        TextView TotalVideos = (TextView) view.findViewById(R.id.total_videos);
                        TextView SizeText = (TextView) view.findViewById(R.id.size);
                        okButton = (Button) view.findViewById(R.id.btn_ok);

                        TextView title = (TextView) view.findViewById(R.id.folder_name);
                        title.setText(selectedFolders.get(0).getName());

                        FolderPath.setText(selectedFolders.get(0).getPath());
                        // Locale.US formats the count with ASCII digits on every device locale.
                        TotalVideos.setText(String.format(Locale.US, "%d", selectedFolders.get(0).getVideoCount()));
                        SizeText.setText(FileSizeFormatter.format(selectedFolders.get(0).getSize(), false));
                    } else {

                        view = LayoutInflater.from(FolderActivity.this).inflate(R.layout.dialog_box_details_multiple_folder, null);

                        TextView VideoSize = (TextView) view.findViewById(R.id.video_size);
                        okButton = (Button) view.findViewById(R.id.btn_ok);
                        TextView total_selected = (TextView) view.findViewById(R.id.total_selected);
                        total_selected.setText("" + selectedFolders.size());
                        // The sum is a long, matching the per-folder sizes added into it.
                        long totalSize = 0;
                        for (int i = 0; i < selectedFolders.size(); i++) {

                            totalSize += selectedFolders.get(i).getSize();
                        }
                        VideoSize.setText(FileSizeFormatter.format(totalSize, false));
                    }
                    // A bare dialog with no title and a transparent window background, so only the
                    // inflated layout's own drawing shows.
                    final Dialog dialog = new Dialog(FolderActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Hide the dialog's title divider if the platform has one
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    dialog.show();
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    break;
                // Only shows a confirmation. Nothing is deleted unless the confirm button is
                // pressed.
                case R.id.menu_delete:
                    selectedCount = 0;
                    view = LayoutInflater.from(FolderActivity.this).inflate(R.layout.dialog_box_delete, null);
                    final TextView text = (TextView) view.findViewById(R.id.message);
                    TextView title = (TextView) view.findViewById(R.id.title_text);
                    title.setText(getResources().getString(R.string.delete_folder));
                    text.setText(getResources().getString(R.string.this_will_delete_folder));
                    final Button confirmButton = (Button) view.findViewById(R.id.btn_ok);
                    Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);

                    final Dialog deleteDialog = new Dialog(FolderActivity.this);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteDialog.setContentView(view);
                    deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int deleteDividerId = deleteDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View deleteDivider = deleteDialog.findViewById(deleteDividerId);
                    if (deleteDivider != null) {
                        deleteDivider.setBackgroundColor(Color.TRANSPARENT);

                    }
                    deleteDialog.show();

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The task reads selectedPaths when it runs. Finishing the mode then
                            // calls onDestroyActionMode, which clears the adapter's highlight.
                            new DeleteFoldersTask().execute();
                            deleteDialog.dismiss();
                            mode.finish();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancelling only closes the dialog, so the action mode and its
                            // selection stay open.
                            deleteDialog.dismiss();
                        }
                    });
                default:
                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            // Only the adapter's highlight is cleared. selectedPaths and selectedFolders keep
            // their contents until the next onCreateActionMode, which lets a delete task that is
            // still running use them.
            adapter.clearSelection();
        }
    }

    /**
     * Its run method does nothing. It is the starting value of placeholderRunnable.
     */
    class NoOpRunnable implements Runnable {
        @Override
        public void run() {

        }
    }

    /**
     * Filled and emptied by MultiChoiceListener, and read by DeleteFoldersTask in both of its
     * steps.
     */
    private List<String> selectedPaths = new ArrayList<>();

    /**
     * Scans on a background thread, then builds a new adapter on the main thread. Each run
     * therefore replaces the previous adapter and any state it held.
     */
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {

            VideoLoader loader = new VideoLoader(FolderActivity.this);
            loader.load();
            // Written on the background thread and read in onPostExecute. AsyncTask runs
            // onPostExecute only after doInBackground has returned, so the new list is visible
            // there.
            videoFolders = loader.getFolders();
            return null;
        }

        protected void onPostExecute(Void result) {

            adapter = new FolderAdapter(FolderActivity.this, videoFolders);
            listView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    /**
     * Deletion uses the paths gathered in selectedPaths. The adapter drops them and the list is
     * redrawn in onPostExecute, on the main thread, once the background work has finished.
     */
    private class DeleteFoldersTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {

            VideoLoader loader = new VideoLoader(FolderActivity.this);
            // The deletion runs off the main thread. The list is only updated afterwards, in
            // onPostExecute.
            loader.deleteFolders(selectedPaths);
            return null;

        }

        protected void onPostExecute(Void result) {

            adapter.removeFolders(selectedPaths);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
