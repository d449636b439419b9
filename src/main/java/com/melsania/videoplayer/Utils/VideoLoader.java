/*
 * Queries the external video media store, sorted by file path, and turns each row into a VideoItem
 * with its date and duration already formatted. load groups those videos by their parent directory
 * into VideoFolder counts and sizes and keeps them in a list that getFolders hands out without
 * copying. getFolders is empty until load has run, and each later load refills that same list
 * object. deleteFolders finds each folder's direct videos and passes them to deleteVideos, which
 * removes both the file and its media-store row.
 */
package com.melsania.videoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import models.VideoFolder;
import models.VideoItem;

/**
 * Reads the device's videos from the media store, groups them by folder, and deletes them (the
 * files and their media-store rows).
 */
public class VideoLoader {

    /**
     * Also used by FileUriResolver to build a content Uri from a row id.
     */
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String DATA = MediaStore.Video.Media.DATA;
    /**
     * query reads the cursor by index, so this order is fixed: 0 is the path, 1 the title, 2 the
     * display name, 3 the date added, 4 the MIME type, 5 the resolution, 6 the duration and 7 the
     * size.
     */
    private static final String[] COLUMNS = {DATA, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    private final Context context;
    private final List<VideoFolder> folders = new ArrayList<>();

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Builds one folder for each folder that directly holds videos, with their count and total
     * size, in the order of the videos' paths.
     */
    public void load() {
        // LinkedHashMap keeps folders in the order first seen; since query sorts by path, folders
        // come out in path order.
        Map<String, VideoFolder> byPath = new LinkedHashMap<>();
        for (VideoItem video : getAllVideos()) {
            // For "/sdcard/Movies/a.mp4" the parent is "/sdcard/Movies", which is both the map key
            // and the folder's path.
            File parent = new File(video.getPath()).getParentFile();
            VideoFolder folder = byPath.get(parent.getPath());
            if (folder == null) {
                folder = new VideoFolder(parent.getName(), parent.getPath());
                byPath.put(parent.getPath(), folder);
            }
            folder.addVideo(video.getSizeBytes());
        }
        // Clearing and refilling, not replacing, keeps the list object that callers of getFolders
        // already hold.
        folders.clear();
        folders.addAll(byPath.values());
    }

    public List<VideoFolder> getFolders() {
        return folders;
    }

    public List<VideoItem> getAllVideos() {
        // A null selection returns every row of the video store.
        return query(null, null);
    }

    /**
     * The videos directly in the folder at path, not those of its subfolders.
     */
    public List<VideoItem> getVideosInFolder(String path) {
        List<VideoItem> videos = new ArrayList<>();
        // LIKE "path/%" also matches files in subfolders: for "/m" it returns "/m/a.mp4" and
        // "/m/sub/b.mp4", and the check below keeps only the first.
        for (VideoItem video : query(DATA + " LIKE ?", new String[]{path + "/%"})) {
            if (path.equals(new File(video.getPath()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    public void deleteVideos(List<VideoItem> videos) {
        for (VideoItem video : videos) {
            new File(video.getPath()).delete();
            // The row is deleted by its exact path, the same key that the query reads as column 0.
            context.getContentResolver().delete(VIDEOS, DATA + "=?", new String[]{video.getPath()});
        }
    }

    /**
     * Deletes the videos directly in each folder; the folders and their other files stay.
     */
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            deleteVideos(getVideosInFolder(path));
        }
    }

    private List<VideoItem> query(String selection, String[] selectionArgs) {
        List<VideoItem> videos = new ArrayList<>();
        // Sorting by DATA gives path order, which load relies on for the folder order.
        Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, selection, selectionArgs, DATA);
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return videos;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        while (cursor.moveToNext()) {
            // DATE_ADDED is in seconds, hence the multiplication by 1000; DURATION is in
            // milliseconds, so 95000 becomes 95 seconds and formatElapsedTime gives "01:35".
            videos.add(new VideoItem(cursor.getString(1), cursor.getString(2), cursor.getString(0),
                    dateFormat.format(new Date(cursor.getLong(3) * 1000)), cursor.getString(4),
                    cursor.getString(5), DateUtils.formatElapsedTime(cursor.getLong(6) / 1000),
                    cursor.getLong(7)));
        }
        cursor.close();
        return videos;
    }
}
