/*
 * Tests VideoLoader against real indexed files, and FileSizeFormatter's choice of unit. The first
 * test puts a.mp4 (1000 bytes) and b.mp4 (3000) in Movies and c.mp4 (500) in Movies/Sub. A video
 * then belongs only to its direct parent: two folders result, and Movies counts 2 videos and 4000
 * bytes, not 3 and 4500. The loader is loaded before it is queried or asked to delete.
 */
package com.melsania.videoplayer;

import android.content.Context;

import com.melsania.videoplayer.Utils.FileSizeFormatter;
import com.melsania.videoplayer.Utils.VideoLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import models.VideoFolder;
import models.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void groupsVideosByTheFolderThatHoldsThemDirectly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaFiles.register();
        File movies = new File(temp.getRoot(), "Movies");
        MediaFiles.create(context, movies, "a.mp4", 1000);
        MediaFiles.create(context, movies, "b.mp4", 3000);
        File nested = MediaFiles.create(context, new File(movies, "Sub"), "c.mp4", 500);
        VideoLoader loader = new VideoLoader(context);
        loader.load();
        List<VideoFolder> folders = loader.getFolders();
        assertEquals(2, folders.size());
        // The test does not rely on the order of the folders, so Movies is picked by name.
        VideoFolder moviesFolder = folders.get(folders.get(0).getName().equals("Movies") ? 0 : 1);
        assertEquals(movies.getPath(), moviesFolder.getPath());
        assertEquals(2, moviesFolder.getVideoCount());
        // 1000 + 3000 bytes; c.mp4's 500 belong to Sub.
        assertEquals(4000, moviesFolder.getSize());
        assertEquals(2, loader.getVideosInFolder(movies.getPath()).size());

        // Deleting a folder deletes its own videos, files and rows, and not its subfolder's.
        loader.deleteFolders(Collections.singletonList(movies.getPath()));
        assertFalse(new File(movies, "a.mp4").exists());
        // c.mp4 in Sub survives, and after the delete it is the only video the loader lists.
        assertTrue(nested.exists());
        List<VideoItem> left = loader.getAllVideos();
        assertEquals(1, left.size());
        assertEquals(nested.getPath(), left.get(0).getPath());
    }

    @Test
    public void sizesAreShownInTheirLargestWholeUnit() {
        // Below 1024 bytes the size stays in bytes; 1536 / 1024 gives 1.5 KB.
        assertEquals("999 B", FileSizeFormatter.format(999, false));
        assertEquals("1.5 KB", FileSizeFormatter.format(1536, false));
        assertEquals("1.0 MB", FileSizeFormatter.format(1024 * 1024, false));
        assertEquals("3.0 GB", FileSizeFormatter.format(3L * 1024 * 1024 * 1024, false));
        // With true, 1000 bytes already make 1.0 KB, where the false cases above step up at
        // multiples of 1024.
        assertEquals("1.0 KB", FileSizeFormatter.format(1000, true));
    }
}
