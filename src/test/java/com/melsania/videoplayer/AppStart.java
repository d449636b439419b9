package com.melsania.videoplayer;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsania.videoplayer.Activities.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: what Android does on a phone. It registers the
 * stand-in media store, indexes the video files under the folder given as -Dvideos, launches
 * FolderActivity, lets its load finish and prints the rows that the list shows.
 * Run: mvn -q test -Dtest=AppStart -Dvideos=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaFiles.register();
        try (Stream<Path> files = Files.walk(new File(System.getProperty("videos", ".")).toPath())) {
            files.filter(Files::isRegularFile).forEach(path -> MediaFiles.index(RuntimeEnvironment.getApplication(), path.toFile()));
        }
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview1);
        ListAdapter adapter = list.getAdapter();
        System.out.println(activity.getTitle() + ": " + adapter.getCount() + " folders");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.row_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.row_detail)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.row_size)).getText());
        }
    }
}
