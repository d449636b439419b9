package com.melsania.videoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import mediastore.MediaStoreProvider;

/**
 * The device's part for the start and the tests: registers the stand-in media store and indexes
 * real video files in it.
 */
public final class MediaFiles {

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Indexes the file if its name is a video's: path, names, size, date and MIME type. */
    public static void index(Context context, File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null || !mimeType.startsWith("video/")) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.TITLE, file.getName().substring(0, file.getName().lastIndexOf('.')));
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Makes a video file of the given size at folder/name and indexes it. */
    public static File create(Context context, File folder, String name, long size) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(size);
        }
        index(context, file);
        return file;
    }
}
